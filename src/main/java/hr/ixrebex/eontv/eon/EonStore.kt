/*
 * Typed properties over the private SharedPreferences file "eon". Every string property reads as
 * empty when unset, and every setter saves through apply. Catchup positions and key bindings are
 * stored under prefixed dynamic keys, so any number of them can share the file. clear wipes the
 * whole file and then restores only the user-agent, update URL and auto-update settings.
 */
package hr.ixrebex.eontv.eon

import android.content.Context
import android.content.SharedPreferences

/**
 * Perzistentno spremište (SharedPreferences): prijavni podaci, tokeni,
 * device blok i postavke izgleda.
 */
class EonStore(context: Context) {
    private val prefs = context.getSharedPreferences("eon", Context.MODE_PRIVATE)

    /**
     * A missing key and a stored null both become "", so callers cannot tell unset from empty.
     */
    private fun get(k: String): String = prefs.getString(k, "") ?: ""

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a following
     * get already sees the new value.
     */
    private fun set(k: String, v: String) = prefs.edit().putString(k, v).apply()

    // Prijava / tokeni
    var username: String
        get() = get("username")
        set(v) = set("username", v)
    var password: String
        get() = get("password")
        set(v) = set("password", v)
    var genericToken: String
        get() = get("genericToken")
        set(v) = set("genericToken", v)
    var accessToken: String
        get() = get("accessToken")
        set(v) = set("accessToken", v)
    var refreshToken: String
        get() = get("refreshToken")
        set(v) = set("refreshToken", v)

    // Stream
    var streamKey: String
        get() = get("streamKey")
        set(v) = set("streamKey", v)
    var streamUser: String
        get() = get("streamUser")
        set(v) = set("streamUser", v)

    // Device blok
    var deviceId: String
        get() = get("deviceId")
        set(v) = set("deviceId", v)
    var deviceNumber: String
        get() = get("deviceNumber")
        set(v) = set("deviceNumber", v)
    var deviceSerial: String
        get() = get("deviceSerial")
        set(v) = set("deviceSerial", v)
    var subscriberId: String
        get() = get("subscriberId")
        set(v) = set("subscriberId", v)
    var serviceProvider: String
        get() = get("serviceProvider")
        set(v) = set("serviceProvider", v)

    // Identitet klijenta (User-Agent-i)
    var streamUserAgent: String
        get() = get("streamUserAgent")
        set(v) = set("streamUserAgent", v)
    var apiUserAgent: String
        get() = get("apiUserAgent")
        set(v) = set("apiUserAgent", v)

    /**
     * This value survives clear when it is non-empty.
     */
    var updateUrl: String
        get() = get("updateUrl")
        set(v) = set("updateUrl", v)

    // Auto-update (default ON).
    var autoUpdate: Boolean
        get() = prefs.getBoolean("autoUpdate", true)
        set(v) = prefs.edit().putBoolean("autoUpdate", v).apply()

    /** Način rasporeda prikaza (0 = zadani). */
    var layoutMode: Int
        get() = prefs.getInt("layoutMode", 0)
        set(v) = prefs.edit().putInt("layoutMode", v).apply()

    /** Preview okvir pri skrolanju listom kanala. */
    var previewEnabled: Boolean
        get() = prefs.getBoolean("previewEnabled", true)
        set(v) = prefs.edit().putBoolean("previewEnabled", v).apply()

    /** Debounce preview-a (ms). */
    var previewDelayMs: Long
        get() = prefs.getLong("previewDelayMs", 700L)
        set(v) = prefs.edit().putLong("previewDelayMs", v).apply()

    /** Pri pokretanju vrati se na zadnji gledani kanal. */
    var startOnLastChannel: Boolean
        get() = prefs.getBoolean("startOnLastChannel", false)
        set(v) = prefs.edit().putBoolean("startOnLastChannel", v).apply()

    /**
     * Reads 0 when no channel was saved yet or after clear.
     */
    var lastChannelId: Int
        get() = prefs.getInt("lastChannelId", 0)
        set(v) = prefs.edit().putInt("lastChannelId", v).apply()

    /** Spremljena catchup pozicija po ključu, za resume. */
    fun catchupPos(key: String): Long = prefs.getLong("cpos_$key", 0L)

    /**
     * A key "42" is stored as "cpos_42"; catchupPos returns 0 until a position is saved.
     */
    fun setCatchupPos(key: String, pos: Long) = prefs.edit().putLong("cpos_$key", pos).apply()

    /**
     * Removing the entry makes later catchupPos reads return 0 again.
     */
    fun clearCatchupPos(key: String) = prefs.edit().remove("cpos_$key").apply()

    /** Korisnikova keymap: actionId -> KeyEvent.KEYCODE_* (0 = nema). */
    fun keyFor(actionId: String): Int = prefs.getInt("key_$actionId", 0)

    /**
     * Stored as "key_" plus the action id; saving 0 reads the same as having no binding.
     */
    fun setKey(actionId: String, keyCode: Int) = prefs.edit().putInt("key_$actionId", keyCode).apply()

    /**
     * All removals go through one editor and a single apply.
     */
    fun clearKeys(actionIds: List<String>) {
        val e = prefs.edit()
        for (a in actionIds) e.remove("key_$a")
        e.apply()
    }

    /**
     * Odjava: briše prijavne podatke/tokene/device blok, ali vraća po strani
     * korisničke postavke identiteta (User-Agent-i, update URL, auto-update).
     */
    fun clear() {
        // These values are captured before the wipe below erases them.
        val sua = streamUserAgent
        val aua = apiUserAgent
        val upd = updateUrl
        // Checking contains keeps the key absent when it was never set, so the read still falls
        // back to the true default.
        val hadAuto = prefs.contains("autoUpdate")
        val auto = autoUpdate
        // The in-memory clear happens at once, so the puts below are not lost to it.
        prefs.edit().clear().apply()
        // Empty values are not written back, leaving those keys absent; their reads still give "".
        if (sua.isNotEmpty()) streamUserAgent = sua
        if (aua.isNotEmpty()) apiUserAgent = aua
        if (upd.isNotEmpty()) updateUrl = upd
        if (hadAuto) autoUpdate = auto
    }
}
