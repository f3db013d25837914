/*
 * Behaves as a plain HorizontalScrollView apart from the scroll callback; @JvmOverloads lets it be
 * inflated from XML.
 */
package hr.ixrebex.eontv.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** Reports the horizontal scroll offset through [onScrollX]. */
class SyncHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {
    var onScrollX: ((Int) -> Unit)? = null
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Called after the base handling with the new left offset; vertical offsets are ignored,
        // and nothing happens while the callback is null.
        onScrollX?.invoke(l)
    }
}
