/*
 * Tracks whether the main activity exists and whether it has passed post-resume. Callbacks that
 * need a visible app wait in a queue until notifyPostResume drains them. setActivityExists(true)
 * must come first: while it is false, onActivityVisible drops callbacks. Lifecycle callbacks
 * registered on first use clear that state. Stopping or saving the state of a PrireRoActivity
 * sends new callbacks back to the queue, and destroying it empties the queue. The object also runs
 * work on the main thread and waits for a view's first draw or a change in its layout height.
 */
package com.prirero.android.helpers

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentManager
import com.prirero.android.PrireRoActivity
import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.PrireRoLog
import java.util.LinkedList

object AppHelper {

    private val app: PrireRoApplication = PrireRoApplication.getInstance()
    /**
     * Log tag, taken from CouchTyper's class name.
     */
    internal val TAG = CouchTyper::class.java.simpleName

    /**
     * Changed only through setActivityExists and by the destroy callback below.
     */
    private var activityExists: Boolean = false
    /**
     * Callbacks waiting for the next notifyPostResume, run in the order they were added.
     */
    private val appVisibleListeners = LinkedList<OnAppVisibleCallBack>()
    private var uiHandler: Handler? = null
    /**
     * Creates a main-looper handler on first use, so after this getter it is never null.
     */
    private val uiHandlerSafely: Handler?
        get() {
            if (uiHandler == null) {
                uiHandler = Handler(Looper.getMainLooper())
            }
            return uiHandler
        }

    /**
     * True from notifyPostResume until a PrireRoActivity stops or saves its state.
     */
    private var postResumed: Boolean = false
    // The manager of the resumed activity, given to callbacks that run right away.
    private var resumedFragmentManager: FragmentManager? = null

    /**
     * True when the calling thread is the main looper's thread.
     */
    private val isUiThread: Boolean
        get() = Looper.getMainLooper().thread === Thread.currentThread()

    val appId: String
        get() = app.packageName

    /**
     * Empty bodies, so a subclass overrides only the events it needs.
     */
    abstract class ActivityVisibleListener : Application.ActivityLifecycleCallbacks {

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {

        }
    }

    /**
     * Runs on first access to AppHelper, so lifecycle events before that access are never seen.
     */
    init {

        // Registered once, at object init. Only PrireRoActivity events change the visibility state.
        app.registerActivityLifecycleCallbacks(object : ActivityVisibleListener() {
            override fun onActivityDestroyed(activity: Activity) {
                if (activity is PrireRoActivity) {
                    activityExists = false
                    // Queued callbacks are dropped on destroy and never run.
                    appVisibleListeners.clear()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
                if (activity is PrireRoActivity) {
                    postResumed = false
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (activity is PrireRoActivity) {
                    postResumed = false
                }
            }

        })
    }

    @TargetApi(23)
    fun hasPermission(permissionToCheck: String): Boolean {
        // Context.checkSelfPermission needs API 23. The annotation only silences lint and adds no
        // version check.
        return app.checkSelfPermission(permissionToCheck) == PackageManager.PERMISSION_GRANTED
    }

    fun isVisible(): Boolean {
        return app.isVisible
    }

    @UiThread
    fun onActivityVisible(callBack: OnAppVisibleCallBack) {
        // Without an activity the callback is neither run nor queued.
        if (activityExists) {
            if (postResumed) {
                // Activity is already resumed, notify right away
                runOnUiThread(Runnable { callBack.onAppVisible(resumedFragmentManager) })
            } else {
                appVisibleListeners.add(callBack)
            }
        }
    }

    @UiThread
    fun notifyPostResume(supportFragmentManager: FragmentManager) {
        // The flag is set before draining. A callback that calls onActivityVisible during the loop
        // then runs at once instead of being added to the list under iteration.
        postResumed = true
        resumedFragmentManager = supportFragmentManager
        val notifyListeners = appVisibleListeners.iterator()
        while (notifyListeners.hasNext()) {
            val onVisibleCallBack = notifyListeners.next()
            onVisibleCallBack.onAppVisible(supportFragmentManager)
            // Each callback is removed after it runs, so it runs once. If one throws, it and the
            // ones after it stay queued.
            notifyListeners.remove()
        }
    }

    fun runOnUiThread(action: Runnable) {
        // On the main thread the action runs synchronously before this returns, otherwise it is
        // posted to the main handler.
        if (isUiThread) {
            action.run()
        } else {
            checkNotNull(uiHandlerSafely).post(action)
        }
    }

    /**
     * A null view is logged and the callback never runs.
     */
    fun waitViewHeight(view: View?, callBack: OnHeightCalculatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }

        val observer = object : ViewTreeObserver.OnPreDrawListener {
            // The listener removes itself on the first pre-draw, so the height is reported once.
            // Returning true lets that draw go ahead.
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                callBack.onHeightCalculated(view.height)
                return true
            }
        }

        view.viewTreeObserver.addOnPreDrawListener(observer)
    }

    fun schedule(view: View?, callBack: OnViewCreatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }

        // If the height never changes, the listener stays registered and the callback never fires.
        val currentViewHeight = view.height
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Wait until the view height differs from the one it had when scheduled
                if (view.height != currentViewHeight) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callBack.onViewCreated(view)
                }
            }
        })
    }

    /**
     * Gate for onActivityVisible: while false, callbacks are dropped.
     */
    fun setActivityExists(activityExists: Boolean) {
        AppHelper.activityExists = activityExists
    }

    /**
     * A constant string, not read from package info.
     */
    val appVersion: String
        get() = "1.53.1+1"

    /**
     * The same constant with a leading colon.
     */
    val appVersionName: String
        get() = ":1.53.1+1"

    interface OnAppVisibleCallBack {
        /**
         * Receives the fragment manager of the resumed activity.
         */
        fun onAppVisible(currentFragmentManager: FragmentManager?)
    }

    interface OnHeightCalculatedCallBack {
        fun onHeightCalculated(viewHeight: Int)
    }

    interface OnViewCreatedCallBack {
        fun onViewCreated(listenedView: View?)
    }
}
