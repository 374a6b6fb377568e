/*
 * Keeps a process-wide stack of activities, newest on top, and offers ways to look them up and to
 * finish groups of them. Callers push through addActivity and remove through removeActivity, and
 * setCurrentActivity reorders the stack so that currentActivity reports the top. The finish
 * routines iterate a clone, because finishing can change the stack while the loop runs.
 */
package com.solnero.baselibrary.manager

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.solnero.baselibrary.BaseActivity

import java.util.Stack

/**
 * Activity管理类
 */
object ActivityManager {
    /**
     * 返回当前栈
     */
    var stack: Stack<Activity>? = Stack()
        private set
    private val TAG = "AppManager"

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        // Null when nothing is tracked.
        return stack?.lastOrNull()
    }

    /**
     * 添加Activity到堆栈
     */
    fun addActivity(activity: Activity) {
        stack?.push(activity)
    }

    /**
     * 从堆栈移除Activity
     */
    fun removeActivity(activity: Activity) {
        stack?.remove(activity)
    }

    fun setCurrentActivity(activity: Activity) {
        // Moves a tracked activity to the top, or pushes an untracked one.
        if (activity != currentActivity()) {
            stack?.remove(activity)
            // Removing first leaves one entry per activity instead of a duplicate.
            stack?.push(activity)
        }
    }

    /**
     * 找到堆栈里指定的Activity
     */
    fun <T : Activity> findActivityInStack(activityClz: Class<T>): List<T> {
        val result = ArrayList<T>()
        stack?.forEach {
            // This is an exact class match, so subclasses of activityClz are not returned.
            if (it.javaClass === activityClz)
                result.add(it as T)
        }

        return result
    }

    /**
     * 结束所有的Activity
     */
    fun finishAllActivity() {
        // Stack is a Vector, whose iterator fails on concurrent change; iterating a copy keeps the
        // loop valid.
        val nStack: Stack<Activity> = stack?.clone() as Stack<Activity>
        for (k in nStack) {
            k.finish()
        }
    }

    /**
     * 结束所有Activity 除了当前的Activity
     */
    fun finishAllExceptCurrentActivity(): Activity? {
        var currentActivity: Activity? = currentActivity()

        var nStack: Stack<Activity> = stack?.clone() as Stack<Activity>
        for (k in nStack) {
            if (currentActivity === k) {
                continue
            }
            k.finish()
        }

        return currentActivity
    }

    /**
     * 除了某个类型的Activity，其他都关闭
     */
    fun <T : BaseActivity> finishAllActivityExceptSpecialActivity(activityClz: Class<T>) {
        val activities = findActivityInStack(activityClz)
        val nStack: Stack<Activity> = stack?.clone() as Stack<Activity>
        for (k in nStack) {
            // Keeps only the oldest matching instance, since iteration runs from bottom to top; if
            // nothing matches, nothing is finished.
            if (!activities.isEmpty() && activities[0] !== k) {
                k.finish()
            }
        }
    }

    /**
     * 退出应用
     */
    fun exitApp() {
        finishAllActivity()
        // Ends the process right after the finishes are requested, without waiting for them.
        System.exit(0)
    }

    /**
     * 重新启动或定位至指定的Activity
     */
    fun restartFromTargetActivity(clz: Class<*>, resumeTargetIfExist: Boolean) {
        Log.i(TAG, " go from " + clz.simpleName)
        if (resumeTargetIfExist) {
            // Pops the top activity off the stack so the loop below skips it; it is finished last.
            // An empty stack returns at once.
            var firstActivity: Activity? = stack?.takeIf { it.isNotEmpty() }?.pop() ?: return//栈顶的Activity
            var targetFound: Boolean = false
            val nStack: Stack<Activity> = stack?.clone() as Stack<Activity>
            for (k in nStack) {
                if (k.isFinishing) continue
                // Compared by class name; activities already finishing are skipped.
                if (k::class.java.name != clz.name) {
                    k.finish()
                } else {
                    targetFound = true
                }
            }

            // A new instance of clz is started from the popped activity only when none survives in
            // the stack.
            if (!targetFound) {
                val intent = Intent(firstActivity, clz)
                firstActivity?.startActivity(intent)
            }
            firstActivity?.finish()
        } else {
            val lastActivity = currentActivity() ?: return
            val intent = Intent(lastActivity, clz)
            // The intent is then launched from an activity that has already been asked to finish.
            finishAllActivity()
            lastActivity?.startActivity(intent)
        }
    }


}
