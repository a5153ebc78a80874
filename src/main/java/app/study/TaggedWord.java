package app.study;

import beidanci.api.model.WordVo;

public final class TaggedWord {

  public TaggedWord(WordVo word, Object tag) {
    // A null word or tag stops construction with an exception.
    if (word == null) {
      f2.e_2.r("word");
      throw null;
    }
    if (tag == null) {
      f2.e_2.r("tag");
      throw null;
    }
    this.word = word;
    this.tag = tag;
  }

  public final WordVo word;
  public final Object tag;
}
