/*
 * Supplies pages of tagged words in orderType's order; MenuItemHandler passes it to other screens
 * as an Intent extra.
 */
package app.study

import app.net.api.OrderType
import beidanci.api.model.PagedResults

import java.io.Serializable

/**
 * Extends Serializable, so implementations need serializable state.
 */
interface WordService : Serializable {
  var orderType: OrderType?
  suspend fun fetchPagedWords(pageIndex: Int, pageSize: Int): PagedResults<TaggedWord>
}
