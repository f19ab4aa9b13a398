/*
 * Builds the app-wide Coil image loader and sets up crash reporting when the process starts. Coil
 * asks this Application, as an ImageLoaderFactory, for its loader, and onCreate turns on
 * Crashlytics collection and tags reports with fixed build and version keys and a session id.
 */
package com.garvolix.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import crashreport.CrashReporting
import startup.CacheFactory

class GarvoLixApplication : Application(), ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader {
        // respectCacheHeaders(false) makes Coil cache responses whatever their HTTP cache headers
        // say; the two CacheFactory instances differ only in their int argument.
        return ImageLoader.Builder(this)
            .memoryCache(CacheFactory(this, 0))
            .diskCache(CacheFactory(this, 1))
            .respectCacheHeaders(false)
            .build()
    }

    
    override fun onCreate() {
        super.onCreate()

        val crashlytics: FirebaseCrashlytics = CrashReporting.crashlytics
        crashlytics.setCrashlyticsCollectionEnabled(true)
        crashlytics.setCustomKey("build_type", "release")
        crashlytics.setCustomKey("version_name", "1.5.4")
        crashlytics.setCustomKey("version_code", 54)
        crashlytics.setCustomKey("session_id", CrashReporting.sessionId)
    }
}
