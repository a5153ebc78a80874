/*
 * Holds a study step's description and its state, which is STATE_ACTIVE or STATE_INACTIVE.
 */
package app.study

/** 学习步骤列表的一项：步骤的描述，以及状态 "active" / "inactive" */
class StepItem(var description: String, var state: String) {
    companion object {
        const val STATE_ACTIVE = "active"
        const val STATE_INACTIVE = "inactive"
    }

    /** 另一代代码（ListViewItemData）对描述的叫法 */
    val name: String
        get() = description
}
