package app.study

/** 把一个新单词加到列表最前面（与 LayoutRefresher 是同一个回调） */
typealias AddWordCallback = LayoutRefresher
