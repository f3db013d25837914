/*
 * Application subclass that builds one EonClient on first access and initialises EonLog at
 * startup.
 */
package hr.ixrebex.eontv

import android.app.Application
import hr.ixrebex.eontv.eon.EonClient
import hr.ixrebex.eontv.eon.EonLog

class EonApp : Application() {

    val eon: EonClient by lazy { EonClient(this) }

    override fun onCreate() {
        super.onCreate()
        EonLog.init(this)
    }
}
