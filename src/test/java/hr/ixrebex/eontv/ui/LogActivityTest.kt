/*
 * Checks the log screen against EonLog: a line written with EonLog.i appears at the end of the
 * shown text, the copy button puts exactly EonLog.text() on the clipboard, and the clear button
 * leaves one line that records the clearing.
 */
package hr.ixrebex.eontv.ui

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class LogActivityTest {
    @Test fun logScreenShowsCopiesAndClearsTheLog() {
        EonLog.i("Test", "marker line")
        val a = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        val text = a.findViewById<TextView>(R.id.logText)
        // Only the last line is matched by its content; the rest is compared with EonLog.text() as
        // a whole.
        assertEquals(EonLog.text(), text.text.toString())
        assertTrue(text.text.endsWith("I/Test: marker line"))
        a.findViewById<TextView>(R.id.logCopy).performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(EonLog.text(), clip.getItemAt(0).text.toString())
        a.findViewById<TextView>(R.id.logClear).performClick()
        val lines = text.text.lines()
        assertEquals(1, lines.size)
        assertTrue(lines[0].endsWith("I/Log: log cleared"))
        assertEquals(EonLog.text(), text.text.toString())
    }
}
