package com.fenvetor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

// The module's start: the host app lists this package, and React Native calls it to create the
// FenvetorFiles module.
class FenvetorFilesPackage : ReactPackage {

    /**
     * The package holds exactly one module, and the tests and the example take it with single().
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(FenvetorFilesModule(reactContext))

    /**
     * The module draws no views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
