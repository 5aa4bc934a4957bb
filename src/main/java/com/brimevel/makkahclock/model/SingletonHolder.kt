/*
 * Creates one instance lazily with double-checked locking: a volatile read first, then a second
 * check inside synchronized, so only one thread ever runs the creator.
 */
package com.brimevel.makkahclock.model

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Drops the creator once it has run, so the argument passed on any later call is
                // ignored.
                creator = null
                created
            }
        }
    }
}
