/*
 * Sends each message to Android's Log and also to an in-memory ring of formatted lines, capped at
 * 600. The ring is rewritten in full to a file after every write. init must run once with a
 * Context before anything reaches the file; until then, write fills only logcat and the ring.
 * Exception cause chains are appended to the message as indented continuation lines. Ring and file
 * access happen under the object's own lock.
 */
package hr.ixrebex.eontv.eon

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale

/**
 * Ujednačeni logger (Android `Log` + ring u ram + datoteka). Podržava puni
 * causal chain (`Throwable.cause`) u logu i tekstualni prikaz.
 */
object EonLog {
    private const val MAX_LINES = 600
    /**
     * Only the ring copy is cut to this many characters plus an ellipsis, while logcat receives
     * the full message.
     */
    private const val MAX_MSG = 4000
    private val lines = ArrayDeque<String>()
    private val fmt = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    private var file: File? = null

    fun init(context: Context) {
        synchronized(this) {
            // Repeated calls return here, so the ring is seeded and the start banner is logged
            // only once.
            if (file != null) return
            val f = File(context.filesDir, "eon_log.txt")
            file = f
            try {
                // Only the last MAX_LINES lines of the previous run are kept, and a read failure
                // leaves the ring empty.
                if (f.exists()) f.readLines().takeLast(MAX_LINES).forEach { lines.addLast(it) }
            } catch (_: Exception) {
            }
        }
        i(
            "App",
            "──── start ${Build.MODEL} · Android ${Build.VERSION.RELEASE} ────",
        )
    }

    fun d(tag: String, msg: String) = write("D", tag, msg, null)

    fun i(tag: String, msg: String) = write("I", tag, msg, null)

    fun w(tag: String, msg: String) = write("W", tag, msg, null)

    /** [tr] se razmotava kroz uzrok-lanac i dolazi u log kao višeredni blok. */
    fun e(tag: String, msg: String, tr: Throwable? = null) = write("E", tag, msg, tr)

    /** Tekstualni snapshot ringa. */
    fun text(): String = synchronized(this) {
        if (lines.isEmpty()) "(prazno)" else lines.joinToString("\n")
    }

    fun clear() {
        synchronized(this) {
            lines.clear()
            runCatching { file?.writeText("") }
        }
        i("Log", "log cleared")
    }

    private fun write(level: String, tag: String, msg: String, tr: Throwable?) {
        when (level) {
            "E" -> Log.e(tag, msg, tr)
            "W" -> Log.w(tag, msg)
            "I" -> Log.i(tag, msg)
            else -> Log.d(tag, msg)
        }
        val body = buildString {
            append(if (msg.length > MAX_MSG) msg.take(MAX_MSG) + "…" else msg)
            if (tr != null) append("\n").append(causeChain(tr))
        }
        synchronized(this) {
            // The shared formatter is not thread-safe, so it is used under the lock.
            val stamp = fmt.format(Date())
            // Given msg "a\nb", the ring gets "stamp I/Tag: a" and then "        b", so only the
            // first line carries the header.
            body.split("\n").forEachIndexed { i, l ->
                lines.addLast(if (i == 0) "$stamp $level/$tag: $l" else "        $l")
            }
            // The cap counts continuation lines too, so one long multi-line entry can push out
            // several older entries.
            while (lines.size > MAX_LINES) lines.pollFirst()
            // Before init, file is null and nothing is written; write failures are ignored.
            runCatching { file?.writeText(lines.joinToString("\n")) }
        }
    }

    private fun causeChain(tr: Throwable): String = buildString {
        var t: Throwable? = tr
        var depth = 0
        // The depth limit of 8 bounds long or cyclic cause chains, and a self-referencing cause
        // stops the loop.
        while (t != null && depth < 8) {
            append("  ↳ ").append(t.javaClass.simpleName)
            t.message?.let { append(": ").append(it) }
            append("\n")
            if (t.cause === t) break
            t = t.cause
            depth++
        }
    }.trimEnd('\n')
}
