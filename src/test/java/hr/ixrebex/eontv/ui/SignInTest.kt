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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SignInTest {
    @Before fun stand() { Stand.use() }

    @Test fun signInOpensTheCardHome() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.username).setText("demo")
        a.findViewById<EditText>(R.id.password).setText("demo123")
        a.findViewById<Button>(R.id.signIn).performClick()
        Stand.until { a.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
