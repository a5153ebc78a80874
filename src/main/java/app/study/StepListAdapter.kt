/*
 * Adapts the shared, mutable list of study steps to a drag-sort list, with one DragSortItemView
 * per step; remove and insert change that list and then redraw.
 */
package app.study

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.nn.nnbdc.android.component.dslv.DragSortListView

/** 学习步骤列表的适配器：每一项画成一行 DragSortItemView，行里的图片按钮报告自己的位置 */
class StepListAdapter(private val activity: Activity?, val items: MutableList<StepItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are positions, so an item's id changes when the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView as DragSortItemView? ?: DragSortItemView(activity ?: parent.context)
        row.bind(items[position])
        // The listener is set on every bind, since a reused row may now show a different position.
        row.imgBtn.setOnClickListener {
            (parent as? DragSortListView)?.onImgBtnClick(position, row)
        }
        return row
    }

    /** 另一代代码（DragSortAdapter）的叫法：删除一项 */
    fun remove(position: Int) {
        items.removeAt(position)
        notifyDataSetChanged()
    }

    /** 另一代代码（DragSortAdapter）的叫法：在 position 处插入一项 */
    fun insert(item: StepItem, position: Int) {
        items.add(position, item)
        notifyDataSetChanged()
    }
}
