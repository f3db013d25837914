/*
 * Shows a channel-by-time program grid over a nine-hour window, where each program block's
 * position and width follow its times at a fixed pixels-per-minute scale. onCreate fixes the
 * window and scale, builds the half-hour header, and hands one row per channel to a RecyclerView.
 * Each bound row loads its channel's EPG in a coroutine and lays out gaps and blocks. The header
 * and every bound row share one set of scrollers and one offset, so a scroll in any of them is
 * copied to the rest and also moves the now line. Clicking a block plays live, replays a past
 * program, or shows a toast.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.dispose
import coil.request.ImageRequest

import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonChannel
import hr.ixrebex.eontv.eon.EonEpgEntry

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * EPG mreža: Y = kanali, X = vrijeme.
 * Pozicija i širina bloka = proporcionalno vremenu; svi redovi i zaglavlje
 * dijele sinkronizirani horizontalni scroll. Klik na prošlu emisiju = replay.
 */
class GridEpgActivity : AppCompatActivity() {

    private lateinit var rvRows: RecyclerView
    private lateinit var headerScroll: SyncHorizontalScrollView
    private lateinit var headerRow: LinearLayout
    private lateinit var nowLine: View

    private var channels: List<EonChannel> = emptyList()
    /**
     * Bounds of the shown time axis, fixed once in computeWindow; every pixel position is measured
     * from windowStartMs.
     */
    private var windowStartMs = 0L
    private var windowEndMs = 0L
    private var pxPerMin = 0f
    /**
     * Span requested for each channel's EPG, wider than the window; entries outside the window are
     * dropped in buildBlocks.
     */
    private var epgFromMs = 0L
    private var epgToMs = 0L

    private var labelWidthPx = 0
    /**
     * Last offset copied to all scrollers; newly bound rows scroll to it so they line up with the
     * rest.
     */
    private var currentScrollX = 0
    /**
     * Re-entry guard: while one scroll is being copied, nested calls only move the now line.
     */
    private var syncing = false
    /**
     * Set once, so the first row's focus is taken only on its first load.
     */
    private var initialFocusDone = false
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Holds the header plus the row scrollers of bound holders; rows join in bind and leave in
     * onViewRecycled.
     */
    private val scrollers = mutableSetOf<SyncHorizontalScrollView>()

