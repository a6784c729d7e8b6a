package com.fenvetor

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// A Promise that records how the module settled it. React Native's PromiseImpl can't be used off a
// device: its reject builds a WritableNativeMap, which loads native code.
class RecordingPromise : Promise {
    /**
     * A count of one: the first settle releases await, and a later settle only overwrites the
     * fields.
     */
    private val settled = CountDownLatch(1)
    /**
     * These fields are written on the module's thread; countDown before await makes the writes
     * visible to the waiting test.
     */
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    // Waits for the module's own thread, where downloads and the export settle.
    fun await(): RecordingPromise {
        // check throws IllegalStateException once 30 seconds pass without a settle.
        check(settled.await(30, TimeUnit.SECONDS)) { "the promise was never settled" }
        return this
    }

    /**
     * Only a non-null code marks a rejection, so a reject without a code prints as resolved.
     */
    override fun toString(): String = if (code == null) "resolved $value" else "rejected $code: $message"

    override fun resolve(value: Any?) {
        this.value = value
        settled.countDown()
    }

    /**
     * Every other overload ends here.
     */
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        this.code = code
        this.message = message
        settled.countDown()
    }

    override fun reject(code: String, message: String?) = reject(code, message, null, null)
    override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message, throwable, null)
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message, throwable, null)
    override fun reject(throwable: Throwable) = reject(null, throwable.message, throwable, null)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, throwable.message, throwable, userInfo)
    override fun reject(code: String, userInfo: WritableMap) = reject(code, null, null, userInfo)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable?.message, throwable, userInfo)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message, null, userInfo)
    override fun reject(message: String) = reject(null, message, null, null)
}
