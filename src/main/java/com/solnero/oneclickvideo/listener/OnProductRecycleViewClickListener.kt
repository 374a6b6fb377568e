/*
 * Callback contract for list clicks, passing position and view, plus an argument-free
 * updateProduct.
 */
package com.solnero.oneclickvideo.listener

import android.view.View

interface OnProductRecycleViewClickListener {
     fun onItemClick(position: Int, view: View)
     fun updateProduct()
}
