/*
 * Tests SettingsActivity row by row, finding each row by its label text and reading its value
 * text. Switch rows cycle on each click and persist into eon. Dialog rows are answered through the
 * latest AlertDialog. Leaving with BACK either just finishes or, after a layout change, restarts
 * the home. The account rows and logout need a signed-in session.
 */
package hr.ixrebex.eontv.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SettingsTest {
    private val eon get() = Stand.app.eon

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Throws NoSuchElementException if no row carries that exact label; rows without a
     * settingLabel view are passed over.
     */
    private fun row(a: SettingsActivity, label: String): View {
        val rows = a.findViewById<LinearLayout>(R.id.settingsContainer)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.settingLabel)?.text == label }
    }

    private fun value(a: SettingsActivity, label: String) =
        row(a, label).findViewById<TextView>(R.id.settingValue).text.toString()

    /** Clicks the row and returns the values it showed after each click. */
    private fun clicks(a: SettingsActivity, label: String, n: Int) =
        (1..n).map { row(a, label).performClick(); value(a, label) }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types into the latest dialog's field, if it has one, and presses its [button]. */
    private fun answer(button: Int, text: String? = null) {
        text?.let { find(dialog().window!!.decorView, EditText::class.java)!!.setText(it) }
        dialog().getButton(button).performClick()
        // Idling the main looper runs whatever the button's handler posted before the test reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches the view tree depth-first for the first view of class c, or returns null.
     */
    private fun <T : View> find(v: View, c: Class<T>): T? = if (c.isInstance(v)) c.cast(v) else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    private fun back(a: SettingsActivity) {
        // Both DOWN and UP are sent, so BACK is handled whether the activity acts on the press or
        // the release.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test fun switchRowsCycleShowAndKeepTheirValues() {
        val a = open()
        // The layout has three values, so three clicks end where it began.
        assertEquals(listOf("Klasični (svijetli)", "Klasični (tamni)", "Kartice (tamni)"), clicks(a, "Izgled sučelja", 3))
        assertEquals(listOf("2 s", "5 s", "Odmah"), clicks(a, "Odgoda pregleda", 3))
        assertEquals(listOf("Isključeno"), clicks(a, "Automatski pregled kanala", 1))
        assertEquals(listOf("Uključeno"), clicks(a, "Nastavi na zadnjem kanalu", 1))
        assertEquals(listOf("Isključeno"), clicks(a, "Automatska provjera", 1))
        // The layout went round to where it was: leaving restarts nothing.
        back(a)
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)

        val again = open()
        assertEquals(listOf("Kartice (tamni)", "Odmah", "Isključeno", "Uključeno", "Isključeno"),
            listOf("Izgled sučelja", "Odgoda pregleda", "Automatski pregled kanala", "Nastavi na zadnjem kanalu",
                "Automatska provjera").map { value(again, it) })
        // The last delay value shown is stored as 0 ms.
        assertEquals(0L, eon.previewDelayMs)
        assertFalse(eon.previewEnabled)
        assertTrue(eon.startOnLastChannel)
        assertFalse(eon.autoUpdate)
    }

    @Test fun userAgentAndUpdateAddressAreChosenInDialogs() {
        val a = open()
        row(a, "User-Agent (stream)").performClick()
        val items = dialog().listView
        // The second-to-last item is a preset. Choosing it stores a full agent string, while the
        // row shows a short form.
        assertEquals("○  Firefox · Windows", items.adapter.getItem(items.adapter.count - 2))
        shadowOf(items).performItemClick(items.adapter.count - 2)
        assertTrue(eon.streamUserAgent().contains("Firefox/133.0"))
        assertEquals("Firefox/133 · Windows", value(a, "User-Agent (stream)"))

        row(a, "User-Agent (stream)").performClick()
        // The last item opens a text field for a custom agent, which is stored and shown as typed.
        shadowOf(dialog().listView).performItemClick(dialog().listView.adapter.count - 1)
        answer(DialogInterface.BUTTON_POSITIVE, "TestAgent/1")
        assertEquals("TestAgent/1", eon.streamUserAgent())
        assertEquals("TestAgent/1", value(a, "User-Agent (stream)"))

        row(a, "Adresa poslužitelja").performClick()
        // The whole URL is stored, while the row shows only its host.
        answer(DialogInterface.BUTTON_POSITIVE, "http://updates.test/version.json")
        assertEquals("http://updates.test/version.json", eon.updateManifestUrl())
        assertEquals("updates.test", value(a, "Adresa poslužitelja"))
        // A fresh activity shows the same values, so they were persisted.
        assertEquals(listOf("TestAgent/1", "updates.test"),
            open().let { listOf(value(it, "User-Agent (stream)"), value(it, "Adresa poslužitelja")) })
    }

    @Test fun leavingAfterALayoutChangeRestartsHomeInTheNewLayout() {
        val a = open()
        // One click moves the layout off its first value to a classic one, so BACK restarts
        // ClassicActivity as a new task with the old one cleared.
        row(a, "Izgled sučelja").performClick()
        back(a)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ClassicActivity::class.java.name, i.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only these two flags are compared; others may be set too.
        assertEquals(flags, i.flags and flags)
        assertTrue(a.isFinishing)
    }

    @Test fun accountFactsAndLogoutAfterConfirmation() {
        Stand.use(); Stand.signIn()
        val a = open()
        // The account values come from the signed-in session; the device ID is checked against
        // eon.accountDevice and must not be empty.
        assertEquals(listOf("demo", "100200300", eon.accountDevice, "EON Demo"),
            listOf("Korisnik", "Pretplatnički broj", "ID uređaja", "Davatelj usluge").map { value(a, it) })
        assertTrue(eon.accountDevice.isNotEmpty())
        row(a, "Odjava").performClick()
        // Clicking the logout row only asks. The session ends on the dialog's positive button,
        // which then starts LoginActivity.
        assertTrue(eon.hasSession())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertFalse(eon.hasSession())
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }
}
