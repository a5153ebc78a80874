/*
 * Only two outcomes exist: Ok and Cancel.
 */
package com.nn.nnbdc.android.dlg

/**
 * How a dialog was closed.
 */
enum class DismissType {
    Ok, Cancel
}
