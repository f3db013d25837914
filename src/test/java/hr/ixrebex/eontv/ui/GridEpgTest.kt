package hr.ixrebex.eontv.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class GridEpgTest {
    private val hh = SimpleDateFormat("HH:mm", Locale.getDefault())
    private var ws = 0L
    private val we get() = ws + 9 * 3_600_000L
    private fun px(ms: Long) = (ms / 60_000.0 * 4).toInt() // 4 px a minute at mdpi

    /** The window starts three hours back, rounded down to the half hour. */
    private fun windowStart() = Calendar.getInstance().apply {
        add(Calendar.HOUR_OF_DAY, -3); set(Calendar.MINUTE, get(Calendar.MINUTE) / 30 * 30)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Before fun stand() { Stand.use(); Stand.signIn() }

    private fun open(): GridEpgActivity {
        var a: GridEpgActivity
        do { ws = windowStart(); a = Robolectric.buildActivity(GridEpgActivity::class.java).setup().get() } while (ws != windowStart())
        Stand.until { rows(a).size == 6 && rows(a).all { blocks(it).isNotEmpty() } }
        return a
    }

    private fun rows(a: GridEpgActivity) = a.findViewById<RecyclerView>(R.id.rvRows).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }
    private fun blocks(row: View) = row.findViewById<LinearLayout>(R.id.blockRow).let { b ->
        (0 until b.childCount).map { b.getChildAt(it) }.filter { it.findViewById<View>(R.id.blockTitle) != null }
    }
    private fun entries(id: Int) = runBlocking { Stand.app.eon.getEpg(id, ws, we) }.sortedBy { it.startMs }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test fun rowsOfBlocksPlacedByTimeScrollTogetherAndTheAiringBlockPlaysLive() {
        val a = open()
        val header = a.findViewById<ViewGroup>(R.id.headerRow)
        assertEquals(18, header.childCount)
        assertEquals(hh.format(Date(ws)), (header.getChildAt(0) as TextView).text)
        assertEquals(120, header.getChildAt(17).width)
        assertEquals(listOf("1", "2", "3", "4", "5", "10"), rows(a).map { text(it, R.id.gNum) })

        val ids = Stand.app.eon.sortedChannels().map { it.id }
        rows(a).forEachIndexed { i, row ->
            val es = entries(ids[i])
            assertEquals(es.map { it.title }, blocks(row).map { text(it, R.id.blockTitle) })
            // A block starts at its time, or where a block widened to 44 px before it ends, and ends at its
            // time; channel 105's five-minute news every three hours are widened.
            var end = 0
            assertEquals(es.map {
                val l = maxOf(px(maxOf(it.startMs, ws) - ws), end)
                end = maxOf(px(minOf(it.endMs, we) - ws), l + 44)
                l to end - l
            }, blocks(row).map { it.left to it.width })
        }

        rows(a)[2].findViewById<SyncHorizontalScrollView>(R.id.rowScroll).scrollTo(333, 0)
        assertEquals(333, a.findViewById<View>(R.id.headerScroll).scrollX)
        assertTrue(rows(a).all { it.findViewById<View>(R.id.rowScroll).scrollX == 333 })
        val line = a.findViewById<View>(R.id.nowLine)
        assertEquals(View.VISIBLE, line.visibility)
        assertTrue(abs(line.translationX - (211 + px(System.currentTimeMillis() - ws) - 333)) <= 2)

        rows(a)[0].findViewWithTag<View>("live").performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, i.component!!.className)
        assertEquals(101, i.getIntExtra("channel_id", 0))
        assertEquals(0L, i.getLongExtra("start_utc", -1))
        assertEquals(101, Stand.app.eon.lastChannelId)
    }

    /** Every block of every row: airing plays live, ended plays the replay on an archive channel, else a toast. */
    @Test fun blockClicksPlayLiveOrReplayOrSayWhyNot() {
        val a = open()
        val now = System.currentTimeMillis()
        val chans = Stand.app.eon.sortedChannels()
        rows(a).forEachIndexed { r, row ->
            entries(chans[r].id).zip(blocks(row)).forEach { (e, b) ->
                val live = e.startMs <= now && e.endMs > now
                assertEquals(hh.format(Date(e.startMs)) + if (live) "  ● SADA" else "", text(b, R.id.blockTime))
                ShadowToast.reset()
                b.performClick()
                val started = shadowOf(a).nextStartedActivity
                when {
                    live -> assertEquals(0L, started.getLongExtra("start_utc", -1))
                    e.endMs <= now && chans[r].hasArchive -> assertEquals(
                        listOf(chans[r].id.toLong(), e.startSec, e.endSec, e.title),
                        listOf(started.getIntExtra("channel_id", 0).toLong(), started.getLongExtra("start_utc", 0),
                            started.getLongExtra("end_utc", 0), started.getStringExtra("title")))
                    else -> {
                        assertNull(started)
                        assertEquals(if (e.endMs <= now) "Replay nije dostupan za ovaj kanal" else "Emisija još nije počela",
                            ShadowToast.getTextOfLatestToast())
                    }
                }
            }
        }
    }
}
