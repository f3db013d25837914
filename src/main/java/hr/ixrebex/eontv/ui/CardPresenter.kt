/*
 * Builds and fills Leanback image cards for EonChannel items. onCreateViewHolder makes a
 * fixed-size focusable card, onBindViewHolder writes the title, programme line and cover art, and
 * onUnbindViewHolder clears the image so a recycled card shows no stale art.
 */
package hr.ixrebex.eontv.ui

import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import coil.load
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonChannel
import android.view.ViewGroup

/**
 * Channel card: number and name on top, the current programme below,
 * banner-wide cover art.
 */
class CardPresenter : Presenter() {

    companion object {
        private const val CARD_W = 300
        private const val CARD_H = 168  // wide banner ratio
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val card = ImageCardView(parent.context)
        card.isFocusable = true
        card.isFocusableInTouchMode = true
        card.setMainImageDimensions(CARD_W, CARD_H)
        card.setBackgroundColor(
            ContextCompat.getColor(card.context, R.color.eon_surface)
        )
        return ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Any item other than an EonChannel makes this cast throw, so the row adapter must hold
        // only channels.
        val ch = item as EonChannel
        val card = viewHolder.view as ImageCardView

        // There are two spaces after the dot, so channel 7 named News reads "7.  News".
        card.titleText = "${ch.number}.  ${ch.name}"

        // Without a current programme title, show a live marker instead
        val now = ch.nowTitle
        card.contentText = when {
            now.isNotEmpty() -> now
            ch.hasArchive    -> "▶ Live · replay"
            else             -> "▶ Live"
        }

        // An empty path skips Coil and sets the banner directly, while a pending or failed load
        // also shows the banner.
        if (ch.iconPath.isNotEmpty()) {
            card.mainImageView.load(ch.iconPath) {
                placeholder(R.drawable.app_banner)
                error(R.drawable.app_banner)
            }
        } else {
            card.mainImage = ContextCompat.getDrawable(
                card.context, R.drawable.app_banner
            )
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val card = viewHolder.view as ImageCardView
        card.mainImage = null
    }
}
