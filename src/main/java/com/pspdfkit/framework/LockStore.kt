package com.pspdfkit.framework

import java.lang.ref.WeakReference

/**
 * Used to create and register locks by name.
 */
internal class LockStore {

    /**
     * Weak references let unused locks be garbage-collected instead of piling up per id.
     */
    private val locks: HashMap<String, WeakReference<NamedReadWriteLock>> = hashMapOf()

    /**
     * Registers a new lock with the given name or returns an existing lock.
     * @param id The name of the lock.
     * @return The new lock.
     */
    fun getLock(id: String): NamedReadWriteLock {
        // Synchronized so that concurrent callers asking for the same id get the same lock.
        synchronized(locks) {
            // A cleared reference yields null, so a fresh lock is created under the same id.
            var lock = locks[id]?.get()
            if (lock == null) {
                lock = NamedReadWriteLock(id, this)
                locks[id] = WeakReference(lock)
            }
            return lock
        }
    }

    /**
     * Removes a lock from the storage. Should only be called from the lock itself.
     * @param lockToRemove The lock to be removed.
     */
    fun removeLock(lockToRemove: NamedReadWriteLock) {
        synchronized(locks) {
            locks.remove(lockToRemove.id)
        }
    }

}
