package com.nn.nnbdc.android

/**
 * The other generation's name of the base activity.
 */
typealias MyActivity = app.ui.BaseActivity
