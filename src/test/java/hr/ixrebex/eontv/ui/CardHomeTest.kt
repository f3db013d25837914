package hr.ixrebex.eontv.ui

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import hr.ixrebex.eontv.eon.EonChannel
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class CardHomeTest {
    @Before fun stand() { Stand.use() }

    private fun home(): Pair<MainActivity, List<ListRow>> {
        Stand.signIn()
        // A category whose only id has no channel makes no row.
        Stand.app.eon.categories.first { it.id == 3L }.channelIds.apply { clear(); add(999) }
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = a.supportFragmentManager.findFragmentById(R.id.main_browse_container) as BrowseSupportFragment
        Stand.until { f.adapter != null }
        val rows = (0 until f.adapter.size()).map { f.adapter.get(it) as ListRow }
        return a to rows
    }

    private fun click(a: MainActivity, row: ListRow, item: Any) =
        (a.supportFragmentManager.findFragmentById(R.id.main_browse_container) as BrowseSupportFragment)
            .onItemViewClickedListener.onItemClicked(null, item, null, row)

    private fun items(row: ListRow) = (0 until row.adapter.size()).map { row.adapter.get(it) }

    @Test fun cardHomeShowsCategoryRowsThenMenuAndOpensTheChannelGuide() {
        val (a, rows) = home()
        assertEquals(listOf("Informativni", "Sport i film", a.getString(R.string.more)), rows.map { it.headerItem.name })
        assertEquals(listOf(101, 102, 105), items(rows[0]).map { (it as EonChannel).id })
        assertEquals(listOf(103, 104), items(rows[1]).map { (it as EonChannel).id })
        assertEquals(listOf("guide", "settings"), items(rows[2]).map { (it as MenuCard).id })
        click(a, rows[1], items(rows[1])[1])
        val guide = shadowOf(a).nextStartedActivity
        assertEquals(ChannelGuideActivity::class.java.name, guide.component!!.className)
        assertEquals(104, guide.getIntExtra("channel_id", 0))
    }

    @Test fun settingsCardOpensSettings() {
        val (a, rows) = home()
        click(a, rows.last(), items(rows.last()).last())
        assertEquals(SettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun leavingWhileTheFirstLoadRunsNeitherCrashesNorSignsOut() {
        runBlocking { Stand.app.eon.login("demo", "demo123") }   // signed in, nothing loaded yet
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
            Stand.stepFor(1500)
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertTrue(Stand.app.eon.hasSession())
        assertNull(shadowOf(Stand.app).nextStartedActivity)
    }
}
