/*
 * Receives one RawWordVo per onRawWord call.
 */
package app.study;

import beidanci.api.model.RawWordVo;

public interface RawWordCallback {
  void onRawWord(RawWordVo word);
}
