/*
 * Closes the given dialog whenever the view it is attached to is clicked.
 */
package com.solnero.oneclickvideo.activity.personcenter

import android.app.Dialog
import android.view.View

class DismissClickListener(private val mDialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        mDialog.dismiss()
    }
}
