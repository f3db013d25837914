/*
 * Tests UpdateManager through SettingsActivity and the classic home. A newer version is offered in
 * a dialog, downloaded to the cache and handed to the package installer through a content URI,
 * while the same version only shows a toast. The automatic check runs only while eon.autoUpdate is
 * on, and only once per run.
 */
package hr.ixrebex.eontv.ui

import android.content.DialogInterface
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.Stand
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class UpdateManagerTest {

    /** Starts Settings and clicks its "Provjeri ažuriranja" row, as a user checks by hand. */
    private fun checkFromSettings(): SettingsActivity {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val rows = a.findViewById<LinearLayout>(R.id.settingsContainer)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.settingLabel)?.text == "Provjeri ažuriranja" }.performClick()
        return a
    }

    @Test fun newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        val base = Stand.use()
        // Points the manifest at the server address that Stand.use returned.
        Stand.app.eon.updateUrlOverride = "$base/update/version.json"
        val a = checkFromSettings()
        Stand.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The download runs after the positive click, and the installer intent is started once it
        // completes.
        Stand.until { shadowOf(a).peekNextStartedActivity() != null }
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        // The APK is shared through the app's FileProvider authority with the installer's MIME
        // type.
        assertEquals("content://hr.ixrebex.eontv.fileprovider", "${i.data!!.scheme}://${i.data!!.authority}")
        // file_paths maps the URI's "updates" to the cache's updates/ folder.
        assertEquals("placeholder APK of EonStubServer\n", File(a.cacheDir, i.data!!.path!!).readText())
    }

    @Test fun sameVersionSaysSo() {
        Stand.use("60", "44")
        checkFromSettings()
        // No dialog appears: the only sign of the check is a toast, which is awaited before it is
        // read.
        Stand.until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Imate najnoviju verziju (4.4)", ShadowToast.getTextOfLatestToast())
    }

    @Test fun autoCheckAsksOnlyWhileOnAndOncePerRun() {
        // Each test is a new run of the app, whatever an earlier test's home screen checked.
        UpdateManager::class.java.getDeclaredField("autoChecked").apply { isAccessible = true }.setBoolean(null, false)
        Stand.use(); Stand.signIn()
        val eon = Stand.app.eon
        // A bare loopback socket acts as the manifest server and shows whether a request arrives;
        // soTimeout of 1500 ms makes accept throw when none does.
        ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 1500
            eon.updateUrlOverride = "http://127.0.0.1:${server.localPort}/update/version.json"
            eon.autoUpdate = false
            // With autoUpdate off, opening the home sends nothing within 1.5 s.
            Robolectric.buildActivity(ClassicActivity::class.java).setup()
            assertThrows(SocketTimeoutException::class.java) { server.accept() }
            eon.autoUpdate = true
            val home = Robolectric.buildActivity(ClassicActivity::class.java).setup().get()
            // The request arrives; a plain refusal ends it (a dropped connection would be retried).
            server.accept().use { it.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".toByteArray()) }
            // A second check in the same run sends no request, as the following accept times out.
            UpdateManager.autoCheckOnce(home)
            assertThrows(SocketTimeoutException::class.java) { server.accept() }
        }
    }
}
