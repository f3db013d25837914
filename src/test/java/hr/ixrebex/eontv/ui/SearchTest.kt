/*
 * Tests the filter in SearchActivity over the channels of a signed-in session. Names match
 * case-insensitively, numbers match by prefix and titles match through the now-playing data, and
 * choosing a result starts the player live.
 */
package hr.ixrebex.eontv.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchTest {
    @Before fun stand() { Stand.use(); Stand.signIn() }

    /**
     * Reads only the attached child views, which are the rows on screen.
     */
    private fun results(a: SearchActivity) = a.findViewById<RecyclerView>(R.id.searchResults).let { r ->
        (0 until r.childCount).map { r.getChildAt(it) } }

    /** Types [q] and returns the names listed. */
    private fun type(a: SearchActivity, q: String): List<String> {
        a.findViewById<EditText>(R.id.searchInput).setText(q)
        // Lets the work started by setText run before the rows are read.
        Stand.until { true }
        return results(a).map { it.findViewById<TextView>(R.id.mgName).text.toString() }
    }

    @Test fun typingANameFiltersAndAResultPlaysLive() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // An empty query lists all six channels.
        assertEquals(6, type(a, "").size)
        assertEquals(listOf("Dva TV"), type(a, "DVA"))
        results(a)[0].performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, i.component!!.className)
        assertEquals(102, i.getIntExtra("channel_id", 0))
        // start_utc is put as 0 rather than left out, as the -1 default here shows.
        assertEquals(0L, i.getLongExtra("start_utc", -1))
    }

    @Test fun numbersMatchByPrefixTitlesByNowPlayingAndNoMatchSaysSo() {
        // Fills nowTitle, which the title match below depends on.
        runBlocking { Stand.app.eon.refreshNowPlaying {} }
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // "1" is a prefix of both 1 and 10.
        assertEquals(listOf("Jedan TV", "Dječji kanal"), type(a, "1"))
        // The programmes of channel 2 share no word with another channel's name or programme.
        assertEquals(listOf("Dva TV"), type(a, Stand.app.eon.findChannel(102)!!.nowTitle.uppercase()))
        val empty = a.findViewById<View>(R.id.searchEmpty)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(emptyList<String>(), type(a, "xyz"))
        assertEquals(View.VISIBLE, empty.visibility)
    }
}
