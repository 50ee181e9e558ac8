/*
 * Predicate that passes only non-empty item lists; the presenter uses it to drop pages with no
 * listed annotations, through one stateless shared instance.
 */
package com.pspdfkit.framework

import io.reactivex.functions.Predicate

/**
 * Predicate that discards empty Annotation ChangeState items lists.
 */
internal class NonEmptyListPredicate private constructor() : Predicate<List<AnnotationChangeState>> {
    override fun test(list: List<AnnotationChangeState>): Boolean {
        return list.isNotEmpty()
    }

    companion object {
        @JvmField
        val instance = NonEmptyListPredicate()
    }
}
