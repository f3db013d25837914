package hr.ixrebex.eontv.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import hr.ixrebex.eontv.R

/** Card home (layout 0): hosts [ChannelsFragment]. */
class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_browse_container, ChannelsFragment())
                .commit()
        }
    }
}
