package hr.ixrebex.eontv.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import hr.ixrebex.eontv.eon.EonEpgEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ChannelGuideTest {
    private val zone = TimeZone.getDefault()
    private val now = System.currentTimeMillis()
    private val day = 86_400_000L
    // A zone where it is now about noon, so today holds ended, airing and future programmes at any hour.
    private val todayStart = now - now % 60_000 - 12 * 3_600_000L

    @Before fun stand() {
        Stand.use(); Stand.signIn()
        TimeZone.setDefault(SimpleTimeZone((-Math.floorMod(todayStart, day)).let { if (it <= -day / 2) it + day else it }.toInt(), "noon"))
    }

    @After fun zone() = TimeZone.setDefault(zone)

    private fun open(id: Int) = Robolectric.buildActivity(ChannelGuideActivity::class.java,
        Intent().putExtra("channel_id", id)).setup().get()
        .also { a -> Stand.until { a.findViewById<View>(R.id.guideProgress).visibility == View.GONE } }

    private fun list(a: ChannelGuideActivity) = a.findViewById<RecyclerView>(R.id.guideList)
    private fun rows(a: ChannelGuideActivity) = list(a).let { l -> (0 until l.childCount).map { Stand.texts(l.getChildAt(it)) } }
    private fun click(a: ChannelGuideActivity, i: Int) = list(a).getChildAt(i).performClick()
    private fun day(id: Int, start: Long) = runBlocking { Stand.app.eon.getEpg(id, start, start + day) }.filter { it.startMs >= start }
    private fun hh(e: EonEpgEntry) = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(e.startMs))
    private fun started(a: ChannelGuideActivity) = shadowOf(a).nextStartedActivity
    private fun chip(a: ChannelGuideActivity, i: Int) = a.findViewById<ViewGroup>(R.id.dayBar).getChildAt(i)

    @Test fun dayChipsListTheDayAndPlayLiveRestartOrReplay() {
        val a = open(101)
        val chips = Stand.texts(a.findViewById(R.id.dayBar))
        assertEquals(listOf("▶ Uživo", "Danas", "Jučer"), chips.take(3))
        assertEquals(8, chips.size)
        assertTrue(chips[7], chips[7].endsWith(SimpleDateFormat(" dd.MM.", Locale("hr")).format(Date(todayStart - 6 * day))))
        val today = day(101, todayStart)
        assertEquals(today.map { e ->
            listOfNotNull(hh(e), e.title, if (e.startMs <= now && e.endMs > now) "● SADA" else null)
        }, rows(a))

        chip(a, 0).performClick()
        started(a).let { assertEquals(101, it.getIntExtra("channel_id", 0)); assertFalse(it.hasExtra("start_utc")) }

        val airing = today.indexOfFirst { it.endMs > now }
        click(a, airing)
        started(a).let {
            assertEquals(today[airing].startSec to today[airing].endSec, it.getLongExtra("start_utc", 0) to it.getLongExtra("end_utc", 0))
        }
        click(a, airing + 1)
        assertNull(started(a))
        assertEquals("Emisija još nije počela", ShadowToast.getTextOfLatestToast())

        chip(a, 2).requestFocus()
        Stand.until { rows(a).firstOrNull()?.get(1) == day(101, todayStart - day)[0].title }
        assertTrue(chip(a, 2).isActivated && !chip(a, 1).isActivated)
        click(a, 0)
        assertEquals(day(101, todayStart - day)[0].startSec, started(a).getLongExtra("start_utc", 0))
    }

    @Test fun endedProgrammesWithoutArchiveAreLockedAndAnUnknownChannelCloses() {
        val a = open(104)
        val past = day(104, todayStart - day)
        chip(a, 2).requestFocus()
        Stand.until { rows(a).firstOrNull()?.get(1) == past[0].title }
        assertEquals(past.map { listOf(hh(it), it.title, "🔒") }, rows(a))
        click(a, 0)
        assertNull(started(a))
        assertEquals("Replay nije dostupan za ovaj kanal", ShadowToast.getTextOfLatestToast())
        assertTrue(Robolectric.buildActivity(ChannelGuideActivity::class.java, Intent().putExtra("channel_id", 999)).setup().get().isFinishing)
    }
}
