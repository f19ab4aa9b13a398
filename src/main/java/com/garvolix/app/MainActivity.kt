/*
 * On each creation this activity installs the splash screen, builds the shared Room database if
 * needed, clears stored session and access data, detects a version update, schedules an hourly
 * periodic refresh worker and mounts the Compose UI. The memory-trim callbacks share the
 * isMemoryReleased flag and the trimJob handle, and startTrimJob never launches a second trim job
 * while one is active. onResume only reads the stored username.
 */
package com.garvolix.app

import actions.TrimAction
import android.content.ComponentCallbacks2
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.t_2
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.y2_2
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.room.Room
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import androidx.work.d
import androidx.work.e_2
import androidx.work.impl.h_2
import androidx.work.Data
import androidx.work.Logger
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkRequest
import androidx.work.impl.WorkManagerImpl
import com.garvolix.app.background.DataRefreshWorker
import com.garvolix.app.data.db.AppDatabase
import com.garvolix.app.data.network.NetworkClient
import com.garvolix.app.data.network.NetworkModule
import com.garvolix.app.data.repository.AppDataRepository
import com.garvolix.app.data.repository.ChannelRepository
import composition.ContentLambda
import content.ContentDefaults
import enqueue.PendingOperation
import handlers.CriticalTrimHandler
import handlers.LowMemoryHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import roomdb.DatabaseBuilder
import securestore.SecurePreferences
import securestore.SecurePreferencesEditor
import shared.SplashScreenCompat
import splash.SplashScreenApi31
import startup.MainContent
import startup.TrimJobTask
import tasks.StartupIoTask
import worksupport.RefreshWorkHelper
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

class MainActivity : ComponentActivity() {

    // Store player ref and optional callback
    var player: ExoPlayer? = null
    /**
     * Handle of the last trim coroutine; startTrimJob checks isActive on it before launching
     * another.
     */
    var trimJob: Job? = null
    /**
     * Invoked only in the RUNNING_LOW branch of onTrimMemory; when null, nothing is invoked.
     */
    var onTrimLevelCallback: TrimAction? = null
    /**
     * Invoked in the CRITICAL or COMPLETE branch, just after isMemoryReleased is set and before
     * the cleanup coroutine is launched.
     */
    var onCriticalTrimCallback: CriticalTrimHandler? = null
    var lowMemoryHandler: LowMemoryHandler? = null
    /**
     * Set to true only by the critical branch of onTrimMemory; while it is true, both trim
     * branches do nothing.
     */
    var isMemoryReleased: Boolean = false

