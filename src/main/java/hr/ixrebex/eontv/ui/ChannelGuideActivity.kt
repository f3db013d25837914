/*
 * Shows one channel's programme guide. onCreate reads the channel id from the intent and loads
 * programme entries for about eight days once. After the load it builds a bar of day chips.
 * Focusing a chip filters those entries to that local day and rebuilds the list adapter, marking
 * each entry as restartable, past or locked from the current time and the channel's archive flag.
 * Choosing a restartable or past row opens PlayerActivity with the programme's start and end
 * seconds, while the live chip opens it with only the channel id.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.databinding.ActivityChannelGuideBinding
import hr.ixrebex.eontv.databinding.ItemGuideBinding
import hr.ixrebex.eontv.eon.EonClient
import hr.ixrebex.eontv.eon.EonEpgEntry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * TV vodič kanala: traka s danima (uživo, danas, jučer i prethodni dani)
 * i popis programa za odabrani dan. Fokus na danu prikazuje taj dan,
 * klik programa → PlayerActivity.
 */
class ChannelGuideActivity : FragmentActivity() {

    private lateinit var binding: ActivityChannelGuideBinding
    private val eon: EonClient
        get() = (application as EonApp).eon
    /**
     * Comes from the intent extra and falls back to 0. If no channel matches, the activity
     * finishes before anything is loaded.
     */
    private var channelId = 0
    private var hasArchive = false
    /**
     * Holds the whole fetched range, and selectDay filters it per day. It is empty until the load
     * finishes, and it stays empty if the load fails.
     */
    private var epg: List<EonEpgEntry> = emptyList()
    /**
     * Chips are kept in creation order: index 0 is live, 1 is today, 2 is yesterday, then five
     * dated days.
     */
    private val dayChips = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChannelGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, 0)
        val ch = eon.findChannel(channelId)
        if (ch == null) { finish(); return }
        hasArchive = ch.hasArchive

        binding.guideChannel.text = ch.name
        binding.guideList.layoutManager = LinearLayoutManager(this)

        lifecycleScope.launch {
            // Uzmi 7 dana unatrag i jedan dan unaprijed, pa filtriraj po
            // odabranom danu lokalno.
            val now = System.currentTimeMillis()
            epg = try {
                // The window runs from now minus 7 × 86,400,000 ms to now plus one day. This
                // reaches back past midnight of the oldest chip, dayStart(-6).
                eon.getEpg(channelId, now - 7 * 86_400_000L, now + 86_400_000L)
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops with the lifecycle instead of
                // showing an error toast.
                if (e is CancellationException) throw e
                // Any failure is told, and the list stays empty, so each day shows no programmes.
                Toast.makeText(this@ChannelGuideActivity, e.message ?: "Greška", Toast.LENGTH_LONG).show()
                emptyList()
            }
            binding.guideProgress.visibility = View.GONE
            // The bar is built only after epg is assigned, so the first selectDay already sees the
            // loaded entries.
            buildDayBar()
        }
    }

    private fun buildDayBar() {
        val inf = LayoutInflater.from(this)
        val todayStart = dayStart(0)
        fun chip(label: String, dayStart: Long, isLive: Boolean) {
            val tv = inf.inflate(R.layout.item_day, binding.dayBar, false) as TextView
            tv.text = label
            // The tag holds the day's start in ms, and selectDay compares against it to highlight
            // the chip. The live and today chips share todayStart, so both light up together.
            tv.tag = dayStart
            tv.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) selectDay(dayStart)
            }
            tv.setOnClickListener {
                // A day chip click only moves focus into the list, because focusing the chip has
                // already filled it.
                if (isLive) playLive() else binding.guideList.requestFocus()
            }
            binding.dayBar.addView(tv)
            dayChips.add(tv)
        }
        chip("▶ Uživo", todayStart, isLive = true)
        chip("Danas", todayStart, false)
        chip("Jučer", dayStart(-1), false)
        val sdf = SimpleDateFormat("EEE dd.MM.", Locale("hr"))
        // Offsets -2 to -6 give five chips labelled in the Croatian locale as weekday plus date,
        // with the first letter uppercased.
        for (d in -2 downTo -6) {
            val name = sdf.format(Date(dayStart(d))).replaceFirstChar { it.uppercase() }
            chip(name, dayStart(d), false)
        }
        selectDay(todayStart)
        // fokus na "Danas" za brzi put
        binding.dayBar.post { dayChips[1].requestFocus() }
    }

    /**
     * Returns local midnight of today shifted by offsetDays. For example, -1 gives yesterday's
     * 00:00, and Calendar carries the change across month and year boundaries.
     */
    private fun dayStart(offsetDays: Int): Long {
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0)
        c.add(Calendar.DAY_OF_YEAR, offsetDays)
        return c.timeInMillis
    }

    private fun selectDay(dayStartMs: Long) {
        val dayEnd = dayStartMs + 86_400_000L
        val now = System.currentTimeMillis()
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        // An entry belongs to the day in which it starts, so a programme running past midnight
        // appears only under the earlier day.
        val items = epg.filter { it.startMs in dayStartMs until dayEnd }
            .sortedBy { it.startMs }
            .map { e ->
                val isNow = e.startMs <= now && e.endMs > now
                // With an archive, an airing entry becomes RESTART, an ended one PAST and a future
                // one LOCKED. Without an archive, every entry is LOCKED.
                val state = when {
                    isNow -> if (hasArchive) State.RESTART else State.LOCKED
                    e.endMs <= now -> if (hasArchive) State.PAST else State.LOCKED
                    else -> State.LOCKED
                }
                Prog(
                    time = fmt.format(Date(e.startMs)),
                    title = e.title,
                    badge = when (state) {
                        State.RESTART -> "● SADA"
                        // Only ended programmes on channels without an archive get the lock.
                        // Future ones, and the airing one without an archive, are locked with no
                        // badge.
                        State.LOCKED -> if (e.endMs <= now) "🔒" else ""
                        else -> ""
                    },
                    state = state,
                    startSec = e.startSec,
                    endSec = e.endSec,
                )
            }
        // Each day selection installs a fresh adapter that replaces the previous list.
        binding.guideList.adapter = ProgAdapter(items) { onSelect(it) }

        // Izgled odabranog dana na chipovima (aktivni dan osvijetljen).
        for (v in dayChips) {
            // The tag is a boxed Long, and == on it calls equals, so the day start values are
            // compared rather than object identity.
            v.isActivated = v.tag == dayStartMs
        }
    }

    private fun onSelect(p: Prog) {
        when (p.state) {
            State.RESTART, State.PAST ->
                startActivity(
                    Intent(this, PlayerActivity::class.java)
                        .putExtra("channel_id", channelId)
                        .putExtra("title", p.title)
                        .putExtra("start_utc", p.startSec)
                        .putExtra("end_utc", p.endSec)
                )
            // With an archive, only future entries can be LOCKED, which explains the "not started
            // yet" text. Without an archive, every entry gets the replay-unavailable text.
            State.LOCKED -> Toast.makeText(
                this,
                if (hasArchive) "Emisija još nije počela" else "Replay nije dostupan za ovaj kanal",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * No start or end extras are passed, unlike onSelect.
     */
    private fun playLive() {
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("channel_id", channelId)
        )
    }

    /**
     * Holds one row's display text and state. startSec and endSec are passed to the player as
     * start_utc and end_utc.
     */
    data class Prog(
        val time: String,
        val title: String,
        val badge: String,
        val state: State,
        val startSec: Long,
        val endSec: Long,
    )
    enum class State { RESTART, PAST, LOCKED }

    private class ProgAdapter(
        private val items: List<Prog>,
        private val onClick: (Prog) -> Unit,
    ) : RecyclerView.Adapter<ProgAdapter.VH>() {
        class VH(val b: ItemGuideBinding) : RecyclerView.ViewHolder(b.root)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemGuideBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = items[position]
            holder.b.itemTime.text = p.time
            holder.b.itemTitle.text = p.title
            holder.b.itemBadge.text = p.badge
            // Locked rows are dimmed but stay clickable, so onSelect can still show its toast.
            holder.b.root.alpha = if (p.state == State.LOCKED) 0.45f else 1.0f
            holder.b.root.setOnClickListener { onClick(p) }
        }
    }

    companion object {
        /**
         * The same "channel_id" key is used for the PlayerActivity extras.
         */
        const val EXTRA_CHANNEL_ID = "channel_id"
    }
}
