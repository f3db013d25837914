/*
 * Builds the settings screen as a vertical list of inflated rows in one container, reading and
 * writing every setting through the shared EonClient held by the application. Each clickable row
 * gets a callback that receives the row's value TextView; the callback updates the client and then
 * rewrites that text from the client's current state. User-agent and update-address rows open
 * dialogs whose callbacks pass back an override string, where an empty string means going back to
 * the default. The layout mode is captured when the screen opens and compared on back press to
 * decide whether the home screen is restarted.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import hr.ixrebex.eontv.BuildConfig
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonClient
import java.net.URI

class SettingsActivity : AppCompatActivity() {

    /**
     * Resolved from the application on every access, so all rows and dialogs share the same client
     * instance.
     */
    val eon: EonClient get() = (application as EonApp).eon
    private lateinit var container: LinearLayout
    /**
     * Snapshot of the layout mode at creation, compared against the live value when leaving the
     * screen.
     */
    private var initialLayout = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        container = findViewById(R.id.settingsContainer)
        // Taken before build(), because the layout row changes eon.layoutMode in place and the
        // original value would otherwise be lost.
        initialLayout = eon.layoutMode
        build()
        // Ako je izgled promijenjen, početni zaslon se pokreće iznova u novom izgledu.
        onBackPressedDispatcher.addCallback(this) {
            // The home screen is restarted only when the mode actually changed. NEW_TASK with
            // CLEAR_TASK removes the existing task's activities, so no home screen built with the
            // old layout stays on the back stack.
            if (eon.layoutMode != initialLayout) {
                startActivity(Home.intent(this@SettingsActivity, eon)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            finish()
        }
    }

    private fun build() {
        // Emptying the container first means a repeated call rebuilds the list instead of
        // appending duplicate rows.
        container.removeAllViews()
        header("IZGLED")
        // Cycles the mode 0 → 1 → 2 → 0, for example 2 becomes (2 + 1) % 3 = 0. The returned value
        // view is kept so that focus can be placed on this row at the end of build().
        val layoutRow = row("Izgled sučelja", layoutName()) { v ->
            eon.layoutMode = (eon.layoutMode + 1) % 3
            v.text = layoutName()
        }
        row("Automatski pregled kanala", onOff(eon.previewEnabled)) { v ->
            eon.previewEnabled = !eon.previewEnabled
            v.text = onOff(eon.previewEnabled)
        }
        // Steps through the fixed delays in nextDelay order, 700 → 2000 → 5000 → 0 → 700 ms.
        row("Odgoda pregleda", delayName()) { v ->
            eon.previewDelayMs = nextDelay(eon.previewDelayMs)
            v.text = delayName()
        }
        row("Nastavi na zadnjem kanalu", onOff(eon.startOnLastChannel)) { v ->
            eon.startOnLastChannel = !eon.startOnLastChannel
            v.text = onOff(eon.startOnLastChannel)
        }

        header("DALJINSKI UPRAVLJAČ")
        row("Mapiranje tipki", "›") { startActivity(Intent(this, RemoteMapActivity::class.java)) }

        header("DIJAGNOSTIKA")
        row("Dnevnik (zapisi grešaka)", "›") { startActivity(Intent(this, LogActivity::class.java)) }

        // After a pick, the label is recomputed from streamUserAgent() rather than from the picked
        // string, so it shows whatever the client resolves, including the default when the
        // override is cleared.
        row("User-Agent (stream)", uaShort(eon.streamUserAgent())) { v ->
            chooseUa("User-Agent za stream", eon.streamUserAgentOverride, eon.defaultStreamUserAgent) { picked ->
                eon.streamUserAgentOverride = picked
                v.text = uaShort(eon.streamUserAgent())
            }
        }
        row("User-Agent (API / prijava)", uaShort(eon.userAgent())) { v ->
            chooseUa("User-Agent za API", eon.apiUserAgentOverride, eon.defaultApiUserAgent) { picked ->
                eon.apiUserAgentOverride = picked
                v.text = uaShort(eon.userAgent())
            }
        }

        header("AŽURIRANJA")
        info("Verzija", "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
        row("Provjeri ažuriranja", "›") {
            UpdateManager.check(this, false)
        }
        row("Automatska provjera", onOff(eon.autoUpdate)) { v ->
            eon.autoUpdate = !eon.autoUpdate
            v.text = onOff(eon.autoUpdate)
        }
        // The editor is prefilled with the override, or with the default address when no override
        // is set; saving an empty field stores "", the same as the reset button.
        row("Adresa poslužitelja", urlShort(eon.updateManifestUrl())) { v ->
            promptText("Adresa za ažuriranja (version.json)", eon.updateUrlOverride.ifEmpty { eon.defaultUpdateUrl }, eon.defaultUpdateUrl) { picked ->
                eon.updateUrlOverride = picked
                v.text = urlShort(eon.updateManifestUrl())
            }
        }

        header("RAČUN")
        info("Korisnik", eon.accountUser.ifEmpty { "—" })
        info("Pretplatnički broj", eon.accountSubscriber.ifEmpty { "—" })
        info("ID uređaja", eon.accountDevice.ifEmpty { "—" })
        info("Davatelj usluge", eon.accountProvider.ifEmpty { "—" })
        // An empty value leaves the value column blank for this action row.
        row("Odjava", "") { confirmLogout() }

        // Posted so that it runs after the rows are attached and laid out. It requests focus on
        // the parent of the layout value view, so initial focus lands on the first settings row.
        layoutRow.post {
            (layoutRow.parent as? View)?.requestFocus()
        }
    }

    private fun header(text: String) {
        val tv = layoutInflater.inflate(R.layout.item_setting_header, container, false) as TextView
        tv.text = text
        container.addView(tv)
    }

    /**
     * Returns the value TextView so the click callback can update the displayed value without
     * searching the row again.
     */
    private fun row(label: String, value: String, onClick: (TextView) -> Unit): TextView {
        val v = layoutInflater.inflate(R.layout.item_setting_row, container, false)
        v.findViewById<TextView>(R.id.settingLabel).text = label
        val valV = v.findViewById<TextView>(R.id.settingValue)
        valV.text = value
        // The whole row is the click target; the callback receives the value view, not the clicked
        // row.
        v.setOnClickListener { onClick(valV) }
        container.addView(v)
        return valV
    }

    /**
     * Reuses the row layout for read-only values. The row is made non-focusable, gets no
     * background and has no click listener, so it cannot be selected.
     */
    private fun info(label: String, value: String) {
        val v = layoutInflater.inflate(R.layout.item_setting_row, container, false)
        v.findViewById<TextView>(R.id.settingLabel).text = label
        v.findViewById<TextView>(R.id.settingValue).text = value
        v.isFocusable = false
        v.background = null
        container.addView(v)
    }

    /**
     * Any mode other than 1 or 2, including 0, shows the card layout label.
     */
    private fun layoutName(): String = when (eon.layoutMode) {
        1 -> "Klasični (svijetli)"
        2 -> "Klasični (tamni)"
        else -> "Kartice (tamni)"
    }
    private fun onOff(b: Boolean) = if (b) "Uključeno" else "Isključeno"
    /**
     * An unrecognised stored delay is shown as "0,7 s", which matches nextDelay, where any unknown
     * value moves to 700 ms.
     */
    private fun delayName(): String = when (eon.previewDelayMs) {
        0L -> "Odmah"
        700L -> "0,7 s"
        2000L -> "2 s"
        5000L -> "5 s"
        else -> "0,7 s"
    }
    private fun nextDelay(cur: Long): Long = when (cur) {
        700L -> 2000L
        2000L -> 5000L
        5000L -> 0L
        else -> 700L
    }

    /**
     * Előre beállított user-agentek (név → érték) a választó dialógushoz.
     */
    private val uaPresets: LinkedHashMap<String, String> = linkedMapOf(
        "Chrome · Windows" to
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36",
        "Chrome · Android TV" to
            "Mozilla/5.0 (Linux; Android 11; SHIELD Android TV Build/RQ1A.210105.003; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/114.0.5735.196 Mobile Safari/537.36",
        "Chrome · macOS" to
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36",
        "Edge · Windows" to
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36 Edg/131.0.0.0",
        "Firefox · Windows" to
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:133.0) Gecko/20100101 Firefox/133.0"
    )

    /**
     * Választó dialógus: alapértelmezett, az előre beállított opciók (az
     * alapértelmezettel egyező nélkül) és egyéni érték. A kijelölt opció egy jelölővel látszik.
     */
    private fun chooseUa(title: String, currentOverride: String, defaultUa: String, onSet: (String) -> Unit) {
        // Parallel lists: the index the dialog reports for a tapped label selects the action at
        // the same position.
        val labels = mutableListOf<String>()
        val actions = mutableListOf<String>()   // "" = alapértelmezett törlés, "@custom" = egyéni

        // The first entry's action is "", which clears the override; it is marked when no override
        // is set.
        labels.add(mark(currentOverride.isEmpty()) + "Zadano (${uaShort(defaultUa)})")
        actions.add("")
        for ((name, ua) in uaPresets) {
            // A preset equal to the default is skipped so the default is not offered twice.
            if (ua == defaultUa) continue
            labels.add(mark(currentOverride == ua) + name)
            actions.add(ua)
        }
        // Marked only for a non-empty override that matches neither a preset nor the default.
        val isCustom = currentOverride.isNotEmpty() && uaPresets.values.none { it == currentOverride } && currentOverride != defaultUa
        labels.add(mark(isCustom) + "Prilagođeno…")
        actions.add("@custom")

        // For "@custom", the editor is prefilled with the current override, or with the default
        // when there is no override, so the user edits a full string.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(labels.toTypedArray()) { _, i ->
                when (val a = actions[i]) {
                    "@custom" -> promptCustomUa(title, if (currentOverride.isEmpty()) defaultUa else currentOverride, onSet)
                    else -> onSet(a)
                }
            }
            .setNegativeButton("Odustani", null)
            .show()
    }

    /** Egyéni user-agent szabad szerkesztése (teljes sztringgel). */
    private fun promptCustomUa(title: String, prefill: String, onSet: (String) -> Unit) {
        // Multi-line, because full user-agent strings are long; saving trims the text, so a blank
        // field yields "", the same as "Vrati zadano".
        val et = EditText(this)
        et.setText(prefill); et.setSelection(et.text.length); et.isSingleLine = false
        et.setPadding(dp(16), dp(12), dp(16), dp(12))
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("Zalijepi cijeli User-Agent preglednika.")
            .setView(et)
            .setPositiveButton("Spremi") { _, _ -> onSet(et.text.toString().trim()) }
            .setNeutralButton("Vrati zadano") { _, _ -> onSet("") }
            .setNegativeButton("Odustani", null)
            .show()
    }

    /**
     * Egysoros szöveges mező dialógussal; a visszaállítás gomb üres értéket ad át.
     */
    private fun promptText(title: String, prefill: String, default: String, onSet: (String) -> Unit) {
        // Single-line counterpart of promptCustomUa, with the same Save, reset and cancel
        // behaviour; the default parameter is not used inside.
        val et = EditText(this)
        et.setText(prefill); et.setSelection(et.text.length); et.isSingleLine = true
        et.setPadding(dp(16), dp(12), dp(16), dp(12))
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(et)
            .setPositiveButton("Spremi") { _, _ -> onSet(et.text.toString().trim()) }
            .setNeutralButton("Vrati zadano") { _, _ -> onSet("") }
            .setNegativeButton("Odustani", null)
            .show()
    }

    /** A cím rövid megjelenítése: a host, ennek hiányában az első 28 karakter. */
    fun urlShort(url: String): String =
        try { URI(url).host ?: url.take(28) } catch (e: Exception) { url.take(28) }

    /**
     * Filled or hollow circle prefix that shows which option is currently active.
     */
    private fun mark(on: Boolean) = if (on) "●  " else "○  "

    /**
     * Converts dp to pixels and truncates, for example 16 dp at density 1.5 gives 24 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /** A user-agent sztring rövid megjelenítése: "Chrome · Android TV" stb. */
    fun uaShort(ua: String): String {
        // find returns the leftmost match in the string, not the first alternative listed, so when
        // several browser tokens are present the earliest one wins. The version is cut at the
        // first non-digit, so a token with version 133.0 becomes name/133. Without a match, the
        // first 16 characters are used.
        val browser = Regex("(Firefox|Edg|Chrome|Safari)/[0-9]+").find(ua)?.value ?: ua.take(16)
        // Order matters: a TV marker is checked before "Android", and "Android" before "Linux", so
        // a string containing both "Android" and "Linux" is reported as Android.
        val os = when {
            "Android TV" in ua || "SHIELD" in ua -> "Android TV"
            "Windows" in ua -> "Windows"
            "Android" in ua -> "Android"
            "Mac OS" in ua -> "macOS"
            "Linux" in ua -> "Linux"
            else -> ""
        }
        // When no known system is found, only the browser part is shown, without the separator.
        return if (os.isEmpty()) browser else "$browser · $os"
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setTitle("Odjava")
            .setMessage("Odjavom se ovaj uređaj odjavljuje s EON računa. Zbog ograničenja broja uređaja možda se nećete moći odmah ponovno prijaviti. Nastaviti?")
            .setNegativeButton("Odustani", null)
            .setPositiveButton("Odjava") { _, _ ->
                eon.logout()
                // The task is cleared so the back button cannot return to screens that belonged to
                // the logged-out session.
                startActivity(Intent(this, LoginActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
            .show()
    }
}
