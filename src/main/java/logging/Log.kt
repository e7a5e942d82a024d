package logging

import timber.log.Timber

/** The app's log, handed on to Timber. */
object Log {
    /** The log itself, for Java callers. */
    @JvmField val instance = this

    fun debug(message: String) = Timber.d(message)

    fun info(message: String) = Timber.i(message)

    fun error(throwable: Throwable) = Timber.e(throwable)

    fun error(message: String) = Timber.e(message)

    fun error(format: String, vararg args: Any?) = Timber.e(format, *args)

    fun plant(logger: Timber.Tree) = Timber.plant(logger)

    class DebugLogger : Timber.DebugTree()
}
