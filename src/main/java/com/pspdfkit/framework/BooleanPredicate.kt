package com.pspdfkit.framework

import io.reactivex.functions.Predicate

/**
 * RxJava predicate that tests if the value is equal to `true`.
 */
internal class BooleanPredicate<T> : Predicate<T> {
    /**
     * Throws ClassCastException if the emitted value is not a Boolean.
     */
    override fun test(t: T & Any): Boolean {
        return t as Boolean
    }

    companion object {
        @JvmField
        val instance: BooleanPredicate<Any> = BooleanPredicate()
    }

}
