package hr.ixrebex.eontv.eon

import hr.ixrebex.eontv.Stand
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class EonClientTest {
    @Before fun stand() { Stand.use() }

    private val eon get() = Stand.app.eon

    private fun fetch(url: String): Pair<Int, String> {
        val c = URL(url).openConnection() as HttpURLConnection
        return try {
            c.responseCode to (if (c.responseCode == 200) c.inputStream.bufferedReader().readText() else "")
        } finally {
            c.disconnect()
        }
    }

    @Test fun signInLoadsChannelsAndCategoriesInTheirOrders() {
        Stand.signIn()
        assertEquals("demo", eon.currentUsername())
        assertEquals(listOf(1, 2, 3, 4, 5, 10), eon.sortedChannels().map { it.number })
        assertEquals(listOf(1L, 2L, 3L), eon.categories.map { it.id }.sorted())
        // The category's own order; 999 has no channel.
        assertEquals(listOf(103, 104), eon.channelsInCategory(eon.categories.first { it.id == 2L }).map { it.id })
        assertEquals(listOf(101, 102, 105), eon.channelsInCategory(eon.categories.first { it.id == 1L }).map { it.id })
        assertEquals("Dva TV", eon.findChannel(102)?.name)
    }

    @Test fun wrongPasswordIsRefusedAsAuthFailure() {
        assertThrows(EonAuthException::class.java) { runBlocking { eon.login("demo", "wrong") } }
        assertFalse(eon.hasSession())
        assertThrows(EonAuthException::class.java) { runBlocking { eon.ensureInitialized() } }
    }

    @Test fun guideHoldsExactlyTheProgrammesOverlappingTheRange() = runBlocking {
        Stand.signIn()
        val now = System.currentTimeMillis()
        val day = eon.getEpg(101, now - 86_400_000L, now + 86_400_000L)
        assertTrue(day.all { it.channelId == 101 })
        val i = day.indexOfFirst { it.startMs > now - 43_200_000L }
        val e = day[i]
        assertEquals(listOf(e.id), eon.getEpg(101, e.startMs, e.endMs).map { it.id })
        assertEquals(listOf(day[i - 1].id, e.id, day[i + 1].id),
            eon.getEpg(101, e.startMs - 1, e.endMs + 1).map { it.id })
    }

    @Test fun liveAndCatchupStreamsAreAcceptedWhereTheChannelHasArchive() = runBlocking {
        Stand.signIn()
        val ch = eon.findChannel(101)!!
        val live = fetch(eon.buildStreamUrl(ch, null, true))
        assertEquals(200, live.first)
        assertTrue(live.second.startsWith("#EXTM3U"))
        val now = System.currentTimeMillis()
        val past = eon.getEpg(101, now - 3_600_000L, now - 3_600_000L + 1).single()
        val catchup = fetch(eon.buildStreamUrl(ch, past.startSec, false))
        assertEquals(200, catchup.first)
        assertTrue(catchup.second.startsWith("#EXTM3U") && "#EXT-X-ENDLIST" in catchup.second)
        assertEquals(403, fetch(eon.buildStreamUrl(eon.findChannel(104)!!, past.startSec, false)).first)
    }

    @Test fun refusedAccessTokenIsRenewed() = runBlocking {
        Stand.use("1")
        Stand.signIn()
        val before = EonStore(Stand.app).accessToken
        Thread.sleep(1_300)
        val now = System.currentTimeMillis()
        assertTrue(eon.getEpg(102, now, now + 1).isNotEmpty())
        assertNotEquals(before, EonStore(Stand.app).accessToken)
    }

    @Test fun logoutKeepsOnlyTheIdentitySettings() {
        Stand.signIn()
        eon.apiUserAgentOverride = "ApiUA/1"
        eon.streamUserAgentOverride = "StreamUA/1"
        eon.updateUrlOverride = "http://127.0.0.1:1/v.json"
        eon.autoUpdate = false
        eon.layoutMode = 1
        eon.logout()
        assertFalse(eon.hasSession())
        assertTrue(eon.channels.isEmpty() && eon.categories.isEmpty())
        assertEquals("", eon.currentUsername())
        assertEquals(0, eon.layoutMode)
        assertEquals("ApiUA/1", eon.userAgent())
        assertEquals("StreamUA/1", eon.streamUserAgent())
        assertEquals("http://127.0.0.1:1/v.json", eon.updateManifestUrl())
        assertFalse(eon.autoUpdate)
        assertThrows(EonAuthException::class.java) { runBlocking { eon.ensureInitialized() } }
    }
}
