/*
 * Holds the behaviour every screen shares through lifecycle overrides. onCreate adds the screen to
 * ActivityManager and onDestroy removes it. A connectivity receiver is registered only between
 * onResume and onPause, and it routes each change to one of two abstract callbacks. setStatusBar
 * swaps the translucent status bar for a solid colour where the platform allows it.
 */
package com.solnero.baselibrary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Toast
import com.solnero.baselibrary.manager.ActivityManager
import com.solnero.baselibrary.util.ProjectUtil

/**
 * Base of the app's screens: keeps them on ActivityManager's stack, lays the content under a
 * translucent status bar and tells the screen when the network comes and goes.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering in onResume usually delivers the
     * current state at once. One of the two callbacks therefore tends to run on every resume.
     */
    private val netReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ProjectUtil.isNetworkAvailable(context)) whenhaveInternet() else whenNoInternet()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.addActivity(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This hook runs after onCreate, once the subclass has set its content view.
        when_status_translation()
    }

    override fun onResume() {
        super.onResume()
        // Registration and unregistration are paired through onResume and onPause.
        // unregisterReceiver throws if the receiver is not registered, so the pairing must stay
        // balanced.
        registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(netReceiver)
    }

    override fun onDestroy() {
        // The screen is removed from the stack before the platform tears it down.
        ActivityManager.removeActivity(this)
        super.onDestroy()
    }

    abstract fun when_status_translation()
    abstract fun whenNoInternet()
    abstract fun whenhaveInternet()

    fun setStatusBar(color: Int) {
        // Below API 21 this does nothing, and the translucent bar set in onCreate stays. From API
        // 21 it clears that flag and paints the bar with color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    fun toast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    fun toast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
