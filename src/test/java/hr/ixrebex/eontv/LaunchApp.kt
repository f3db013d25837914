package hr.ixrebex.eontv

import android.graphics.Bitmap
import android.graphics.Canvas
import hr.ixrebex.eontv.ui.LoginActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program: the stand-in on loopback, then the launcher activity with the client
 * pointed at it. Writes target/start.png and prints the screen's texts. Not part of the test run:
 * `mvn -B test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        println("stand-in at " + Stand.use())
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Stand.until { true }
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
        Stand.texts(root).forEach { println("  $it") }
    }
}
