/*
 * Picks the start screen: MainActivity when the client's layoutMode is 0, otherwise
 * ClassicActivity, after first moving touch devices that are not TVs from mode 0 to mode 2.
 */
package hr.ixrebex.eontv.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration

import hr.ixrebex.eontv.eon.EonClient

/**
 * Odabire početnu aktivnost prema načinu prikaza.
 */
object Home {
    fun intent(context: Context, eon: EonClient): Intent {
        // Television mode is read from the masked type bits of uiMode.
        val isTv = (context.resources.configuration.uiMode and
            Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        val isMobile = !isTv &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)

        // Mobilni uređaji s načinom 0 prebacuju se na način 2.
        if (isMobile && eon.layoutMode == 0) {
            // Written to the client, so later calls also see mode 2.
            eon.layoutMode = 2
        }

        return if (eon.layoutMode == 0) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(context, ClassicActivity::class.java)
        }
    }
}
