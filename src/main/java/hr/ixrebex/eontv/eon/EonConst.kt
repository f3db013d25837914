/*
 * Compile-time settings for the EON client: service endpoints, client credentials, API selector
 * and prefix, provider index, player type, and the device and browser identity sent to the
 * service. The values are constants, so changing any of them requires rebuilding the app.
 */
package hr.ixrebex.eontv.eon

/**
 * Centralizirana konfiguracija za EON klijent.
 */
object EonConst {
    const val BROKER_URL   = "https://broker.global.united.cloud/"
    const val GLOBAL_URL   = "global.united.cloud/"

    const val CLIENT_ID     = "YOUR_CLIENT_ID"
    const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"

    const val API_SELECTOR  = "be"
    const val API_PREFIX    = "web"
    const val PROVIDER_INDEX = 1

    const val CONN_BROWSER  = "BROWSER"
    const val DEVICE_NAME   = ""
    const val DEVICE_TYPE   = "web_linux_chrome"
    const val DEVICE_MODEL  = "Chrome 116"
    const val SYSTEM_SW     = "Linux"
    const val SYSTEM_VERSION = "x86_64"
    const val USER_AGENT    = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Safari/537.36"

    const val PLAYER         = "m3u8"
    const val DEVICE_PLATFORM = "web"

    /**
     * Stream requests use this separate user agent rather than USER_AGENT, so the two can be
     * changed independently.
     */
    const val STREAM_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
        "(KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"

    const val UPDATE_MANIFEST_URL = "https://update.example/version.json"
}
