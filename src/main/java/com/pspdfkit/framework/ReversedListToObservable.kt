package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Maps Lists to the reversed elements, as Observables to be used in a flatMap.
 */
internal class ReversedListToObservable private constructor() : Function<MutableList<Annotation>, Observable<Annotation>> {
    override fun apply(list: MutableList<Annotation>): Observable<Annotation> {
        // Reverses the given list in place, so the caller's list is changed rather than a copy.
        list.reverse()
        return Observable.fromIterable(list)
    }

    companion object {
        @JvmField
        val instance = ReversedListToObservable()
    }
}
