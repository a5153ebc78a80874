package com.nn.nnbdc.android.component.dslv

/** 另一代代码对学习步骤适配器的叫法 */
typealias DragSortAdapter = app.study.StepListAdapter
