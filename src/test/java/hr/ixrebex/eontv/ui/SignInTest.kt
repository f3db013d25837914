/*
 * Tests LoginActivity against the server chosen by Stand.use. Valid credentials lead to the home
 * that matches eon.layoutMode, and an empty field is refused before any request. A stored session
 * skips the form. A session the server no longer knows sends the home back to a prefilled form
 * with an error.
 */
package hr.ixrebex.eontv.ui

import android.view.View
import hr.ixrebex.eontv.Stand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import hr.ixrebex.eontv.R
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SignInTest {
    @Before fun stand() { Stand.use() }

    /**
     * Fills the form and clicks sign-in without running the looper, so callers see the state right
     * after the click.
     */
    private fun signIn(user: String, password: String): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.username).setText(user)
        a.findViewById<EditText>(R.id.password).setText(password)
        a.findViewById<Button>(R.id.signIn).performClick()
        return a
    }

    @Test fun signInOpensTheCardHome() {
        val a = signIn("demo", "demo123")
        // Sign-in completes asynchronously; the activity finishes once the home is started.
        Stand.until { a.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun otherLayoutsOpenTheClassicHome() {
        // With layoutMode 2, the classic home is chosen instead of MainActivity.
        Stand.app.eon.layoutMode = 2
        val a = signIn("demo", "demo123")
        Stand.until { a.isFinishing }
        assertEquals(ClassicActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun anEmptyFieldIsRefusedWithoutARequest() {
        // Checked before the looper runs: a request would show progress and hide the error.
        val a = signIn("demo", "")
        val error = a.findViewById<TextView>(R.id.error)
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(error.text.isNotEmpty())
        assertFalse(a.isFinishing || Stand.app.eon.hasSession())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun aStoredSessionSkipsTheForm() {
        runBlocking { Stand.app.eon.login("demo", "demo123") }
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // No looper run is needed here: setup alone finishes the activity when a session is
        // stored.
        assertTrue(a.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun aDeadSessionReturnsToTheFilledForm() {
        runBlocking { Stand.app.eon.login("demo", "demo123") }
        // Another stand-in instance knows none of this session's tokens.
        Stand.use("1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home finds the session rejected, finishes, and starts LoginActivity with an error
        // extra.
        Stand.until { home.isFinishing }
        val back = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        // The returned intent is replayed into a new LoginActivity, which fills in the user name
        // and shows the error text it carries.
        val a = Robolectric.buildActivity(LoginActivity::class.java, back).setup().get()
        assertEquals("demo", a.findViewById<EditText>(R.id.username).text.toString())
        val error = a.findViewById<TextView>(R.id.error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(back.getStringExtra("error"), error.text.toString())
        assertTrue(error.text.isNotEmpty() && !Stand.app.eon.hasSession())
    }
}
