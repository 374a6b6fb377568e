/*
 * Callback contract that reports a clicked list item's position and view.
 */
package com.solnero.oneclickvideo.listener

import android.view.View

interface OnRecycleViewClickListener {
     fun onItemClick(position: Int, view: View)
}