    /**
     * Returns early while the previous job is active; a null, completed or cancelled job is
     * replaced by a new TrimJobTask in lifecycleScope, which is cancelled when the lifecycle is
     * destroyed.
     */
    fun startTrimJob() {
        val job = trimJob
        if (job != null && job.isActive) {
            return
        }
        trimJob = lifecycleScope.launch(block = TrimJobTask(this, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) SplashScreenApi31(this) else SplashScreenCompat(5, this)).install()
        super.onCreate(savedInstanceState)
        val lock = AppDatabase.LOCK
        val context = applicationContext
        // Double-checked locking: the outer check skips the lock once INSTANCE exists, and the
        // inner check stops a second build by a caller that was waiting on the same lock.
        if (AppDatabase.INSTANCE == null) {
            synchronized(lock) {
                if (AppDatabase.INSTANCE == null) {
                    val appContext = context.applicationContext
                    val builder: DatabaseBuilder =
                        Room.databaseBuilder(appContext, AppDatabase::class.java, "garvolix.db")
                    builder.addMigrations(
                        AppDatabase.FIRST_MIGRATION,
                        AppDatabase.SECOND_MIGRATION,
                        AppDatabase.THIRD_MIGRATION,
                        AppDatabase.FOURTH_MIGRATION,
                        AppDatabase.FIFTH_MIGRATION,
                        AppDatabase.SIXTH_MIGRATION
                    )
                    // Both flags are set on the builder before build(), so they take effect only
                    // for the instance built here.
                    builder.requireMigration = false
                    builder.allowDestructiveMigrationOnDowngrade = true
                    AppDatabase.INSTANCE = builder.build() as AppDatabase
                }
            }
        }
        // Launched on the IO dispatcher and not awaited, so the session clearing below runs
        // without waiting for it.
        lifecycleScope.launch(Dispatchers.IO, block = StartupIoTask(2, null, 1))
        // Each onCreate removes username, expiry_date and has_ptv_access from garvolix_session,
        // whether or not the app was updated.
        getSharedPreferences("garvolix_session", MODE_PRIVATE).edit().remove("username").remove("expiry_date")
            .remove("has_ptv_access").apply()
        val prefsContext = applicationContext
        val keyBuilder = t_2(prefsContext)
        keyBuilder.y()
        // has_ptv_access is written as false into the separate garvolix_user_prefs store, then the
        // network session, refresh work and repository data are reset in that order.
        val secureEditor = SecurePreferences.create(prefsContext, "garvolix_user_prefs", keyBuilder.e())
            .edit() as SecurePreferencesEditor
        secureEditor.putBoolean("has_ptv_access", false)
        secureEditor.apply()
        val client = NetworkClient
        client.clearSession()
        RefreshWorkHelper.reset(this)
        val repository = AppDataRepository
        repository.resetData()

        val versionPrefs: SharedPreferences = getSharedPreferences("app_version", MODE_PRIVATE)
        // -1 is the default when no version has been stored, which marks a first launch.
        val lastVersionCode = versionPrefs.getInt("last_version_code", -1)
        (if (lastVersionCode == -1) "First Launch" else lastVersionCode).toString()
        // For example, a stored 53 gives an update, a stored 54 does not, and a missing value (-1)
        // counts as a first launch with no toast.
        val isUpdate = lastVersionCode != -1 && lastVersionCode < 54

        // 54 is stored before the branch, so the next launch reads 54 and doesn't count as an
        // update.
        versionPrefs.edit().putInt("last_version_code", 54).apply()

        // On an update, the same purge as above runs a second time, after the toast is shown.
        if (isUpdate) {
            Toast.makeText(this, "Update successful! Welcome to version 1.5.4", Toast.LENGTH_LONG).show()

            // HARD PURGE: Clear ALL session data on update
            getSharedPreferences("garvolix_session", MODE_PRIVATE).edit().remove("username")
                .remove("expiry_date").remove("has_ptv_access").apply()
            val updateContext = applicationContext
            val updateKeyBuilder = t_2(updateContext)
            updateKeyBuilder.y()
            val updateEditor = SecurePreferences.create(updateContext, "garvolix_user_prefs", updateKeyBuilder.e())
                .edit() as SecurePreferencesEditor
            updateEditor.putBoolean("has_ptv_access", false)
            updateEditor.apply()
            client.clearSession()
            RefreshWorkHelper.reset(this)
            repository.resetData()
        }

        // Ensure ChannelRepository singleton is initialized
        ChannelRepository.getInstance(
            applicationContext, NetworkModule.getApiService()
        )

        // has_ptv_access was removed above, and apply() updates the in-memory copy at once, so
        // this reads the default false; any exception also gives false.
        val hasPtv = try {
            getSharedPreferences("garvolix_session", MODE_PRIVATE).getBoolean("has_ptv_access", false)
        } catch (e: Exception) {
            e.message
            false
        }

        // Periodic data refresh: every 60 minutes with a 2-minute flex window
        val triggers = LinkedHashSet<Any>().toSet()
        val constraints = d(2, false, false, false, false, -1L, -1L, triggers)
        val inputPairs = arrayOf(Pair("has_ptv_access", hasPtv))
        val dataBuilder = e_2()
        val pair = inputPairs[0]
        val key = pair.first as String
        // The value goes first and the key second; the array holds one pair, and only that pair is
        // used.
        dataBuilder.a(pair.second, key)
        val inputData = Data(dataBuilder.a)
        Data.toByteArrayInternal(inputData)
        val unit = TimeUnit.MINUTES
        val requestBuilder = androidx.work.r_2(DataRefreshWorker::class.java, 1)
        val spec = requestBuilder.c
        // 60 minutes gives 3,600,000 ms and 2 minutes gives 120,000 ms.
        val intervalMillis = unit.toMillis(60L)
        val flexMillis = unit.toMillis(2L)
        if (intervalMillis < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
            Logger.get()
        }
        // The interval is raised to PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS (15 minutes)
        // if it is shorter; 3,600,000 ms is kept as it is.
        spec.h = if (intervalMillis < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS else intervalMillis
        if (flexMillis < PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS) {
            Logger.get()
        }
        if (flexMillis > spec.h) {
            Logger.get()
        }
        // The flex is clamped between MIN_PERIODIC_FLEX_MILLIS (5 minutes) and the interval, so
        // 120,000 ms becomes 300,000 ms.
        spec.i = flexMillis.coerceIn(PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS, spec.h)
        val constraintSpec = requestBuilder.c
        constraintSpec.j = constraints
        constraintSpec.e_3 = inputData
        val backoffUnit = TimeUnit.MILLISECONDS
        requestBuilder.a = true
        val backoffSpec = requestBuilder.c
        backoffSpec.l = 2
        val backoffMillis = backoffUnit.toMillis(10000L)
        if (backoffMillis > WorkRequest.MAX_BACKOFF_MILLIS) {
            Logger.get()
        }
        if (backoffMillis < WorkRequest.MIN_BACKOFF_MILLIS) {
            Logger.get()
        }
        // 10,000 ms already lies within [MIN_BACKOFF_MILLIS, MAX_BACKOFF_MILLIS], which is 10
        // seconds to 5 hours, so it stays unchanged.
        backoffSpec.m = backoffMillis.coerceIn(WorkRequest.MIN_BACKOFF_MILLIS, WorkRequest.MAX_BACKOFF_MILLIS)
        // Built only after the interval, flex, constraints, input data and backoff have all been
        // written into the spec.
        val request = requestBuilder.a() as PeriodicWorkRequest
        val workManager = WorkManagerImpl.getInstance(this)
        val operation = PendingOperation(26)
        val enqueueRunnable = y2_2(request, workManager, operation, 1)
        // The runnable made from request, manager and operation runs on WorkManager's serial task
        // executor, so it runs off the main thread in submission order.
        workManager.workTaskExecutor.serialTaskExecutor.execute(h_2(workManager, operation, enqueueRunnable, request, 1))

        val content = MainContent(this, 1)
        val composable = ContentLambda(true, 1916018848, content)
        val defaultLayoutParams: ViewGroup.LayoutParams = ContentDefaults.layoutParams
        val existingChild: View =
            (window.decorView.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        // If the first child of android.R.id.content is already a ComposeView, it is reused;
        // otherwise a new one is created.
        val composeView: ComposeView? = if (existingChild is ComposeView) existingChild else null
        if (composeView != null) {
            // A null parent composition context means the view uses no parent context set here.
            composeView.setParentCompositionContext(null)
            composeView.setContent(composable)
        } else {
            val newComposeView = ComposeView(this)
            newComposeView.setParentCompositionContext(null)
            newComposeView.setContent(composable)
            val decorView = window.decorView
            // Each owner is set on the decor view only if none is found yet, so an owner already
            // in place is kept; ComposeView looks these up from the view tree when it attaches.
            if (decorView.findViewTreeLifecycleOwner() == null) {
                decorView.setViewTreeLifecycleOwner(this)
            }
            if (decorView.findViewTreeViewModelStoreOwner() == null) {
                decorView.setViewTreeViewModelStoreOwner(this)
            }
            if (decorView.findViewTreeSavedStateRegistryOwner() == null) {
                decorView.setViewTreeSavedStateRegistryOwner(this)
            }
            // The new view is added with ContentDefaults.layoutParams only in the branch where no
            // ComposeView existed.
            setContentView(newComposeView, ContentDefaults.layoutParams)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
        try {
            val std = getSharedPreferences("garvolix_session", MODE_PRIVATE)
            // getString returns null when username is absent, as it is after onCreate removes it,
            // and then nothing further is called; exceptions are swallowed.
            std.getString("username", null)?.let { un -> kotlin.text.f_2.j0(un) }
        } catch (e: Exception) {
            e.message
        }
    }


    override fun onPause() { super.onPause() }

    // Tiered memory pressure handling:
    // 10 = TRIM_MEMORY_RUNNING_LOW (moderate), 15 = TRIM_MEMORY_RUNNING_CRITICAL, 80 = TRIM_MEMORY_COMPLETE
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Levels other than RUNNING_LOW, RUNNING_CRITICAL and COMPLETE fall through both branches
        // and do nothing beyond super.
        if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            // The flag is set before the callback and the launches, so a repeated CRITICAL or
            // COMPLETE call finds it true and skips this branch.
            if ((level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) && !isMemoryReleased) {
                isMemoryReleased = true
                onCriticalTrimCallback?.invoke()
                // Main.immediate runs the block at once when onTrimMemory is already called on the
                // main thread, rather than posting it.
                lifecycleScope.launch(Dispatchers.Main.immediate, block = androidx.lifecycle.q_2(this, null, 16))
                startTrimJob()
                return
            }
        } else if (!isMemoryReleased) {
            // Separate callback for moderate pressure
            onTrimLevelCallback?.invoke()
            val activePlayer: Player? = player
            // A null player skips this call; unlike the critical branch, this branch leaves
            // isMemoryReleased false, so RUNNING_LOW can trigger it again.
            activePlayer?.e()
            // If a trim job from an earlier call is still active, no new job is launched.
            startTrimJob()
            return
        }
    }

}
