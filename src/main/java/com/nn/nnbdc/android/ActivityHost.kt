package com.nn.nnbdc.android

/**
 * Holds the main activity for tasks that run later on its UI thread, such as PushMessageTask.
 */
class ActivityHost(val activity: MainActivity)
