/*
 * A Timber tree that writes INFO and higher straight to Android's log under the given tag.
 */
package net.zalmeza.radio51.log

import android.util.Log
import timber.log.Timber

/** Drops VERBOSE and DEBUG; the message holds any throwable's stack trace. */
class ReleaseTree : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int) = priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag, message)
    }
}
