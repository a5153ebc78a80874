/*
 * Turns a press on a row's drag handle into a drag. onInterceptTouchEvent claims the gesture on
 * ACTION_DOWN, and onTouchEvent then moves that row with the finger by translation only. On
 * ACTION_UP the row is restored and the source and target positions go to the DropListener. The
 * two methods share dragFrom: INVALID_POSITION means no drag, and then scrolling and clicks pass
 * through to ListView. onImgBtnClick only relays to the registered ImgBtnListener.
 */
package com.nn.nnbdc.android.component.dslv

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView

/**
 * 可拖动排序的 ListView：按住一行的拖动把手拖到另一行上松开，报告 drop(from, to)；
 * 行里的图片按钮被点击时，报告这一行的位置。列表怎样重排由 DropListener 决定，适配器随后重画。
 */
class DragSortListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs) {

    fun interface DropListener {
        fun drop(from: Int, to: Int)
    }

    fun interface ImgBtnListener {
        fun onImgBtnClick(position: Int, itemView: DragSortItemView)
    }

    private var dropListener: DropListener? = null
    private var imgBtnListener: ImgBtnListener? = null
    private var dragEnabled = false
    private var dragFrom = INVALID_POSITION
    private var dragRow: DragSortItemView? = null
    private var downY = 0f

    fun setDropListener(listener: DropListener?) {
        dropListener = listener
    }

    fun setImgBtnListener(listener: ImgBtnListener?) {
        imgBtnListener = listener
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun onImgBtnClick(position: Int, itemView: DragSortItemView) {
        imgBtnListener?.onImgBtnClick(position, itemView)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (dragEnabled && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            val position = pointToPosition(ev.x.toInt(), ev.y.toInt())
            // Turns the adapter position into a child index: position 12 with firstVisiblePosition
            // 10 is the third visible child.
            val row = if (position == INVALID_POSITION) null else getChildAt(position - firstVisiblePosition)
            // The handle test takes x relative to the row's left edge. Returning true takes the
            // rest of the gesture away from the list's own scrolling.
            if (row is DragSortItemView && row.isOnDragHandle(ev.x - row.left)) {
                dragFrom = position
                dragRow = row
                downY = ev.y
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev)
        }
        when (ev.actionMasked) {
            // Only the view moves; adapter data is untouched until the drop.
            MotionEvent.ACTION_MOVE -> dragRow?.translationY = ev.y - downY
            MotionEvent.ACTION_UP -> {
                val from = dragFrom
                // the dragged row is put back first, or its moved hit area would be found under the finger
                endDrag()
                // A drop on the starting row still reports from equal to to; the listener decides
                // what that means.
                dropListener?.drop(from, targetPosition(ev.y))
            }
            // A cancelled gesture restores the row and reports nothing.
            MotionEvent.ACTION_CANCEL -> endDrag()
        }
        return true
    }

    /** 松开处所在的行；落在列表上方或下方时取第一行或最后一行 */
    private fun targetPosition(y: Float): Int {
        // Probes one pixel inside the left padding, so the probe lands inside the rows whatever x
        // the finger had.
        val position = pointToPosition(paddingLeft + 1, y.toInt())
        if (position != INVALID_POSITION) {
            return position
        }
        val first = getChildAt(0)
        // Releasing above the first visible child gives firstVisiblePosition; releasing below the
        // last row gives lastVisiblePosition.
        return if (first != null && y < first.top) firstVisiblePosition else lastVisiblePosition
    }

    private fun endDrag() {
        dragRow?.translationY = 0f
        dragRow = null
        dragFrom = INVALID_POSITION
    }
}
