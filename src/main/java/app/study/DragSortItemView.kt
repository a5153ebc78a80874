/*
 * Builds one row of a draggable step list in code: a grip glyph, a description that stretches, and
 * a checkbox-style image button. bind repaints the row from a StepItem's state. isOnDragHandle
 * lets the list tell a drag start from other touches by horizontal position.
 */
package app.study

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 可拖动列表的一行：左边是拖动把手，中间是步骤描述，右边是切换启用状态的图片按钮。
 * 点击图片按钮时，这一行会作为 ImgBtnListener.onImgBtnClick 的第二个参数交出去。
 */
class DragSortItemView(context: Context) : LinearLayout(context) {
    val dragHandle: TextView = TextView(context)
    val text: TextView = TextView(context)
    val imgBtn: ImageButton = ImageButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 12 dp in pixels; for example, density 2.0 gives 24 px, with any fraction truncated.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        dragHandle.text = "☰"
        dragHandle.setPadding(0, 0, padding, 0)
        addView(dragHandle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Zero width with weight 1 lets the text fill all the space between the handle and the
        // button.
        addView(text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        imgBtn.setBackgroundColor(Color.TRANSPARENT)
        // Not focusable, so the button does not take focus away from the row.
        imgBtn.isFocusable = false
        addView(imgBtn, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** 按状态画出这一行：启用的步骤打勾，停用的步骤变暗 */
    fun bind(item: StepItem) {
        text.text = item.description
        val active = item.state == StepItem.STATE_ACTIVE
        imgBtn.setImageResource(
            if (active) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
        )
        text.alpha = if (active) 1f else 0.4f
    }

    /** 触点（本行坐标）是否落在拖动把手上 */
    fun isOnDragHandle(x: Float): Boolean = x <= dragHandle.right
}
