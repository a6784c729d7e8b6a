package com.fenvetor

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.ReactMethod
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

// Stands in for React Native's bridge, whose JavaScript engine is native Android code and can't run
// on a desktop JVM. Robolectric plays the device. The bridge's context is built over Robolectric's
// application and the module is taken from FenvetorFilesPackage. Each line of the calls file,
// `method|arg|arg…`, then reaches the module's @ReactMethod as a call from JavaScript does, and one
// line per call prints how the promise settled. `invalidate` is the bridge's teardown and takes no
// promise. -Ddatabase=DB copies that SQLite file to fenvetor.db, in place of the app's JavaScript
// SQLite layer, which makes it.
//   mvn -q test -Dtest=FenvetorFilesExample -Dcalls=FILE [-Ddatabase=DB]
@RunWith(RobolectricTestRunner::class)
class FenvetorFilesExample {

    @Test
    fun run() {
        val context = BridgeReactContext(RuntimeEnvironment.getApplication())
        val module = FenvetorFilesPackage().createNativeModules(context).single()
        System.getProperty("database")?.let {
            // Done before any call, so every call sees the copied database; overwrite replaces a
            // database left by an earlier run.
            File(it).copyTo(context.getDatabasePath("fenvetor.db"), overwrite = true)
        }
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
            // split keeps empty pieces, so "a||b" passes an empty string as the middle argument.
            val parts = line.split("|")
            if (parts[0] == "invalidate") {
                module.invalidate()
                println("invalidate -> done")
                continue
            }
            // single() throws unless exactly one @ReactMethod has this name, so an overloaded
            // bridge method can't be called from here.
            val method = module.javaClass.methods
                .single { it.name == parts[0] && it.isAnnotationPresent(ReactMethod::class.java) }
            val promise = RecordingPromise()
            // Every argument reaches the method as a String and the promise goes last, so the
            // line's argument count must match the method's parameters or invoke throws.
            method.invoke(module, *parts.drop(1).toTypedArray(), promise)
            // Blocks until the promise settles, for at most 30 seconds, so calls run strictly in
            // file order.
            println("${parts[0]} -> ${promise.await()}")
        }
    }
}
