/*
 * Drives PlayerActivity through Robolectric with key events and checks what it plays and shows.
 * open builds the intent extras the home screens send, either for live or for a replay, and small
 * helpers read the player's current URI and the info texts. Replays use a programme from
 * yesterday's EPG, fetched through Stand.app.eon. Saved replay positions are read back through the
 * same eon object after the activity pauses. One test puts a recording relay in front of the base
 * URL from Stand.use, so it can see the exact stream requests.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import hr.ixrebex.eontv.eon.EonEpgEntry
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class PlayerTest {
    /**
     * A getter, so each use reads Stand.app.eon afresh rather than holding an instance from before
     * Stand.use.
     */
    private val eon get() = Stand.app.eon

    /** Opens the player with the extras the classic home gives it: live, or the replay of [e]. */
    private fun open(channelId: Int, e: EonEpgEntry? = null): ActivityController<PlayerActivity> {
        val i = Intent(Stand.app, PlayerActivity::class.java).putExtra("channel_id", channelId)
        // Times are passed in seconds (startSec, endSec); without them the activity plays live.
        if (e != null) i.putExtra("start_utc", e.startSec).putExtra("end_utc", e.endSec).putExtra("title", e.title)
        return Robolectric.buildActivity(PlayerActivity::class.java, i).setup()
    }

    private fun player(a: PlayerActivity) = a.findViewById<PlayerView>(R.id.playerView).player!!
    /**
     * Gives an empty string while no media item is set, so isNotEmpty() serves as the wait for the
     * first load.
     */
    private fun uri(a: PlayerActivity) = player(a).currentMediaItem?.localConfiguration?.uri?.toString().orEmpty()
    private fun text(a: PlayerActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * repeat is the KeyEvent repeat count, which lets a test pose as a held key; the down and
     * event times are both 0.
     */
    private fun key(a: PlayerActivity, code: Int, repeat: Int = 0) = a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat))

    /** The programme that was on [channelId] this time yesterday: ended, inside the archive. */
    private fun yesterday(channelId: Int): EonEpgEntry {
        // One day back is 86_400_000 ms. The window is one millisecond wide, so single() fails
        // unless exactly one programme covers that instant.
        val t = System.currentTimeMillis() - 86_400_000L
        return runBlocking { eon.getEpg(channelId, t, t + 1) }.single()
    }

    /** A loopback relay in front of the stand-in that records each request's path, query and User-Agent. */
    private class Relay(target: String) {
        val seen = CopyOnWriteArrayList<String>()
        /**
         * Port 0 lets the system pick a free loopback port, which address then reports.
         */
        val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val address = "127.0.0.1:${server.address.port}"

        init {
            server.createContext("/") { ex ->
                seen += "${ex.requestURI} ${ex.requestHeaders.getFirst("User-Agent")}"
                // Each request is repeated against target with the same path, query, method,
                // Authorization header and body; other request headers are not forwarded.
                val c = URL(target + ex.requestURI).openConnection() as HttpURLConnection
                c.requestMethod = ex.requestMethod
                ex.requestHeaders.getFirst("Authorization")?.let { c.setRequestProperty("Authorization", it) }
                val body = ex.requestBody.readBytes()
                if (body.isNotEmpty()) { c.doOutput = true; c.outputStream.use { it.write(body) } }
                // The stand-in names its own address as the stream server; the relay puts itself there.
                val out = ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0))
                    .toString(Charsets.UTF_8).replace(target.removePrefix("http://"), address).toByteArray()
                // A length of -1 tells HttpServer there is no body. An error status with no error
                // stream also ends up here, with an empty body.
                ex.sendResponseHeaders(c.responseCode, if (out.isEmpty()) -1 else out.size.toLong())
                ex.responseBody.write(out)
                ex.close()
            }
            server.start()
        }
    }

    @Test fun liveStreamIsAskedWithTheStreamUserAgentAndInfoShown() {
        val relay = Relay(Stand.use())
        // Sets eon.server to the relay, so the sign-in and stream requests below pass through it
        // and are recorded in seen.
        System.setProperty("eon.server", "http://" + relay.address)
        try {
            Stand.signIn()
            eon.streamUserAgentOverride = "Marker/7"
            val a = open(101).get()
            Stand.advanceUntil { relay.seen.any { it.startsWith("/stream/ch101/") } }
            val asked = relay.seen.first { it.startsWith("/stream/ch101/") }
            // The stream request must carry this exact agent and no start=, since the channel is
            // opened live.
            assertTrue(asked, asked.endsWith(" Marker/7") && !asked.contains("start="))
            Stand.advanceUntil { a.findViewById<View>(R.id.infoPanel).visibility == View.VISIBLE }
            assertEquals("1 · Jedan TV", text(a, R.id.infoChannel))
        } finally {
            // Stopping in finally frees the port and handler even when an assertion fails.
            relay.server.stop(0)
        }
    }

    /**
     * Channel 106 is number 10, the highest in the sorted list. DPAD_UP wraps forward to number 1,
     * and CHANNEL_DOWN steps back through 10 to 5, which also becomes eon.lastChannelId (105).
     */
    @Test fun channelKeysSurfTheSortedListAndWrap() {
        Stand.use(); Stand.signIn()
        val a = open(106).get()
        Stand.advanceUntil { text(a, R.id.infoChannel) == "10 · Dječji kanal" }
        key(a, KeyEvent.KEYCODE_DPAD_UP)
        Stand.advanceUntil { text(a, R.id.infoChannel) == "1 · Jedan TV" && uri(a).contains("/stream/ch101/") }
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN)
        Stand.advanceUntil { text(a, R.id.infoChannel) == "10 · Dječji kanal" }
        key(a, KeyEvent.KEYCODE_CHANNEL_DOWN)
        Stand.advanceUntil { text(a, R.id.infoChannel) == "5 · Vijesti 24" }
        assertEquals(105, eon.lastChannelId)
    }

    @Test fun okMiniGuideGuideKeyAndPlayPause() {
        Stand.use(); Stand.signIn()
        val a = open(101).get()
        Stand.advanceUntil { uri(a).isNotEmpty() }
        // OK opens the mini guide at once, but its rows exist only after layout, hence the wait
        // for position 2, the third channel.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER)
        val guide = a.findViewById<RecyclerView>(R.id.miniGuide)
        assertEquals(View.VISIBLE, guide.visibility)
        Stand.advanceUntil { guide.findViewHolderForAdapterPosition(2) != null }
        val row = guide.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Sport Plus", row.findViewById<TextView>(R.id.mgName).text.toString())
        // Choosing a row hides the guide and tunes channel 103, which the GUIDE key then passes on
        // to ChannelGuideActivity.
        row.performClick()
        assertEquals(View.GONE, guide.visibility)
        Stand.advanceUntil { text(a, R.id.infoChannel) == "3 · Sport Plus" && uri(a).contains("/stream/ch103/") }

        key(a, KeyEvent.KEYCODE_GUIDE)
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(ChannelGuideActivity::class.java.name, opened.component!!.className)
        assertEquals(103, opened.getIntExtra("channel_id", 0))

        assertTrue(player(a).playWhenReady)
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(player(a).playWhenReady)
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(player(a).playWhenReady)
    }

    @Test fun startOverReopensTheCurrentProgrammeAsCatchup() {
        Stand.use(); Stand.signIn()
        runBlocking { eon.refreshNowPlaying {} }   // as the home screens do before a channel is played
        val ch = eon.findChannel(101)!!
        val a = open(101).get()
        Stand.advanceUntil { uri(a).isNotEmpty() }
        key(a, KeyEvent.KEYCODE_PROG_GREEN)
        // The catchup URI carries the start in seconds, nowStartMs / 1000; for example,
        // 1_700_000_000_000 ms gives start=1700000000.
        Stand.advanceUntil { uri(a).contains("start=${ch.nowStartMs / 1000}") }
        assertTrue(ShadowToast.showedToast("Od početka"))
        assertEquals("⟲ ${ch.nowTitle}", text(a, R.id.infoProgram))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.catchupBar).visibility)
    }

    @Test fun catchupReplaysFromTheStartAndScrubsWithAcceleratingSteps() {
        Stand.use(); Stand.signIn()
        val e = yesterday(101)
        val c = open(101, e)
        val a = c.get()
        Stand.advanceUntil { uri(a).contains("start=${e.startSec}") }
        Stand.advanceUntil { a.findViewById<View>(R.id.catchupBar).visibility == View.VISIBLE && player(a).duration > 0 }
        assertEquals(e.title, text(a, R.id.catchupTitle))
        assertEquals("⟲ ${e.title}", text(a, R.id.infoProgram))
        // A replay opened with no saved position starts at the programme start and shows no resume
        // toast.
        assertFalse(ShadowToast.showedToast("Nastavljam gledanje"))

        // Holding RIGHT: two 10 s steps, four of 30 s, six of 1 min, then 3 min; one LEFT takes 10 s off.
        for (r in 0..12) key(a, KeyEvent.KEYCODE_DPAD_RIGHT, r)
        // The 13 presses with repeat 0 to 12 add 2×10 s + 4×30 s + 6×60 s + 1×180 s = 680 s. The
        // bar therefore shows the clock time 680_000 ms after the programme start, formatted
        // HH:mm.
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        assertEquals(fmt.format(Date(e.startMs + 680_000)), text(a, R.id.catchupPos))
        key(a, KeyEvent.KEYCODE_DPAD_LEFT)
        Stand.step(400)   // the seek waits for the keys to rest; the target lies inside the stream
        // This is 680 s less the 10 s of LEFT. The URI keeps the same start, so the move was a
        // seek in the loaded stream.
        assertEquals(670_000L, player(a).currentPosition)
        assertTrue(uri(a).endsWith("start=${e.startSec}"))
        // Pausing stores the position under the channel and the programme start.
        c.pause()
        assertEquals(670_000L, eon.catchupPosition(101, e.startSec))
    }

    @Test fun savedPositionResumesAndIsClearedNearTheEnd() {
        Stand.use(); Stand.signIn()
        val e = yesterday(101)
        // 1_200_000 ms is 20 min, well past the 10 s at or below which a saved position is not
        // resumed.
        eon.setCatchupPosition(101, e.startSec, 1_200_000)
        val c = open(101, e)
        val a = c.get()
        Stand.advanceUntil { ShadowToast.showedToast("Nastavljam gledanje") && player(a).duration > 0 }
        // The replay's duration is the programme's length, endMs − startMs.
        assertEquals(e.endMs - e.startMs, player(a).duration)
        assertEquals(1_200_000L, player(a).currentPosition)
        // Scrubbing to the end and leaving drops the saved position.
        repeat(60) { key(a, KeyEvent.KEYCODE_DPAD_RIGHT, 40) }
        Stand.step(400)   // the end lies inside the stream too: a seek there, no reload
        assertTrue(uri(a).endsWith("start=${e.startSec}") && player(a).currentPosition >= e.endMs - e.startMs - 1)
        c.pause()
        assertEquals(0L, eon.catchupPosition(101, e.startSec))

        // Ten seconds or less is not resumed, and leaving within the first five keeps it.
        eon.setCatchupPosition(101, e.startSec, 4_000)
        ShadowToast.reset()
        val c2 = open(101, e)
        Stand.advanceUntil { uri(c2.get()).isNotEmpty() }
        assertEquals(0L, player(c2.get()).currentPosition)
        c2.pause()
        assertFalse(ShadowToast.showedToast("Nastavljam gledanje"))
        // The saved 4_000 survives because leaving at 0 s, inside the first five seconds, does not
        // overwrite it.
        assertEquals(4_000L, eon.catchupPosition(101, e.startSec))
    }
}
