/*
 * Holds one note: its type, content, author, attachments, creation time and a viewed flag, which
 * is the only field that can change after construction.
 */
package app.study;

import beidanci.api.model.UserVo;

import java.util.Date;

public final class Note {

  public Note(String type, String content, UserVo author, Object[] attachments, boolean viewed, Date createdAt) {
    // Only content is checked; a null here throws naming the parameter.
    if (content == null) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(content, "content");
      throw null;
    }
    this.type = type;
    this.content = content;
    this.author = author;
    this.attachments = attachments;
    this.viewed = viewed;
    this.createdAt = createdAt;
  }

  public final String type;
  public final String content;
  public final UserVo author;
  public final Object[] attachments;
  public boolean viewed;
  public final Date createdAt;
}
