/*
 * Starts lazyLoad on two signals that may arrive in either order: the view existing and the
 * user-visible hint. onActivityCreated and setUserVisibleHint both call loadIfVisible, so
 * whichever comes last starts the load. loaded limits this to one call per view. onDestroyView
 * clears both flags, so a recreated view loads again.
 */
package com.solnero.oneclickvideo.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment base: the page builds its view in createView, wires listeners once the view exists and
 * loads its data (lazyLoad) the first time it is visible to the user.
 */
abstract class BaseFragment : Fragment() {
    var fragmentActivity: FragmentActivity? = null
    private var viewCreated = false
    private var loaded = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        fragmentActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = createView(inflater, container, savedInstanceState)
        viewCreated = true
        initListener()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        loaded = false
    }

    private fun loadIfVisible() {
        // Example: a pager calls setUserVisibleHint(true) before the view exists, so viewCreated
        // is false and nothing loads. onActivityCreated then finds both flags set and loads once.
        if (viewCreated && userVisibleHint && !loaded) {
            loaded = true
            lazyLoad()
        }
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    abstract fun initView(mRootView: View?)
    abstract fun initListener()
    abstract fun lazyLoad()
}
