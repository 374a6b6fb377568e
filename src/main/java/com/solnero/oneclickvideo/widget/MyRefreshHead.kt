/*
 * Pull-to-refresh header for the smart refresh layout library. It inflates a label and a spinner,
 * then switches between them as the layout reports state changes. The label shows while pulling
 * and releasing, and the spinner shows only while refreshing. onFinish shows a success or failure
 * text again and hides the spinner. The drag, move and colour callbacks are empty, so the header's
 * look depends only on state changes and the finish result.
 */
package com.solnero.oneclickvideo.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.solnero.oneclickvideo.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

/**
 * 自定义一个刷新头部空间
 */
class MyRefreshHead : LinearLayout,RefreshHeader {

    var mHeaderText: TextView? = null
    var progressBar: ProgressBar? = null
    /**
     * Every constructor calls initView, so the children exist whether the header is built in code
     * or from XML.
     */
    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }
    /**
     * 初始化View
     */
    fun initView(context: Context?) {
        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // lookups below find children inside the header.
        val view = View.inflate(context, R.layout.refresh_head, this)
        mHeaderText = view.findViewById(R.id.mHeaderText)
        progressBar = view.findViewById(R.id.progressBar)
        // The spinner starts hidden and only appears once the state becomes Refreshing.
        progressBar?.visibility = GONE
        val drawable = progressBar?.getIndeterminateDrawable()
        // SRC_IN keeps the spinner drawable's shape but paints it in the colour resource.
        drawable?.setColorFilter(resources.getColor(R.color.color_EB48FE), PorterDuff.Mode.SRC_IN)
    }



    override fun getView(): View {
        return this
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        
    }

    /**
     * The success flag picks which of two result texts the label shows before the header retracts.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (success) {
            mHeaderText?.text = resources.getString(R.string.string_refresh3)
        } else {
            mHeaderText?.text = resources.getString(R.string.string_refresh4)
        }

        //刷新结束：显示结果文字，隐藏进度条
        mHeaderText?.visibility = View.VISIBLE

        progressBar?.visibility = View.GONE
        return 500                             //延迟500毫秒之后再弹回
    }




    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
       
        // None shares the pull-down text, so the header returns to its idle prompt after a refresh
        // ends; states caught by else leave both views unchanged.
        when(newState){
            RefreshState.None,
            RefreshState.PullDownToRefresh->{
                mHeaderText?.text = resources.getString(R.string.string_refresh1)
                mHeaderText?.visibility = View.VISIBLE        //显示下拉刷新
                progressBar?.visibility = View.GONE
            }
            RefreshState.Refreshing->{
                // The label is hidden but not cleared, so onFinish must set its text again before
                // showing it.
                mHeaderText?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
            }
            RefreshState.ReleaseToRefresh->{
                mHeaderText?.text = resources.getString(R.string.string_refresh2)
                mHeaderText?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate                                    //指定为平移，不能null
    }

    override fun setPrimaryColors(vararg colors: Int) {
        
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
        
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        
    }
}
