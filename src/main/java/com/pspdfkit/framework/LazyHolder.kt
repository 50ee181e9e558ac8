package com.pspdfkit.framework

import android.annotation.SuppressLint

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

import java.util.concurrent.Executors

import kotlin.jvm.JvmOverloads

/**
 * Holds an object that is provided later and defers callbacks until it has been set.
 */
class LazyHolder<T> {

    // Set at most once; further values are ignored until the holder is reset.
    private var lazyObject: T? = null
    private var errorHandler: Consumer<Throwable>? = null

    /**
     * Replays the single value to late subscribers; replaced on reset so a new value can be
     * delivered.
     */
    private var tasksSubject = ReplaySubject.create<T>(1)

    private val worker = Schedulers.from(Executors.newSingleThreadExecutor())
    private val disposables = CompositeDisposable()

    interface ResultCallback<T> {
        fun apply(result: T)
    }

    fun setLazyObject(lazyObject: T) {
        if (this.lazyObject != null) {
            return
        }

        this.lazyObject = lazyObject
        if (!tasksSubject.hasComplete()) {
            tasksSubject.onNext(lazyObject!!)
            tasksSubject.onComplete()
        }
    }

    fun getLazyObject(): T? = lazyObject

    fun asSingle(): Single<T> {
        return lazyObject?.let {
            return Single.just(it)
        } ?: tasksSubject.firstOrError().subscribeOn(worker).observeOn(AndroidSchedulers.mainThread())
    }

    fun getOrThrow(): T {
        val lazyObject = lazyObject
        Checks.require(lazyObject != null, "lazy object was null")
        return lazyObject!!
    }

    /**
     * @return `true` if lazy object is already `set`, `false` otherwise.
     */
    fun isLoaded(): Boolean {
        return lazyObject != null
    }

    @SuppressLint("CheckResult")
    @JvmOverloads
    fun subscribe(function: ResultCallback<T>, hardReset: Boolean = false) {
        // When provided, is invoked when function throws unhandled exception.
        val errorHandler = this.errorHandler
        val lazyObject = lazyObject

        // Processing the task will be done immediately if:
        // - lazy object is set,
        // - no other callbacks are pending and,
        // - we don't want to reset our data,
        // - `FeatureFlags.isEnabled()` is true.
        if (lazyObject != null && !hardReset && !tasksSubject.hasObservers() && FeatureFlags.isEnabled()) {
            function.apply(lazyObject)
        } else {
            // firstElement completes empty if the holder is reset first, so the callback never
            // runs.
            disposables.add(tasksSubject
                    .firstElement()
                    .subscribeOn(worker)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(FunctionObserver(function, errorHandler))
            )
        }
    }

    fun reset() {
        lazyObject = null
        // Pending callbacks are disposed before the subject completes, so none of them fire.
        disposables.clear()
        tasksSubject.onComplete()
        // A fresh subject, so values set after the reset reach new subscribers.
        tasksSubject = ReplaySubject.create<T>(1)
    }
}
