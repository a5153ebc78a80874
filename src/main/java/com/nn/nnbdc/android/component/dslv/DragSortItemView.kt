package com.nn.nnbdc.android.component.dslv

/** 另一代代码对可拖动列表一行的叫法 */
typealias DragSortItemView = app.study.DragSortItemView
