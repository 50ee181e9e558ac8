/*
 * A ReentrantReadWriteLock that carries a name. Its finalizer unregisters it from the LockStore
 * that created it, and lockRead returns the lock itself so calls can be chained.
 */
package com.pspdfkit.framework

import java.util.concurrent.locks.ReentrantReadWriteLock

internal class NamedReadWriteLock(val id: String, lockStore: LockStore) : ReentrantReadWriteLock() {

    private val lockStore: LockStore = lockStore

    fun lockRead(): NamedReadWriteLock {
        super.readLock().lock()
        return this
    }

    fun unlockRead() {
        super.readLock().unlock()
    }

    fun unlockWrite() {
        super.writeLock().unlock()
    }

    protected fun finalize() {
        lockStore.removeLock(this)
    }
}
