package com.example.aqualiteapp

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.core.content.FileProvider
import androidx.work.Configuration
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executor
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The application under Robolectric, which uses a Test<Name> class in the app's package in place of the
 * manifest's one. Robolectric creates no content provider of the manifest by itself; a device creates
 * FacebookInitProvider, which initialises the Facebook SDK before any screen runs, and WorkManager's
 * InitializationProvider, which initialises WorkManager before the app's onCreate: here each test's application
 * gets its own WorkManager (its database in memory, its work run on the calling thread).
 * A device also starts each run in a new process, while Robolectric keeps static state from test to test: each
 * test's app gets new DataStores (so a write a finished test left pending can't hold the next test's store),
 * FileProvider's roots in this test's directories, no screens of earlier tests for a theme or locale change to
 * recreate, an empty snackbar queue (an earlier test's indefinite snackbar would hold back every later one), and
 * the work a finished test started (the app's periodic workers run at once) hands its results to no later test,
 * whose main thread it shares. Compose's main-thread dispatcher lives as long as the JVM: a test that ends with
 * its next dispatch or frame pending would leave it waiting for good for a message the reset dropped, so each
 * test hands it this test's frame source and lets it run again.
 */
class TestAqualiteApp : AqualiteApp() {
    override fun onCreate() {
        fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
        for ((file, store) in listOf("data.local.AppPreferencesKt" to "settingsStore", "data.local.CacheStoreKt" to "cacheStore",
            "data.repository.HydrationRepositoryKt" to "hydrationStore")) {
            val delegate = field(Class.forName("com.example.aqualiteapp.$file"), "$store\$delegate").get(null)
            field(delegate.javaClass, "INSTANCE").set(delegate, null)
        }
        (field(FileProvider::class.java, "sCache").get(null) as HashMap<*, *>).clear()
        (field(AppCompatDelegate::class.java, "sActivityDelegates").get(null) as MutableCollection<*>).clear()
        field(AppCompatDelegate::class.java, "sDefaultNightMode").set(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        field(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager").set(null, null)
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (owner in listOf(ui, ui.frameClock)) field(owner.javaClass, "choreographer").set(owner, Choreographer.getInstance())
        field(AndroidUiDispatcher::class.java, "handler").set(ui, Handler.createAsync(Looper.getMainLooper()))
        for (pending in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) field(AndroidUiDispatcher::class.java, pending).setBoolean(ui, false)
        ui.dispatch(EmptyCoroutineContext, Runnable {})
        // the process named as on a device (Robolectric's ApplicationInfo names none), where WorkManager runs work
        val work = Configuration.Builder().setDefaultProcessName(packageName)
            .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build()
        val main = Handler(Looper.getMainLooper())
        val tasks = object : WorkManagerTaskExecutor(work.taskExecutor) {
            override fun getMainThreadExecutor() = Executor { r ->
                main.post { if (RuntimeEnvironment.getApplication() === this@TestAqualiteApp) r.run() }
            }
        }
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(this, work, tasks))
        super.onCreate()
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "$packageName.FacebookInitProvider")
    }
}
