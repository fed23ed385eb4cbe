// The start (see README): Android apps run here in Robolectric, their host. This launches the API
// stand-in and the app's launcher activity, follows the app to its first screen and prints what that
// screen shows. AppHost is the host's side of it, which the tests use too.
package com.dorvetor.petram.stubs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.SplashActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI
import kotlin.system.exitProcess

object AppHost {
    private var standIn: ApiStandIn? = null

    /** What a device has before the app runs: its VM's name, its id, content providers, and the backend at petram_host (its config edited by [config]). */
    fun boot(config: (JsonObject) -> Unit = {}): ApiStandIn {
        HostKeyStore.install() // the AndroidKeyStore behind the app's encrypted storage
        resetProcessLifecycle()
        resetSnackbars()
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        System.setProperty("java.vm.name", "Dalvik") // so Retrofit answers on the main thread, as on a device
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "petram-host")
        // WorkManager, which the manifest's startup provider sets up for each new process on a device
        val work = Configuration.Builder().setDefaultProcessName(context.packageName).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, work, WorkManagerTaskExecutor(work.taskExecutor)))
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        standIn?.stop()
        return ApiStandIn(config).also {
            it.start(URI(info.metaData.getString("petram_host")).port)
            standIn = it
        }
    }

    /** A device starts each run in a new process: the static ProcessLifecycleOwner starts over, with no activity counted. */
    private fun resetProcessLifecycle() {
        val owner = ProcessLifecycleOwner.get()
        listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
    }

    /**
     * A new process has no snackbar showing or queued. Material keeps one SnackbarManager a process, and an earlier
     * run's snackbar would stay current there, its timeout dropped with that run's looper: the run's first snackbar
     * would then queue behind it, held only weakly, and be lost if garbage collection came before its turn.
     */
    private fun resetSnackbars() {
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper, while the network answers on other threads, until the condition holds. */
    fun settle(timeoutMillis: Long = 20000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            // not idle(): an endless animation (a pulsing component) never lets the looper go idle, as on a device
            var tasks = 0
            while (!looper.isIdle && tasks++ < 100) looper.runOneTask()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The activity that `from` started last, created and resumed. */
    fun follow(from: Activity? = null): Activity {
        var intent: Intent? = null
        val application = shadowOf(RuntimeEnvironment.getApplication())
        check(settle { (from?.let { shadowOf(it).nextStartedActivity } ?: application.nextStartedActivity)?.also { intent = it } != null }) {
            "no activity was started"
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** From the launcher to the first screen, once its content has loaded. */
    fun launch(): Activity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val screen = follow()
        settle { texts(screen).size > 1 }
        settle(500) { false }
        return screen
    }

    /** The toolbar title and the visible texts of the screen's content, top to bottom. */
    fun texts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        (activity as? AppCompatActivity)?.supportActionBar?.title?.let { found.add(it.toString()) }
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE || view.id == R.id.toolbar) return
            if (view is TextView && view.text.isNotBlank()) found.add(view.text.toString().trim())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.findViewById(android.R.id.content))
        return found
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppHost.boot()
        println(AppHost.texts(AppHost.launch()).joinToString("\n"))
    }
}

fun main() {
    val result = JUnitCore().run(AppStart::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
