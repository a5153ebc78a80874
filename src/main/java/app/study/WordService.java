package app.study;

import beidanci.api.model.PagedResults;
import p3.Continuation;
import u0.OrderType;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations need serializable state.
 */
public interface WordService extends Serializable {
  OrderType getSyncState();
  void setSyncState(OrderType syncState);
  Object fetchPagedWords(int pageSize, int pageIndex, Continuation<? super PagedResults<TaggedWord>> cpt);
}
