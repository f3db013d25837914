/*
 * Lets the user bind a remote-control key to each RemoteAction, with one list row per action and a
 * final row that clears all custom keys. build() fills the rows, showing the custom key or else
 * the first default. Clicking an action row calls startCapture, and dispatchKeyEvent then takes
 * the next key-down. That key is removed from any other action, stored for the target and the list
 * is rebuilt. startCapture and stopCapture keep `capturing` and the overlay's visibility in step.
 */
package hr.ixrebex.eontv.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonClient

class RemoteMapActivity : AppCompatActivity() {

    /**
     * Resolved through the application on every access rather than cached in the activity.
     */
    private val eon: EonClient get() = (application as EonApp).eon
    private lateinit var container: LinearLayout
    private lateinit var captureOverlay: TextView
    /**
     * Non-null only while waiting for a key; during that time dispatchKeyEvent consumes key-downs
     * instead of passing them on.
     */
    private var capturing: RemoteAction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_map)
        container = findViewById(R.id.mapContainer)
        captureOverlay = findViewById(R.id.captureOverlay)
        build()
    }

    private fun build() {
        // build runs again after every change, so old rows must be cleared or they would pile up
        // below the new ones.
        container.removeAllViews()
        for (a in RemoteAction.ALL) {
            row(a.label, keyLabelFor(a)) { startCapture(a) }
        }
        row("Vrati sve na zadano", "") {
            eon.clearRemoteKeys(RemoteAction.ALL.map { it.id })
            build()
            Toast.makeText(this, "Vraćeno na zadano", Toast.LENGTH_SHORT).show()
        }
        // Posted so focus is set after the new rows are attached, which puts D-pad focus back on
        // the first row after each rebuild.
        container.post { container.getChildAt(0)?.requestFocus() }
    }

    private fun keyLabelFor(a: RemoteAction): String {
        val custom = eon.remoteKey(a.id)
        // 0 means no custom mapping, the same value dispatchKeyEvent writes to free a key.
        if (custom != 0) return keyCodeLabel(custom)
        // no custom mapping: show the first default key
        val def = a.defaults.firstOrNull()
        return if (def != null) "zadano: ${keyCodeLabel(def)}" else "—"
    }

    private fun row(label: String, value: String, onClick: () -> Unit) {
        val v = layoutInflater.inflate(R.layout.item_setting_row, container, false)
        v.findViewById<TextView>(R.id.settingLabel).text = label
        v.findViewById<TextView>(R.id.settingValue).text = value
        v.setOnClickListener { onClick() }
        container.addView(v)
    }

    private fun startCapture(a: RemoteAction) {
        capturing = a
        captureOverlay.text = "Pritisnite tipku za:\n\n${a.label}\n\n(Natrag = odustani)"
        captureOverlay.visibility = View.VISIBLE
    }

    private fun stopCapture() { capturing = null; captureOverlay.visibility = View.GONE }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val target = capturing
        // Key-ups, and every event when not capturing, fall through to normal handling.
        if (target != null && event.action == KeyEvent.ACTION_DOWN) {
            val kc = event.keyCode
            if (kc == KeyEvent.KEYCODE_BACK) { stopCapture(); return true }
            // Reserved keys are refused without leaving capture mode, so the overlay stays up for
            // another press.
            if (kc in RemoteAction.RESERVED) {
                Toast.makeText(this, "Ta tipka je rezervirana za navigaciju", Toast.LENGTH_SHORT).show()
                return true
            }
            // free previous owner of this key
            for (a in RemoteAction.ALL) if (a != target && eon.remoteKey(a.id) == kc)
                eon.setRemoteKey(a.id, 0)
            eon.setRemoteKey(target.id, kc)
            stopCapture()
            build()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
