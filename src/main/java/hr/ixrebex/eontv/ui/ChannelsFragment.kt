/*
 * Shows channels as category rows plus a final menu row in a Leanback browse screen, all read from
 * the shared EonClient. When the view is created it draws rows at once from any channels the
 * client already holds, then starts a coroutine tied to the view lifecycle that initializes the
 * client, rebuilds the rows if needed and streams now-playing updates. buildRows fills
 * cardAdapters, and the refresh callback reads that list to redraw the cards. Clicks send a
 * channel card to its guide and a menu card to the grid guide or settings.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.SinglePresenterSelector
import androidx.lifecycle.lifecycleScope
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonAuthException
import hr.ixrebex.eontv.eon.EonChannel
import hr.ixrebex.eontv.eon.EonClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The channel grid that doubles as the app's main menu. */
class ChannelsFragment : BrowseSupportFragment() {

    /**
     * Read on each access through the activity, so it is only valid while the fragment is
     * attached.
     */
    private val eon: EonClient get() = (requireActivity().application as EonApp).eon
    /**
     * Holds one adapter per channel row from the latest buildRows call, so the now-playing refresh
     * can redraw every card; menu cards are not in it.
     */
    private val cardAdapters = mutableListOf<ArrayObjectAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.app_name)
        headersState = HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
        brandColor = ContextCompat.getColor(requireContext(), R.color.eon_surface)
        setHeaderPresenterSelector(SinglePresenterSelector(
            RowHeaderPresenter(R.layout.item_header)
        ))
        // A MenuCard id other than "guide" or "settings" does nothing.
        setOnItemViewClickedListener { _, item, _, _ ->
            when (item) {
                is EonChannel -> startActivity(
                    Intent(requireContext(), ChannelGuideActivity::class.java)
                        .putExtra("channel_id", item.id)
                )
                is MenuCard -> when (item.id) {
                    "guide" -> startActivity(Intent(requireContext(), GridEpgActivity::class.java))
                    "settings" -> startActivity(Intent(requireContext(), SettingsActivity::class.java))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val initial = eon.channels
        // An empty channel list means no rows are drawn until initialization finishes.
        val builtFromCache = initial.isNotEmpty()
        if (builtFromCache) buildRows()

        // Initialize, then refresh now-playing.
        viewLifecycleOwner.lifecycleScope.launch {
            // This is the first channel before initialization. Rows built from the cache are
            // rebuilt only if the first channel changes.
            val before = eon.channels.firstOrNull()
            try {
                eon.ensureInitialized()
            } catch (e: Exception) {
                // Leaving the screen cancels this job; that says nothing of the session.
                if (e is CancellationException) throw e
                // Force re-login if the session is dead or there is nothing to show.
                if (e is EonAuthException || eon.channels.isEmpty()) {
                    // The username is read before logout() and passed to the login screen along
                    // with the error message.
                    val username = eon.currentUsername()
                    eon.logout()
                    startActivity(
                        Intent(requireContext(), LoginActivity::class.java)
                            .putExtra("error", e.message)
                            .putExtra("user", username)
                    )
                    // Finishing removes this screen from the back stack, and the return skips
                    // building rows and the refresh.
                    requireActivity().finish()
                    return@launch
                }
                // Otherwise keep going with the cached cards.
            }
            // For example, with an empty cache builtFromCache is false, so the rows are always
            // built here after initialization.
            if (!builtFromCache || eon.channels.firstOrNull() != before) buildRows()

            try {
                // Stream now-playing into the already-rendered cards.
                eon.refreshNowPlaying {
                    // Posting to the view moves the redraw onto the UI thread, whatever thread
                    // calls the callback.
                    view.post {
                        // This marks every card in each channel row as changed, so its presenter
                        // binds it again.
                        for (a in cardAdapters) a.notifyArrayItemRangeChanged(0, a.size())
                    }
                }
            } catch (_: Exception) {
                // EPG refresh is best-effort.
            }
        }
    }

    private fun buildRows() {
        // buildRows can run twice, once from the cache and once after initialization. Clearing the
        // list stops the refresh from updating adapters that are no longer shown.
        cardAdapters.clear()
        val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        val byId = eon.channels.associateBy { it.id }
        val cardPresenter = CardPresenter()
        var rowCount = 0

        for (cat in eon.categories.sortedBy { it.order }) {
            val cardAdapter = ArrayObjectAdapter(cardPresenter)
            // Ids with no matching channel are skipped, and a category with no known channels gets
            // no row.
            for (cid in cat.channelIds) byId[cid]?.let { cardAdapter.add(it) }
            if (cardAdapter.size() > 0) {
                cardAdapters += cardAdapter
                rowsAdapter.add(ListRow(HeaderItem(cat.id, cat.name), cardAdapter))
                rowCount++
            }
        }
        // Safety net: no category produced a row — show all channels.
        if (rowCount == 0 && eon.channels.isNotEmpty()) {
            // This fallback row is sorted by channel number.
            val all = ArrayObjectAdapter(cardPresenter)
            for (ch in eon.channels.sortedBy { it.number }) all.add(ch)
            cardAdapters += all
            rowsAdapter.add(ListRow(HeaderItem(0, "All channels"), all))
        }

        val menuAdapter = ArrayObjectAdapter(MenuCardPresenter()).apply {
            add(MenuCard("guide", getString(R.string.guide), R.drawable.ic_guide))
            add(MenuCard("settings", getString(R.string.settings), R.drawable.ic_settings))
        }
        // The menu row is always added last, even when there are no channels.
        rowsAdapter.add(ListRow(HeaderItem(-1, getString(R.string.more)), menuAdapter))

        adapter = rowsAdapter
    }
}
