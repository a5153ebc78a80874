package app.study;

import beidanci.api.model.WordVo;

public final class TaggedWord {

  public TaggedWord(WordVo word, Object tag) {
    // A null word or tag stops construction with an exception.
    if (word == null) {
      runtime.ArgChecks.throwParameterIsNull("word");
      throw null;
    }
    if (tag == null) {
      runtime.ArgChecks.throwParameterIsNull("tag");
      throw null;
    }
    this.word = word;
    this.tag = tag;
  }

  public final WordVo word;
  public final Object tag;
}