    private val eon get() = (application as EonApp).eon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_epg)
        rvRows = findViewById(R.id.rvRows)
        headerScroll = findViewById(R.id.headerScroll)
        headerRow = findViewById(R.id.headerRow)
        nowLine = findViewById(R.id.nowLine)

        val dens = resources.displayMetrics.density
        // Four density-independent pixels per minute, so at density 2 a half hour is 240 px.
        pxPerMin = dens * 4f
        labelWidthPx = (211 * dens).toInt()

        computeWindow()
        buildHeader()

        headerScroll.onScrollX = { x -> onAnyScroll(headerScroll, x) }
        scrollers.add(headerScroll)

        channels = eon.sortedChannels()

        rvRows.layoutManager = LinearLayoutManager(this)
        rvRows.adapter = RowAdapter()
        // Placed now too, not only on a scroll, which may never come.
        updateNowLine()
    }

    /** Prozor počinje 3 sata unatrag (zaokruženo na pola sata) i traje 9 sati. */
    private fun computeWindow() {
        // At 14:47 this gives 11:47, floored to 11:30, and the window then ends at 20:30.
        val c = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -3) }
        c.set(Calendar.MINUTE, if (c.get(Calendar.MINUTE) < 30) 0 else 30)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        windowStartMs = c.timeInMillis
        windowEndMs = windowStartMs + 9 * 60 * 60_000L
        val now = System.currentTimeMillis()
        epgFromMs = now - 7 * 86_400_000L  // EPG 7 dana unatrag
        epgToMs = now + 86_400_000L
    }

    /**
     * Takes a duration, not a time point, so callers pass offsets from windowStartMs; the result
     * is truncated toward zero.
     */
    private fun msToPx(ms: Long): Int = (ms / 60_000.0 * pxPerMin).toInt()
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    private fun buildHeader() {
        headerRow.removeAllViews()
        var t = windowStartMs
        // One label per half hour, 18 in all, each exactly as wide as 30 minutes of blocks.
        while (t < windowEndMs) {
            val tv = TextView(this).apply {
                text = timeFmt.format(Date(t))
                setTextColor(ContextCompat.getColor(this@GridEpgActivity, R.color.eon_text_dim))
                textSize = 13f
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(10), 0, 0, 0)
            }
            tv.layoutParams = LinearLayout.LayoutParams(msToPx(30 * 60_000L), ViewGroup.LayoutParams.MATCH_PARENT)
            headerRow.addView(tv)
            t += 30 * 60_000L
        }
    }

    /** Sinkronizira horizontalni scroll zaglavlja i svih redova. */
    fun onAnyScroll(source: SyncHorizontalScrollView, x: Int) {
        if (syncing) { updateNowLine(); return }
        // An unchanged offset still refreshes the now line, which is recomputed from the current
        // time.
        if (x == currentScrollX) { updateNowLine(); return }
        currentScrollX = x
        syncing = true
        // The source is skipped, and only scrollers not already at x are moved.
        for (v in scrollers) if (v !== source && v.scrollX != x) v.scrollTo(x, 0)
        syncing = false
        updateNowLine()
    }

    /** Linija trenutnog vremena — klizi s vremenskim scrollom, skrivena kad padne u stupac kanala. */
    private fun updateNowLine() {
        val nowX = msToPx(System.currentTimeMillis() - windowStartMs)
        // At density 1, now 197 minutes past the window start gives nowX 788; with offset 500 the
        // line sits at 211 + 788 - 500 = 499 px.
        val screenX = labelWidthPx + nowX - currentScrollX
        // Hidden once it would fall behind the channel label column.
        if (screenX < labelWidthPx) { nowLine.visibility = View.GONE; return }
        nowLine.translationX = screenX.toFloat()
        nowLine.visibility = View.VISIBLE
    }

    // ---------- ćelija ----------
    private fun onBlockClick(e: EonEpgEntry, ch: EonChannel) {
        val now = System.currentTimeMillis()
        when {
            // Live plays with zero start and end and an empty title; a past program passes its own
            // start and end seconds for replay.
            e.startMs <= now && e.endMs > now -> play(ch, 0, 0, "")        // sad → live
            e.endMs <= now -> if (ch.hasArchive) play(ch, e.startSec, e.endSec, e.title)  // prošlo → replay
                else toast("Replay nije dostupan za ovaj kanal")
            else -> toast("Emisija još nije počela")                        // budućnost
        }
    }

    private fun play(ch: EonChannel, startSec: Long, endSec: Long, title: String) {
        eon.lastChannelId = ch.id
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putExtra("channel_id", ch.id); putExtra("start_utc", startSec)
            putExtra("end_utc", endSec); putExtra("title", title)
        })
    }

    private fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_SHORT).show()

    // ---------- adapter ----------
    private inner class RowAdapter : RecyclerView.Adapter<RowVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH =
            RowVH(layoutInflater.inflate(R.layout.item_epg_channel_row, parent, false))
        override fun getItemCount() = channels.size
        override fun onBindViewHolder(h: RowVH, position: Int) = h.bind(channels[position], position)
        override fun onViewRecycled(h: RowVH) {
            // Unregistering keeps a recycled row from being moved by, or driving, the others until
            // it is bound again.
            scrollers.remove(h.rowScroll); h.rowScroll.onScrollX = null
        }
    }

    inner class RowVH(v: View) : RecyclerView.ViewHolder(v) {
        private val num: TextView = v.findViewById(R.id.gNum)
        private val logo: ImageView = v.findViewById(R.id.gLogo)
        private val name: TextView = v.findViewById(R.id.gName)
        val rowScroll: SyncHorizontalScrollView = v.findViewById(R.id.rowScroll)
        val blockRow: LinearLayout = v.findViewById(R.id.blockRow)

        fun bind(ch: EonChannel, position: Int) {
            num.text = ch.number.toString()
            name.text = ch.name
            if (ch.iconPath.isNotEmpty()) {
                Coil.imageLoader(logo.context).enqueue(
                    ImageRequest.Builder(logo.context)
                        .data(ch.iconPath).target(logo)
                        .placeholder(R.drawable.app_banner)
                        .error(R.drawable.app_banner).build()
                )
            }
            else {
                // A load still running for the row's earlier channel would overwrite the banner.
                logo.dispose()
                logo.setImageResource(R.drawable.app_banner)
            }

            // The tag records which channel this row now shows; the coroutine compares it after
            // loading.
            blockRow.removeAllViews()
            blockRow.tag = ch.id
            rowScroll.onScrollX = { x -> onAnyScroll(rowScroll, x) }
            scrollers.add(rowScroll)
            // Aligns the row at once, before its EPG arrives.
            rowScroll.scrollTo(currentScrollX, 0)

            lifecycleScope.launch {
                // A failed load counts as an empty schedule, so the row becomes a single gap up to
                // the window end.
                val list = try { eon.getEpg(ch.id, epgFromMs, epgToMs) } catch (_: Exception) { emptyList() }
                // If the holder was rebound to another channel while loading, this result is stale
                // and is dropped.
                if (blockRow.tag != ch.id) return@launch
                buildBlocks(blockRow, list, ch)
                // Adding blocks changes the row's width, so the shared offset is applied again.
                rowScroll.scrollTo(currentScrollX, 0)
                // Početni fokus na trenutno emitirajući blok prvog kanala.
                if (position == 0 && !initialFocusDone) {
                    initialFocusDone = true
                    // Posted so focus is requested after layout; falls back to the first child
                    // when no block is live.
                    blockRow.post { (blockRow.findViewWithTag<View>("live") ?: blockRow.getChildAt(0))?.requestFocus() }
                }
            }
        }
    }

    private fun buildBlocks(row: LinearLayout, epg: List<EonEpgEntry>, ch: EonChannel) {
        row.removeAllViews()
        val now = System.currentTimeMillis()
        // Keeps any entry that overlaps the window at all; each is then clipped to it below.
        val sorted = epg.filter { it.endMs > windowStartMs && it.startMs < windowEndMs }
            .sortedBy { it.startMs }
        var cursor = windowStartMs
        // Pixels placed so far. Gaps and blocks reach to where their times lie from the window
        // start, so a widened block does not push the rest of the row out of line.
        var x = 0

        for (e in sorted) {
            val s = maxOf(e.startMs, windowStartMs)
            val en = minOf(e.endMs, windowEndMs)
            // praznina prije emisije
            if (s > cursor) {
                // At 4 px per minute, a program starting 45 minutes in, after 120 px already
                // placed, gets a 60 px gap because its start lies at 180 px.
                val gapPx = msToPx(s - windowStartMs) - x
                if (gapPx > 0) row.addView(View(this).also {
                    it.layoutParams = LinearLayout.LayoutParams(gapPx, ViewGroup.LayoutParams.MATCH_PARENT)
                })
                x += gapPx.coerceAtLeast(0)
            }
            // The width reaches the clipped end's pixel position but is at least 44 dp; at density
            // 1 a 5-minute program gets 44 px instead of 20, and the next gap or block shrinks by
            // the excess.
            val w = (msToPx(en - windowStartMs) - x).coerceAtLeast(dp(44))
            val block = layoutInflater.inflate(R.layout.item_epg_block, row, false)
            block.layoutParams = LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT)
            block.findViewById<TextView>(R.id.blockTitle).text = e.title

            val live = e.startMs <= now && e.endMs > now
            // This tag is what the initial focus looks for.
            if (live) block.tag = "live"
            block.findViewById<TextView>(R.id.blockTime).text =
                timeFmt.format(Date(e.startMs)) + if (live) "  ● SADA" else ""
            block.setOnClickListener { onBlockClick(e, ch) }
            row.addView(block)
            x += w
            // The cursor is the clipped end of the last block, used to decide whether a gap comes
            // next.
            cursor = en
        }
        // praznina do kraja prozora
        if (cursor < windowEndMs) {
            // Fills up to the full window width, 540 minutes times pxPerMin.
            val gapPx = msToPx(windowEndMs - windowStartMs) - x
            if (gapPx > 0) row.addView(View(this).also {
                it.layoutParams = LinearLayout.LayoutParams(gapPx, ViewGroup.LayoutParams.MATCH_PARENT)
            })
        }
    }
}
