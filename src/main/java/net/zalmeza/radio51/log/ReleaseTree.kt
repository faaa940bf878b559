package net.zalmeza.radio51.log

import android.util.Log
import timber.log.Timber

/** Drops VERBOSE and DEBUG; Timber has already appended any throwable's stack trace to the message. */
class ReleaseTree : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int) = priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag, message)
    }
}
