package hr.ixrebex.eontv.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import hr.ixrebex.eontv.databinding.ActivityLogBinding
import hr.ixrebex.eontv.eon.EonLog

/** Shows the EonLog ring, newest lines at the bottom. */
class LogActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.logRefresh.setOnClickListener { reload() }
        binding.logCopy.setOnClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("EON log", binding.logText.text))
            Toast.makeText(this, "Dnevnik kopiran", Toast.LENGTH_SHORT).show()
        }
        binding.logClear.setOnClickListener { EonLog.clear(); reload() }
        reload()
        binding.logRefresh.requestFocus()
    }

    private fun reload() {
        binding.logText.text = EonLog.text()
        // Posted so the scroll runs after the new text is laid out.
        binding.logScroll.post { binding.logScroll.fullScroll(View.FOCUS_DOWN) }
    }
}
