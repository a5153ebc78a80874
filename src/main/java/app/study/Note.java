package app.study;

import beidanci.api.model.UserVo;

import java.util.Date;

public final class Note {

  public Note(String title, String content, UserVo author, Object[] attachments, boolean pinned, Date createdAt) {
    // Only content is required; every other argument may be null.
    if (content == null) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(content, "content");
      throw null;
    }
    this.title = title;
    this.content = content;
    this.author = author;
    // The array is stored as passed, so later changes by the caller show through.
    this.attachments = attachments;
    this.pinned = pinned;
    this.createdAt = createdAt;
  }

  public final String title;
  public final String content;
  public final UserVo author;
  public final Object[] attachments;
  /**
   * The only mutable field; the rest are final.
   */
  public boolean pinned;
  public final Date createdAt;
}
