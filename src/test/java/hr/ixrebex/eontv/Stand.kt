package hr.ixrebex.eontv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Test support: runs `stubs/EonStubServer.java` as a child process on loopback (one per set of
 * arguments, for the whole run) and points the client at it through the `eon.server` property.
 */
object Stand {
    private val servers = HashMap<String, String>()

    /** Starts (once) the stand-in with the given extra arguments and returns its address. */
    fun start(vararg args: String): String = synchronized(servers) {
        servers.getOrPut(args.joinToString(" ")) {
            val java = System.getProperty("java.home") + "/bin/java"
            val p = ProcessBuilder(listOf(java, "stubs/EonStubServer.java", "0") + args)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            val line = p.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
            "http://127.0.0.1:" + line.removePrefix("PORT ").trim()
        }
    }

    /** Points the client at the stand-in started with [args]. */
    fun use(vararg args: String): String = start(*args).also { System.setProperty("eon.server", it) }

    val app: EonApp get() = RuntimeEnvironment.getApplication() as EonApp

    fun signIn(user: String = "demo", password: String = "demo123") = runBlocking {
        app.eon.login(user, password)
        app.eon.ensureInitialized()
    }

    /** Runs the main looper until [cond] holds; network replies arrive from other threads. */
    fun until(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Moves the main looper's clock [ms] on, running what falls due, and lets other threads answer. */
    fun step(ms: Long = 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); Thread.sleep(5) }

    /** Keeps stepping for [ms] of real time, for work that is to show no effect when it has finished. */
    fun stepFor(ms: Long) { val end = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < end) step() }

    /** Like [until], but moves the clock on too, so delayed posts run. */
    fun advanceUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) { check(System.currentTimeMillis() < end) { "condition not met" }; step() }
    }

    /** Texts of the visible TextViews under [v], in layout order. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.ifEmpty { v.hint ?: "" }.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
