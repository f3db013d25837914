/*
 * Tests remote-key mapping at two levels. RemoteAction.forKey resolves a key code through eon, and
 * RemoteMapActivity captures keys into the store behind eon.setRemoteKey, where 0 means no user
 * key. The last two tests show a mapped key reaching the classic home and the player.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class RemoteMapTest {
    private val eon get() = Stand.app.eon
    private val blue = KeyEvent.KEYCODE_PROG_BLUE

    /**
     * Returns whether the activity consumed the key.
     */
    private fun press(a: android.app.Activity, code: Int) = a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test fun userMappingBeatsDefaultsAndTakesTheKeyFromThem() {
        assertEquals(RemoteAction.GUIDE, RemoteAction.forKey(eon, KeyEvent.KEYCODE_GUIDE))
        // The blue key has no default action until a user maps one.
        assertNull(RemoteAction.forKey(eon, blue))
        eon.setRemoteKey(RemoteAction.SEARCH.id, KeyEvent.KEYCODE_GUIDE)
        // A user mapping wins over GUIDE's own default, while SEARCH still answers to its default
        // key.
        assertEquals(RemoteAction.SEARCH, RemoteAction.forKey(eon, KeyEvent.KEYCODE_GUIDE))
        assertEquals(RemoteAction.SEARCH, RemoteAction.forKey(eon, KeyEvent.KEYCODE_SEARCH))
    }

    @Test fun mappingScreenCapturesRefusesCancelsAndResets() {
        val a = Robolectric.buildActivity(RemoteMapActivity::class.java).setup().get()
        val rows = a.findViewById<LinearLayout>(R.id.mapContainer)
        val overlay = a.findViewById<View>(R.id.captureOverlay)
        fun row(x: RemoteAction) = rows.getChildAt(RemoteAction.ALL.indexOf(x))
        // One row per action, plus a last row that resets every mapping.
        assertEquals(RemoteAction.ALL.size + 1, rows.childCount)
        assertEquals(listOf("Pretraživanje", "zadano: " + keyCodeLabel(KeyEvent.KEYCODE_SEARCH)), Stand.texts(row(RemoteAction.SEARCH)))

        row(RemoteAction.SEARCH).performClick()
        // Centre is refused but still consumed: a toast appears and the capture overlay stays up
        // for another key.
        assertTrue(press(a, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals("Ta tipka je rezervirana za navigaciju", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, overlay.visibility)
        press(a, blue)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(blue, eon.remoteKey(RemoteAction.SEARCH.id))
        assertEquals(listOf("Pretraživanje", keyCodeLabel(blue)), Stand.texts(row(RemoteAction.SEARCH)))

        row(RemoteAction.GUIDE).performClick()
        press(a, blue)
        assertEquals(blue, eon.remoteKey(RemoteAction.GUIDE.id))
        // Binding the blue key to GUIDE takes it away from SEARCH, whose stored key drops to 0.
        assertEquals(0, eon.remoteKey(RemoteAction.SEARCH.id))

        row(RemoteAction.INFO).performClick()
        // BACK cancels the capture without storing anything for INFO.
        press(a, KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(0, eon.remoteKey(RemoteAction.INFO.id))

        rows.getChildAt(RemoteAction.ALL.size).performClick()
        assertEquals(0, eon.remoteKey(RemoteAction.GUIDE.id))
        // After the reset, GUIDE shows its default key again.
        assertEquals(listOf("TV vodič", "zadano: " + keyCodeLabel(KeyEvent.KEYCODE_GUIDE)), Stand.texts(row(RemoteAction.GUIDE)))
    }

    @Test fun mappedKeyOpensSearchOnTheClassicHome() {
        Stand.use(); Stand.signIn()
        // Off, so building the home starts no update check alongside the key test.
        eon.autoUpdate = false
        eon.setRemoteKey(RemoteAction.SEARCH.id, blue)
        val a = Robolectric.buildActivity(ClassicActivity::class.java).setup().get()
        assertTrue(press(a, blue))
        assertEquals(SearchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun mappedKeyPausesThePlayer() {
        Stand.use(); Stand.signIn()
        eon.setRemoteKey(RemoteAction.PLAY_PAUSE.id, blue)
        val a = Robolectric.buildActivity(PlayerActivity::class.java,
            Intent(Stand.app, PlayerActivity::class.java).putExtra("channel_id", 101)).setup().get()
        val view = a.findViewById<PlayerView>(R.id.playerView)
        // Waits until the player exists and is playing, so the press has something to pause.
        Stand.until { view.player?.playWhenReady == true }
        assertTrue(press(a, blue))
        assertFalse(view.player!!.playWhenReady)
    }
}
