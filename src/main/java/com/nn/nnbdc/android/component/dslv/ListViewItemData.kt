package com.nn.nnbdc.android.component.dslv

/** 另一代代码对学习步骤列表项的叫法 */
typealias ListViewItemData = app.study.StepItem
