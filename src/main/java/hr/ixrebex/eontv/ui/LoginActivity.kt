package hr.ixrebex.eontv.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.databinding.ActivityLoginBinding
import hr.ixrebex.eontv.eon.EonClient
import hr.ixrebex.eontv.eon.EonLog
import kotlinx.coroutines.launch

/**
 * The app's start: with a stored session it goes straight to the home screen, otherwise it asks
 * for user name and password. The home screens come back here with the extras "user" and "error"
 * when the session dies.
 */
class LoginActivity : AppCompatActivity() {

    private val eon: EonClient get() = (application as EonApp).eon
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (eon.hasSession()) { openHome(); return }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.username.setText(intent.getStringExtra("user") ?: "")
        showError(intent.getStringExtra("error"))
        binding.signIn.setOnClickListener { signIn() }
        // With the user name prefilled, the password is what is left to type.
        (if (binding.username.text.isEmpty()) binding.username else binding.password).requestFocus()
    }

    private fun signIn() {
        val user = binding.username.text.toString().trim()
        val pass = binding.password.text.toString()
        if (user.isEmpty() || pass.isEmpty()) {
            showError("Upišite korisničko ime i lozinku")
            return
        }
        setBusy(true)
        lifecycleScope.launch {
            try {
                eon.login(user, pass)
                openHome()
            } catch (e: Exception) {
                EonLog.e("Login", "sign-in failed for $user", e)
                setBusy(false)
                showError(e.message ?: "Prijava nije uspjela")
            }
        }
    }

    private fun openHome() {
        startActivity(Home.intent(this, eon))
        finish()
    }

    private fun setBusy(busy: Boolean) {
        binding.progress.visibility = if (busy) View.VISIBLE else View.GONE
        binding.signIn.isEnabled = !busy
        if (busy) showError(null)
    }

    private fun showError(msg: String?) {
        binding.error.text = msg ?: ""
        binding.error.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
