/*
 * Searches the channel list by text as the user types and shows the matches in a RecyclerView.
 * Choosing a result starts PlayerActivity for that channel. onCreate loads the full list once into
 * `all`, and each text change runs filter, which hands the matches to ResultAdapter and shows or
 * hides the empty-state view.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonChannel

/**
 * Text search across channel names, channel numbers and currently-airing
 * program titles. The soft keyboard is opened as soon as the screen shows.
 */
class SearchActivity : FragmentActivity() {

    private val eon get() = (application as EonApp).eon
    private lateinit var input: EditText
    private lateinit var results: RecyclerView
    private lateinit var empty: TextView
    /**
     * Snapshot from onCreate; channel changes made while this screen is open are not picked up.
     */
    private var all: List<EonChannel> = emptyList()
    private val adapter = ResultAdapter { playLive(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        input = findViewById(R.id.searchInput)
        results = findViewById(R.id.searchResults)
        empty = findViewById(R.id.searchEmpty)
        results.layoutManager = LinearLayoutManager(this)
        results.adapter = adapter

        all = eon.sortedChannels()
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Runs after every edit, deletions included, so the results always match the current
            // text.
            override fun afterTextChanged(s: Editable?) = filter(s?.toString() ?: "")
        })
        // any editor action moves focus from the keyboard into the results
        input.setOnEditorActionListener { _, _, _ -> focusFirstResult(); true }
        // Shows every channel at first and sets the empty-state view before anything is typed.
        filter("")
        input.requestFocus()
        // Posted so the keyboard is requested after the input has focus; the safe cast skips the
        // call rather than crashing if the service is not an InputMethodManager.
        input.post {
            (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun filter(q: String) {
        // Trimmed, so a query of only spaces lists every channel.
        val needle = q.trim()
        val list = if (needle.isEmpty()) all else all.filter {
            // Name and current title match anywhere, ignoring case, but the number only as a
            // prefix: "1" matches 1, 10 and 101, not 21.
            it.name.contains(needle, true) ||
                it.number.toString().startsWith(needle) ||
                it.nowTitle.contains(needle, true)
        }
        adapter.submit(list)
        empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun focusFirstResult() {
        // Posted so the holder for the latest list exists; with no results the lookup returns null
        // and focus stays put.
        results.post {
            results.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    private fun playLive(ch: EonChannel) {
        // Only channel_id varies per result; the times are always 0L and the title empty.
        startActivity(Intent(this, PlayerActivity::class.java)
            .putExtra("channel_id", ch.id)
            .putExtra("start_utc", 0L)
            .putExtra("end_utc", 0L)
            .putExtra("title", ""))
    }

    private class ResultAdapter(
        val onClick: (EonChannel) -> Unit,
    ) : RecyclerView.Adapter<ResultAdapter.VH>() {
        private var items: List<EonChannel> = emptyList()

        /**
         * Every keystroke replaces the whole list and rebinds all visible rows, with no diffing.
         */
        fun submit(list: List<EonChannel>) { items = list; notifyDataSetChanged() }
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mini_guide, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(h: VH, position: Int) {
            val ch = items[position]
            // VH keeps no view references, so each bind looks the views up again.
            h.itemView.findViewById<TextView>(R.id.mgNum).text = ch.number.toString()
            h.itemView.findViewById<TextView>(R.id.mgName).text = ch.name
            h.itemView.findViewById<TextView>(R.id.mgNow).apply {
                text = ch.nowTitle
                visibility = if (ch.nowTitle.isEmpty()) View.GONE else View.VISIBLE
            }
            val iv = h.itemView.findViewById<ImageView>(R.id.mgLogo)
            if (ch.iconPath.isNotEmpty()) {
                iv.load(ch.iconPath) {
                    placeholder(R.drawable.app_banner)
                    error(R.drawable.app_banner)
                }
            } else {
                // A load still running for the row's earlier channel would overwrite the banner.
                iv.dispose()
                iv.setImageResource(R.drawable.app_banner)
            }
            // Set on every bind so a recycled row plays the channel it now shows.
            h.itemView.setOnClickListener { onClick(ch) }
        }

        class VH(v: View) : RecyclerView.ViewHolder(v)
    }
}
