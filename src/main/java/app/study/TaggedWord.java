/*
 * Pairs a WordVo with an arbitrary tag object; a null for either argument throws a Kotlin
 * exception naming that parameter.
 */
package app.study;

import beidanci.api.model.WordVo;
import kotlin.jvm.internal.Intrinsics;

public final class TaggedWord {

  public TaggedWord(WordVo word, Object tag) {
    if (word == null) {
      Intrinsics.checkNotNullParameter(word, "word");
      throw null;
    }
    if (tag == null) {
      Intrinsics.checkNotNullParameter(tag, "tag");
      throw null;
    }
    this.word = word;
    this.tag = tag;
  }

  public final WordVo word;
  public final Object tag;
}
