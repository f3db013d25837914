/*
 * Drives a remote-controlled browsing screen with four RecyclerView columns (categories, channels,
 * days, programs), all backed by ColAdapter. Each adapter's focus listener selects the row and
 * calls back here. Focus moving right collapses the columns on its left with animated width
 * changes. Channel focus debounces an EPG fetch into channelEpg, and renderDay slices that list by
 * the selected day into programList, which feeds both the program column and the detail pane. The
 * detail pane, and the muted ExoPlayer preview it schedules, are live only while the category
 * column is collapsed. Late async results are dropped by checking epgJobChannelId and previewKey,
 * and dispatchKeyEvent routes D-pad, digit and remote keys.
 */
package hr.ixrebex.eontv.ui

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.eon.EonAuthException
import hr.ixrebex.eontv.eon.EonCategory
import hr.ixrebex.eontv.eon.EonChannel
import hr.ixrebex.eontv.eon.EonClient
import hr.ixrebex.eontv.eon.EonEpgEntry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Classic layout: category ▸ channel ▸ day ▸ program columns, with a detail pane
 * and a muted inline live/replay preview.
 *
 * • Left/Right walk the hierarchy; selection follows focus live.
 * • Focusing a channel loads its EPG (last 7 days up to tomorrow) and previews the live stream.
 * • Clicking a program plays it live, or as a replay when the channel has an archive.
 */
class ClassicActivity : AppCompatActivity() {

    /**
     * Read from the application object on every access; the cast requires the application to be an
     * EonApp.
     */
    private val eon: EonClient get() = (application as EonApp).eon

    // ── views ───────────────────────────────────────────────────────────────────────
    private lateinit var rvCategory: RecyclerView
    private lateinit var rvChannel: RecyclerView
    private lateinit var rvDay: RecyclerView
    private lateinit var rvProgram: RecyclerView
    private lateinit var programHeader: TextView
    private lateinit var programEmpty: TextView
    private lateinit var programProgress: ProgressBar

    // program list column
    private lateinit var programListPane: View
    private lateinit var programSkeleton: View

    // detail card
    private lateinit var detailPane: View
    private lateinit var detailPoster: ImageView
    private lateinit var detailTitle: TextView
    private lateinit var detailMeta: TextView
    private lateinit var detailDesc: TextView
    private lateinit var detailProgress: ProgressBar
    private lateinit var detailNext: TextView

    // inline live/replay preview inside the detail card
    private lateinit var detailPreview: PlayerView
    private lateinit var previewSpinner: View
    private lateinit var previewBadge: TextView

    // collapsing category column
    private lateinit var categoryColumn: View
    private lateinit var categoryHeader: View
    /**
     * Both detailPaneWidth and detailSlideFrom come from 360 dp in onCreate: the width is used
     * while channels are collapsed, and the offset is where the slide-in animation starts.
     */
    private var detailPaneWidth = 0
    private var detailSlideFrom = 0f

    // ── adapters ────────────────────────────────────────────────────────────────────
    private val catAdapter = ColAdapter(R.layout.item_classic_category)
    private val chAdapter = ColAdapter(R.layout.item_classic_channel)
    private val dayAdapter = ColAdapter(R.layout.item_classic_day)
    private val pgAdapter = ColAdapter(R.layout.item_classic_program)

    // ── state ───────────────────────────────────────────────────────────────────────
    private var categoriesList: List<EonCategory> = emptyList()
    private var channelList: List<EonChannel> = emptyList()
    /**
     * -1 means no category shown yet; onCategoryFocused compares against it to skip reloading the
     * same category.
     */
    private var currentCategoryPos = -1
    private var currentChannel: EonChannel? = null
    private var pendingProgramLoad: Runnable? = null   // debounce channel-focus → EPG fetch
    /**
     * 0 means none; loadPrograms compares against it and resets the day tab to today only when the
     * channel actually changes.
     */
    private var loadedChannelId = 0                    // channel whose day snapshot is shown

    /**
     * All fetched entries for the channel, sorted by start time, kept so switching day tabs needs
     * no new fetch.
     */
    private var channelEpg: List<EonEpgEntry> = emptyList()
    /**
     * Slice of channelEpg for selectedDayStart; pgAdapter receives the same list, so adapter
     * positions index directly into it.
     */
    private var programList: List<EonEpgEntry> = emptyList()
    private var dayList: List<Day> = emptyList()
    /**
     * Local midnight, in milliseconds, of the day tab being shown.
     */
    private var selectedDayStart = 0L

    /**
     * Channel of the most recently started EPG fetch; a finishing coroutine for any other channel
     * discards its result.
     */
    private var epgJobChannelId = 0

    // numeric channel jump
    private lateinit var channelJumpOverlay: TextView
    /**
     * Holds at most four typed digits; jumpRunnable is one fixed instance so removeCallbacks can
     * cancel the pending commit.
     */
    private var jumpBuffer = ""
    private val jumpRunnable = Runnable { commitJump() }

    // column collapse widths (dp converted at runtime)
    private var expandedCatWidth = 0
    private var collapsedCatWidth = 0

    /**
     * Besides the column width, this flag also gates the detail pane and the preview (see
     * showDetails and startPreview).
     */
    private var categoriesCollapsed = false
    // inline channel preview (live ili replay)
    private var previewPlayer: ExoPlayer? = null
    /**
     * Delayed start of the preview; null once cancelled.
     */
    private var previewRunnable: Runnable? = null
    /**
     * Identity of the wanted preview as "channelId_startSec_live"; an empty string means no
     * preview is wanted.
     */
    private var previewKey = ""

    /**
     * All debounce timers post to the main looper, so the state fields here are touched only on
     * the UI thread, as are lifecycleScope coroutines.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * These formatters use the device's default time zone, so every shown time is local time.
     */
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dayNameFmt = SimpleDateFormat("EEE", Locale("hr"))   // pon, uto …
    private val dayDateFmt = SimpleDateFormat("dd.MM.", Locale.getDefault())

    /**
     * startMs is local midnight of the tab; name and date are the two display strings.
     */
    private data class Day(val startMs: Long, val name: String, val date: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the first inflation already uses the chosen mode;
        // layoutMode 2 gives night mode, and any other value gives day mode.
        delegate.localNightMode =
            if (eon.layoutMode == 2) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classic)

        rvCategory = findViewById(R.id.rvCategory)
        rvChannel = findViewById(R.id.rvChannel)
        rvDay = findViewById(R.id.rvDay)
        rvProgram = findViewById(R.id.rvProgram)
        programHeader = findViewById(R.id.programHeader)
        programEmpty = findViewById(R.id.programEmpty)
        programProgress = findViewById(R.id.programProgress)
        categoryColumn = findViewById(R.id.categoryColumn)
        categoryHeader = findViewById(R.id.categoryHeader)
        detailPane = findViewById(R.id.detailPane)
        programListPane = findViewById(R.id.programListPane)
        detailPoster = findViewById(R.id.detailPoster)
        detailTitle = findViewById(R.id.detailTitle)
        detailMeta = findViewById(R.id.detailMeta)
        detailDesc = findViewById(R.id.detailDesc)
        detailProgress = findViewById(R.id.detailProgress)
        detailNext = findViewById(R.id.detailNext)
        channelColumn = findViewById(R.id.channelColumn)
        channelHeader = findViewById(R.id.channelHeader)
        programSkeleton = findViewById(R.id.programSkeleton)
        channelJumpOverlay = findViewById(R.id.channelJumpOverlay)
        detailPreview = findViewById(R.id.detailPreview)
        previewSpinner = findViewById(R.id.previewSpinner)
        previewBadge = findViewById(R.id.previewBadge)
        // The preview is display-only, with no playback controls.
        detailPreview.useController = false

        // Column sizes are defined in dp and converted to pixels here, e.g. at density 2.0, 212 dp
        // becomes 424 px and 64 dp becomes 128 px.
        val dp = resources.displayMetrics.density
        expandedCatWidth = (212 * dp).toInt()
        collapsedCatWidth = (64 * dp).toInt()
        expandedChanWidth = (300 * dp).toInt()
        collapsedChanWidth = (96 * dp).toInt()
        detailSlideFrom = 360f * dp
        detailPaneWidth = (360f * dp).toInt()

        // Every column uses FocusLinearLayoutManager so that focusAt can defer focus until a row
        // has been laid out.
        rvCategory.layoutManager = FocusLinearLayoutManager(this)
        rvChannel.layoutManager = FocusLinearLayoutManager(this)
        rvDay.layoutManager = FocusLinearLayoutManager(this)
        rvProgram.layoutManager = FocusLinearLayoutManager(this)
        rvCategory.adapter = catAdapter
        rvChannel.adapter = chAdapter
        rvDay.adapter = dayAdapter
        rvProgram.adapter = pgAdapter

        // Settings icon in the rail
        findViewById<ImageView>(R.id.railSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // EPG icon → full-screen grid guide
        findViewById<ImageView>(R.id.railGuide).setOnClickListener {
            startActivity(Intent(this, GridEpgActivity::class.java))
        }

        // Search icon
        findViewById<ImageView>(R.id.railSearch).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // category focus → expand both columns, show channels (selection follows focus live)
        catAdapter.bind = { v, item, _ -> bindCategory(v, item as EonCategory) }
        // Expanding the categories runs setCategoriesCollapsed(false), which hides the detail pane
        // and stops any preview.
        catAdapter.onFocus = { pos ->
            setColumnsCollapsed(cat = false, chan = false)
            onCategoryFocused(pos)
        }
        // Clicking confirms the category and moves focus to the first channel row, which then
        // triggers that row's own focus handling.
        catAdapter.onClick = { pos ->
            catAdapter.setSelected(pos)
            onCategoryFocused(pos)
            focusFirst(rvChannel)
        }

        // channel focus → collapse categories, load the guide
        chAdapter.bind = { v, item, _ -> bindChannel(v, item as EonChannel) }
        // Collapsing first and loading second means the detail pane briefly shows the previous
        // programList until the debounced fetch for this channel returns.
        chAdapter.onFocus = { pos ->
            setColumnsCollapsed(cat = true, chan = false)
            onChannelFocused(pos)
        }
        // Clicking skips ahead to the currently selected day tab.
        chAdapter.onClick = { pos ->
            chAdapter.setSelected(pos)
            onChannelFocused(pos)
            focusSelectedDay()
        }

        // day tab focus → collapse both columns, render that day
        dayAdapter.bind = { v, item, _ -> bindDay(v, item as Day) }
        // With both columns collapsed, the detail pane switches to its fixed width beside the
        // program list.
        dayAdapter.onFocus = { pos ->
            setColumnsCollapsed(cat = true, chan = true)
            onDayFocused(pos)
        }
        dayAdapter.onClick = { pos ->
            dayAdapter.setSelected(pos)
            onDayFocused(pos)
            focusFirst(rvProgram)
        }

        // program focus → detail pane, click → play
        pgAdapter.bind = { v, item, _ -> bindProgram(v, item as EonEpgEntry) }
        // Focus alone updates the detail pane and its preview; playback waits for a click.
        pgAdapter.onFocus = { pos ->
            setColumnsCollapsed(cat = true, chan = true)
            showDetails(pos)
        }
        pgAdapter.onClick = { pos -> onProgramClicked(pos) }

        // Days are built before loadData because a cached bindCategories can reach loadPrograms
        // immediately, and that call selects day 0 in dayAdapter.
        buildDays()
        loadData()
        // Runs the update check once per start of this screen.
        UpdateManager.autoCheckOnce(this)   // provjera novog izdanja
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases the muted player when the screen leaves the foreground; nothing
        // restarts it on return until a focus change schedules a new preview.
        cancelPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending debounced EPG fetch so it can't run after destruction.
        pendingProgramLoad?.let { handler.removeCallbacks(it) }
        cancelPreview()
    }

    // ── load channels ───────────────────────────────────────────────────────────────
    private fun loadData() {
        // Prikaži odmah keširane podatke (ako ih ima), pa osvježi u pozadini
        val haveCache = eon.categories.isNotEmpty() && eon.channels.isNotEmpty()
        // With a cache, the columns appear before any network work, and they are not rebuilt after
        // ensureInitialized; only the now-playing rows refresh.
        if (haveCache) bindCategories()

        // Runs on lifecycleScope, so the job is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                eon.ensureInitialized()
            } catch (e: Exception) {
                // Leaving the screen cancels this job; that says nothing of the session.
                if (e is CancellationException) throw e
                // Samo prava odjava vraća na login; mrežna pogreška s keša ostaje na ekranu
                if (e is EonAuthException || eon.channels.isEmpty()) {
                    // The username is read before logout is called, then passed to the login
                    // screen along with the error text.
                    val user = eon.currentUsername()
                    eon.logout()
                    startActivity(
                        Intent(this@ClassicActivity, LoginActivity::class.java)
                            .putExtra("error", e.message)
                            .putExtra("user", user)
                    )
                    // Finishing removes this screen so Back from login doesn't return to it.
                    finish()
                    return@launch
                }
            }
            // Without a cache, this is the first time the columns are filled.
            if (!haveCache) bindCategories()   // prvi prikaz poslije prijave
            // Osvježi Now Playing za kanale
            try {
                // The callback posts the refresh onto rvChannel, so the adapter is updated on the
                // UI thread; any failure is ignored and the screen keeps its current data.
                eon.refreshNowPlaying { rvChannel.post { chAdapter.notifyDataSetChanged() } }
            } catch (_: Exception) {
            }
        }
    }

    private fun bindCategories() {
        // Categories are sorted by their order value, and those without channels are dropped.
        var cats = eon.categories.sortedBy { it.order }.filter { it.channelIds.isNotEmpty() }
        // If no category survives, a single synthetic category lists every channel in
        // channel-number order.
        if (cats.isEmpty() && eon.channels.isNotEmpty()) {
            cats = listOf(
                EonCategory().apply {
                    name = "Svi kanali"
                    channelIds.addAll(eon.channels.sortedBy { it.number }.map { it.id })
                },
            )
        }
        categoriesList = cats
        catAdapter.submit(cats)
        if (cats.isNotEmpty()) {
            // Category 0 becomes selected, its channels load, and focusCategory(0) starts the
            // retry counter at zero.
            catAdapter.setSelected(0)
            onCategoryFocused(0)
            focusCategory(0)
            // "Open last channel": execute jumpToChannel(lastChannel.number) at startup
            if (eon.startOnLastChannel && eon.lastChannelId != 0) {
                // Posted so the jump runs after the category list's pending layout.
                eon.findChannel(eon.lastChannelId)?.let { lastChannel ->
                    rvCategory.post { jumpToChannel(lastChannel.number) }
                }
            }
        }
    }

    // ── focus the first category once it's laid out (up to 5 retries) ──
    private fun focusCategory(attempt: Int) {
        // Tries to focus row 0 after layout. If the row doesn't exist yet, it retries up to five
        // more times 60 ms apart, then falls back to focusing the RecyclerView itself.
        rvCategory.post {
            val vh = rvCategory.findViewHolderForAdapterPosition(0)
            if (vh != null) vh.itemView.requestFocus()
            else if (attempt < 5) handler.postDelayed({ focusCategory(attempt + 1) }, 60)
            else rvCategory.requestFocus()
        }
    }

    // Skip reloading when the same category is focused again
    private fun onCategoryFocused(pos: Int) {
        val cat = categoriesList.getOrNull(pos) ?: return
        // Returns early only when the same category is already showing a non-empty channel list;
        // an empty list is always reloaded.
        if (pos == currentCategoryPos && channelList.isNotEmpty()) return
        currentCategoryPos = pos
        // chAdapter.submit resets the channel selection to -1, and the first channel of the new
        // list becomes current.
        channelList = eon.channelsInCategory(cat)
        chAdapter.submit(channelList)
        currentChannel = channelList.firstOrNull()
        // A category with no channels clears the program column instead of loading anything.
        currentChannel?.let { loadPrograms(it) } ?: clearPrograms()
    }

    // Category row: full name normally, first-letter chip when collapsed
    private fun bindCategory(v: View, cat: EonCategory) {
        v.findViewById<TextView>(R.id.catName).text = cat.name
        v.findViewById<TextView>(R.id.catChip).text =
            (cat.name.firstOrNull()?.uppercaseChar() ?: '?').toString()
        // Applied on every bind so recycled rows match the current collapse state.
        applyCategoryRow(v)
    }

    /** Collapse or expand the category and channel columns. */
    private fun setColumnsCollapsed(cat: Boolean, chan: Boolean) {
        setCategoriesCollapsed(cat)
        setChannelsCollapsed(chan)
    }

    private fun animateWidth(view: View, to: Int) {
        // Animates from the view's current layout width to the target over 180 ms.
        ValueAnimator.ofInt(view.layoutParams.width, to).apply {
            duration = 180
            addUpdateListener {
                // Reassigning layoutParams on each frame makes the view request a new layout with
                // the new width.
                view.layoutParams = view.layoutParams.apply { width = it.animatedValue as Int }
            }
        }.start()
    }

    private fun setCategoriesCollapsed(collapse: Boolean) {
        // Returns when the state is unchanged, so repeated focus events in one column don't
        // restart the animation or re-show the details.
        if (categoriesCollapsed == collapse) return
        categoriesCollapsed = collapse
        // INVISIBLE rather than GONE keeps the header's space in the column layout.
        categoryHeader.visibility = if (collapse) View.INVISIBLE else View.VISIBLE
        animateWidth(categoryColumn, if (collapse) collapsedCatWidth else expandedCatWidth)
        applyCategoryCollapse()
        // Collapsing the categories opens the details of the live program, and expanding them
        // hides the pane and stops the preview.
        if (collapse) showLiveDetails() else hideDetails()
    }

    private fun setChannelsCollapsed(collapse: Boolean) {
        // Same idempotence guard as for the category column.
        if (channelsCollapsed == collapse) return
        channelsCollapsed = collapse
        channelHeader.visibility = if (collapse) View.INVISIBLE else View.VISIBLE
        animateWidth(channelColumn, if (collapse) collapsedChanWidth else expandedChanWidth)
        applyChannelCollapse()
        // Re-run because the detail pane's width depends on channelsCollapsed.
        applyProgramPaneLayout()
    }

    /** Detalji na cijelu širinu sekcije dok je kanalska kolona proširena, fiksne širine kad je skupljena. */
    private fun applyProgramPaneLayout() {
        val detailOpen = detailPane.visibility == View.VISIBLE
        // With the detail pane open and channels expanded, the program list is hidden so the pane
        // can fill the section; in every other case the list is shown.
        programListPane.visibility = if (detailOpen && !channelsCollapsed) View.GONE else View.VISIBLE
        // The pane is 360 dp wide beside the list when channels are collapsed, and MATCH_PARENT
        // otherwise.
        val targetW = if (channelsCollapsed) detailPaneWidth else ViewGroup.LayoutParams.MATCH_PARENT
        val lp = detailPane.layoutParams
        // layoutParams are written only on a real change, which avoids a relayout on every focus
        // event.
        if (lp.width != targetW) {
            lp.width = targetW
            detailPane.layoutParams = lp
        }
    }

    private fun applyCategoryCollapse() {
        // Only rows currently attached are updated here; rows scrolled in later get the state from
        // bindCategory.
        for (i in 0 until rvCategory.childCount) {
            applyCategoryRow(rvCategory.getChildAt(i))
        }
    }

    private fun applyCategoryRow(v: View) {
        val name = v.findViewById<View>(R.id.catName)
        val chip = v.findViewById<View>(R.id.catChip)
        if (categoriesCollapsed) {
            name.visibility = View.GONE
            chip.visibility = View.VISIBLE
            (v as? LinearLayout)?.gravity = Gravity.CENTER
        } else {
            name.visibility = View.VISIBLE
            chip.visibility = View.GONE
            (v as? LinearLayout)?.gravity = Gravity.CENTER_VERTICAL
        }
    }

    // ── channel column: collapse to logo-only ──
    private var collapsedChanWidth = 0
    private var expandedChanWidth = 0
    private var channelsCollapsed = false
    private lateinit var channelColumn: View
    private lateinit var channelHeader: View

    private fun applyChannelCollapse() {
        // Only rows currently attached are updated here; rows scrolled in later get the state from
        // bindChannel.
        for (i in 0 until rvChannel.childCount) {
            applyChannelRow(rvChannel.getChildAt(i))
        }
    }

    private fun applyChannelRow(v: View) {
        // Only chText is hidden; the row's other children, such as the logo, stay visible.
        v.findViewById<View>(R.id.chText).visibility =
            if (channelsCollapsed) View.GONE else View.VISIBLE
        (v as? LinearLayout)?.gravity =
            if (channelsCollapsed) Gravity.CENTER else Gravity.CENTER_VERTICAL
    }

    /** Focus lands on a channel → confirm it, load its guide and schedule the live preview. */
    private fun onChannelFocused(pos: Int) {
        // An out-of-range position is ignored.
        val ch = channelList.getOrNull(pos) ?: return
        currentChannel = ch
        loadPrograms(ch)
        // If the same live preview is already pending or playing, schedulePreview returns without
        // restarting it.
        schedulePreview(ch, startSec = null, previewLive = true)
    }

    // ── bind ────────────────────────────────────────────────────────────────────────
    private fun bindChannel(v: View, ch: EonChannel) {
        v.findViewById<TextView>(R.id.chNum).text = ch.number.toString()
        v.findViewById<TextView>(R.id.chName).text = ch.name
        // Hide the row for channels without now-playing data to avoid blank gaps.
        val nowTv = v.findViewById<TextView>(R.id.chNow)
        nowTv.text = ch.nowTitle
        nowTv.visibility = if (ch.nowTitle.isEmpty()) View.GONE else View.VISIBLE
        val logo = v.findViewById<ImageView>(R.id.chLogo)
        // Coil shows the banner while loading and on failure; rows with no icon path get the
        // banner directly, so a recycled row never keeps the previous logo.
        if (ch.iconPath.isNotEmpty()) logo.load(ch.iconPath) {
            placeholder(R.drawable.app_banner); error(R.drawable.app_banner)
        } else logo.setImageResource(R.drawable.app_banner)
        applyChannelRow(v)
    }

    private fun bindProgram(v: View, e: EonEpgEntry) {
        v.findViewById<TextView>(R.id.pgTime).text = timeFmt.format(Date(e.startMs))
        v.findViewById<TextView>(R.id.pgTitle).text = e.title
        val now = System.currentTimeMillis()
        // The row counts as live when start ≤ now < end; e.g. 20:00–21:00 at 20:30 is live, and
        // the same program at 21:00 is ended.
        v.findViewById<TextView>(R.id.pgTag).text = when {
            e.startMs <= now && e.endMs > now -> "● UŽIVO"
            // The label for an ended program depends on currentChannel at bind time.
            e.endMs <= now -> if (currentChannel?.hasArchive == true) "⟲ Snimka" else "Završeno"
            else -> "Uskoro"
        }
    }

    private class FocusLinearLayoutManager(context: android.content.Context) :
        LinearLayoutManager(context) {
        /**
         * -1 means no focus is waiting; otherwise the row at this position gets focus after the
         * next layout that contains it.
         */
        var pendingFocusPos: Int = -1
        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            if (pendingFocusPos >= 0) {
                // If that row still isn't laid out, pendingFocusPos is kept and checked again
                // after the next layout pass.
                findViewByPosition(pendingFocusPos)?.let { view ->
                    pendingFocusPos = -1
                    view.requestFocus()
                }
            }
        }
    }

    // ── program list (selected channel × selected day) ──────────────────────────────
    private fun loadPrograms(ch: EonChannel) {
        // Refocusing the same channel keeps the day tab the user picked; a different channel
        // starts back on today.
        if (ch.id != loadedChannelId) {
            loadedChannelId = ch.id
            selectedDayStart = dayStart(0)
            dayAdapter.setSelected(0)
        }
        // Each call cancels the previous pending fetch, so scrolling quickly through channels
        // fetches only the one focus rests on, 300 ms later.
        pendingProgramLoad?.let { handler.removeCallbacks(it) }
        val r = Runnable { fetchPrograms(ch) }
        pendingProgramLoad = r
        handler.postDelayed(r, 300)
    }

    private fun fetchPrograms(ch: EonChannel) {
        // Marks this channel as the latest request before the coroutine starts, so an older fetch
        // that finishes later is discarded.
        epgJobChannelId = ch.id
        // Shows the skeleton and empties the list while loading.
        programSkeleton.visibility = View.VISIBLE
        programEmpty.visibility = View.GONE
        pgAdapter.submit(emptyList())
        lifecycleScope.launch {
            val now = System.currentTimeMillis()
            val result = try {
                // Seven 24-hour days back reaches earlier than midnight six days ago, so every day
                // tab is covered.
                eon.getEpg(ch.id, now - 7 * 86_400_000L, now + 86_400_000L).sortedBy { it.startMs }
            } catch (_: Exception) {
                // Any failure leaves an empty guide, so the column shows its empty message rather
                // than an error.
                emptyList()
            }
            // Only a fetch for a different channel invalidates this one; two fetches for the same
            // channel both render.
            if (epgJobChannelId != ch.id) return@launch
            channelEpg = result
            programSkeleton.visibility = View.GONE
            renderDay()
        }
    }

    /** Build the selected day's list and scroll to the live program. */
    private fun renderDay() {
        val start = selectedDayStart
        val end = start + 86_400_000L
        // An entry belongs to the day it starts on: with start at midnight, a 23:30–00:30 program
        // lands on the earlier day.
        val items = channelEpg.filter { it.startMs in start until end }
        programList = items
        pgAdapter.submit(items)
        programEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        // compact header: channel name · day name
        val dayName = dayList.firstOrNull { it.startMs == start }?.name ?: ""
        val ch = currentChannel?.name?.uppercase(Locale("hr")) ?: ""
        programHeader.text = if (dayName.isEmpty()) ch else "$ch  ·  $dayName"

        // scroll to the live program
        val now = System.currentTimeMillis()
        val idx = items.indexOfFirst { it.startMs <= now && it.endMs > now }
        // Only scrolls; focus is not moved here.
        if (idx >= 0) rvProgram.scrollToPosition(idx)

        // Refreshes the detail pane for the new day's list when the pane may be shown.
        if (categoriesCollapsed) showLiveDetails() else hideDetails()
    }

    // ── detail side panel ───────────────────────────────────────────────────────────
    private fun clearPrograms() {
        // Used when a category has no channels: the guide is emptied and the header reset.
        channelEpg = emptyList()
        programList = emptyList()
        pgAdapter.submit(emptyList())
        programEmpty.visibility = View.VISIBLE
        programHeader.text = "PROGRAM"
        hideDetails()
    }

    /** Prikaži detalje emisije koja je trenutno uživo (inače prve emisije). */
    private fun showLiveDetails() {
        if (programList.isEmpty()) { hideDetails(); return }
        val now = System.currentTimeMillis()
        val idx = programList.indexOfFirst { it.startMs <= now && it.endMs > now }
        // Falls back to the first program when nothing is airing, e.g. on a past day's tab.
        showDetails(if (idx >= 0) idx else 0)
    }

    /** Bind the detail panel + inline preview to the selected program. */
    private fun showDetails(pos: Int) {
        // Details stay hidden while the category column is expanded, so program focus there does
        // nothing.
        if (!categoriesCollapsed) return   // detalji samo dok je kolona kategorija skupljena
        // An invalid position hides the pane.
        val e = programList.getOrNull(pos) ?: run { hideDetails(); return }
        showDetailPane()
        detailTitle.text = e.title

        val now = System.currentTimeMillis()
        val status = when {
            e.startMs <= now && e.endMs > now -> "● UŽIVO"
            e.endMs <= now -> if (currentChannel?.hasArchive == true) "⟲ Snimka" else "Završeno"
            else -> "Uskoro"
        }
        // Whole minutes by integer division, e.g. 20:00–20:45 gives 45; a negative span is clamped
        // to 0.
        val durMin = ((e.endMs - e.startMs) / 60000).coerceAtLeast(0)
        detailMeta.text = "${timeFmt.format(Date(e.startMs))} – ${timeFmt.format(Date(e.endMs))}  ·  ${durMin} min  ·  $status"
        detailDesc.text = e.description

        val live = e.startMs <= now && e.endMs > now
        if (live && e.endMs > e.startMs) {
            // Elapsed fraction in thousandths, clamped to 0..1000: 20:00–21:00 at 20:15 gives
            // 15/60 × 1000 = 250.
            val progress = ((now - e.startMs).toFloat() / (e.endMs - e.startMs) * 1000).toInt().coerceIn(0, 1000)
            detailProgress.progress = progress
            detailProgress.visibility = View.VISIBLE
        } else {
            detailProgress.visibility = View.GONE
        }

        // The next program comes from the same day's list, so the last program of a day shows no
        // "next" line.
        val next = programList.getOrNull(pos + 1)
        if (next != null) {
            detailNext.text = "Slijedi u ${timeFmt.format(Date(next.startMs))} · ${next.title}"
            detailNext.visibility = View.VISIBLE
        } else {
            detailNext.visibility = View.GONE
        }

        // Epizodni poster ako ga kanal šalje
        if (e.iconPath.isNotEmpty()) {
            detailPoster.visibility = View.VISIBLE
            detailPoster.load(e.iconPath) { placeholder(R.drawable.app_banner); error(R.drawable.app_banner) }
        } else {
            detailPoster.visibility = View.GONE
        }

        // završene emisije s arhivom pokreću pregled snimke, sve ostalo pregled uživo
        val ch = currentChannel
        // Live programs and future ones preview the live stream; only ended programs on archive
        // channels preview the recording from e.startSec.
        if (ch != null) {
            when {
                live -> schedulePreview(ch, null, previewLive = true)
                e.endMs <= now && ch.hasArchive -> schedulePreview(ch, e.startSec, previewLive = false)
                else -> schedulePreview(ch, null, previewLive = true)
            }
        }
    }

    private fun hideDetails() {
        // Hiding the pane also re-lays the program list and stops the preview.
        detailPane.visibility = View.GONE
        applyProgramPaneLayout()
        cancelPreview()
    }

    private fun showDetailPane() {
        // Returns when already visible, so moving between programs doesn't replay the slide-in.
        if (detailPane.visibility == View.VISIBLE) return
        detailPane.visibility = View.VISIBLE
        applyProgramPaneLayout()
        // The pane starts offset by detailSlideFrom and slides to 0 over 220 ms.
        detailPane.translationX = detailSlideFrom
        detailPane.animate().translationX(0f).setDuration(220).start()
    }

    // ── Inline preview: LIVE stream when the channel is focused, REPLAY of ended programs
    //    with an archive. Starts only if it's the right channel and the display is still open. ──
    private fun schedulePreview(ch: EonChannel, startSec: Long?, previewLive: Boolean) {
        // With previews turned off, any pending or running preview is cleared.
        if (!eon.previewEnabled) { cancelPreview(); return }
        // Live previews always use 0 for the start, e.g. channel 42 live gives "42_0_true", while
        // a replay from 12345 gives "42_12345_false".
        val key = "${ch.id}_${startSec ?: 0}_$previewLive"
        // The same key with a pending start or a running player is left alone, so moving between
        // live programs on one channel keeps the stream.
        if (previewKey == key && (previewRunnable != null || previewPlayer != null)) return
        previewRunnable?.let { handler.removeCallbacks(it) }
        // Otherwise the pending start is cancelled and the current player released before the new
        // delay begins; a negative delay setting counts as 0.
        stopPreview()
        previewKey = key
        val r = Runnable { startPreview(ch, startSec, previewLive) }
        previewRunnable = r
        handler.postDelayed(r, eon.previewDelayMs.coerceAtLeast(0L))
    }

    private fun startPreview(ch: EonChannel, startSec: Long?, previewLive: Boolean) {
        val key = "${ch.id}_${startSec ?: 0}_$previewLive"
        // The spinner shows until the player reports READY; the badge stays hidden until then.
        previewBadge.visibility = View.GONE
        previewSpinner.visibility = View.VISIBLE
        detailPreview.visibility = View.VISIBLE
        lifecycleScope.launch {
            val url = try {
                eon.buildStreamUrl(ch, startSec, previewLive)
            } catch (_: Exception) {
                // If the stream URL can't be built, the preview area is hidden.
                stopPreview()
                return@launch
            }
            // bail if the user moved on while we were fetching the URL
            if (previewKey != key || !categoriesCollapsed) { stopPreview(); return@launch }
            try {
                // Streams are loaded as HLS with eon's user agent; redirects between http and
                // https are followed.
                val source = HlsMediaSource.Factory(
                    DefaultHttpDataSource.Factory()
                        .setUserAgent(eon.userAgent())
                        .setAllowCrossProtocolRedirects(true),
                ).createMediaSource(MediaItem.fromUri(url))
                // Each start builds a new player, muted so the preview makes no sound.
                val player = ExoPlayer.Builder(this@ClassicActivity).build()
                player.volume = 0f
                player.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        // The first READY state swaps the spinner for the badge.
                        if (playbackState == Player.STATE_READY) {
                            previewSpinner.visibility = View.GONE
                            previewBadge.visibility = View.VISIBLE
                        }
                    }
                })
                previewBadge.text = if (previewLive) "PREGLED UŽIVO" else "PREGLED SNIMKA"
                detailPreview.player = player
                player.setMediaSource(source)
                player.prepare()
                player.playWhenReady = true
                // Focus that left and came back while the first fetch ran makes a second player
                // for the same key; the first one is released, not left streaming unseen.
                previewPlayer?.release()
                previewPlayer = player
            } catch (_: Exception) {
                // Any failure while setting up the player hides the preview.
                stopPreview()
            }
        }
    }

    private fun stopPreview() {
        // Releases the player and detaches it from the view, but keeps previewKey and
        // previewRunnable.
        previewPlayer?.release()
        previewPlayer = null
        detailPreview.player = null
        detailPreview.visibility = View.GONE
        previewSpinner.visibility = View.GONE
        previewBadge.visibility = View.GONE
    }

    private fun cancelPreview() {
        // Unlike stopPreview, this also clears the pending start and the key, so the next
        // schedulePreview starts fresh even for the same channel.
        previewRunnable?.let { handler.removeCallbacks(it) }
        previewRunnable = null
        previewKey = ""
        stopPreview()
    }

    // ── days (Danas + previous 6 days) ──────────────────────────────────────────────
    private fun buildDays() {
        selectedDayStart = dayStart(0)
        // Offsets 0 to -6 give seven tabs, newest first.
        val list = (0 downTo -6).map { off ->
            val s = dayStart(off)
            val name = when (off) {
                // Offsets 0 and -1 get fixed labels; the other tabs show a short weekday in the
                // Croatian locale with its first letter capitalised.
                0 -> "Danas"; -1 -> "Jučer"
                else -> dayNameFmt.format(Date(s)).replaceFirstChar { it.uppercase() }
            }
            Day(s, name, dayDateFmt.format(Date(s)))
        }
        dayList = list
        dayAdapter.submit(list)
        // Today's tab starts selected, matching selectedDayStart.
        dayAdapter.setSelected(0)
    }

    private fun bindDay(v: View, d: Day) {
        v.findViewById<TextView>(R.id.dayName).text = d.name
        v.findViewById<TextView>(R.id.dayDate).text = d.date
    }

    private fun onDayFocused(pos: Int) {
        val d = dayList.getOrNull(pos) ?: return
        // Switching day re-renders from the cached channelEpg; no new fetch happens.
        selectedDayStart = d.startMs
        renderDay()
    }

    private fun dayStart(offsetDays: Int): Long {
        // Local midnight today, shifted by whole days; Calendar rolls over months and years, e.g.
        // offset -1 on 1 January gives 31 December of the previous year.
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        c.add(Calendar.DAY_OF_YEAR, offsetDays)
        return c.timeInMillis
    }

    // ── playback ────────────────────────────────────────────────────────────────────
    private fun onProgramClicked(pos: Int) {
        // Ignored if the position is invalid or no channel is current.
        val e = programList.getOrNull(pos) ?: return
        val ch = currentChannel ?: return
        val now = System.currentTimeMillis()
        when {
            // LIVE → fullscreen live player
            e.startMs <= now && e.endMs > now -> playLive(ch)

            // ended on an archived channel → fullscreen replay
            e.endMs <= now -> {
                // An ended program on an archive channel opens a replay bounded by its start and
                // end seconds; on other channels it only shows a toast.
                if (ch.hasArchive) play(ch, e.startSec, e.endSec, e.title)
                else toast("Replay nije dostupan za ovaj kanal")
            }

            else -> toast("Emisija još nije počela")
        }
    }

    /** Pokreni fullscreen LIVE reprodukciju za dani kanal. */
    private fun playLive(ch: EonChannel) {
        // Stored so the startup jump can return to this channel when startOnLastChannel is set.
        eon.lastChannelId = ch.id
        startActivity(Intent(this, PlayerActivity::class.java).putExtra("channel_id", ch.id))
    }

    /** Open fullscreen replay of the program's UTC start/end range. */
    private fun play(ch: EonChannel, startSec: Long, endSec: Long, title: String) {
        eon.lastChannelId = ch.id
        startActivity(
            Intent(this, PlayerActivity::class.java)
                .putExtra("channel_id", ch.id)
                .putExtra("start_utc", startSec)
                .putExtra("end_utc", endSec)
                .putExtra("title", title),
        )
    }

    private fun focusFirst(rv: RecyclerView) {
        // Posted so row 0 can be laid out first; falls back to focusing the RecyclerView itself.
        rv.post { (rv.findViewHolderForAdapterPosition(0)?.itemView ?: rv).requestFocus() }
    }

    /** Focus the item at [pos]; if it isn't laid out yet, scroll to it and focus it once layout completes. */
    private fun focusAt(rv: RecyclerView, pos: Int) {
        // A negative position is ignored.
        if (pos < 0) return
        val vh = rv.findViewHolderForAdapterPosition(pos)
        if (vh != null) {
            vh.itemView.requestFocus()
            return
        }
        (rv.layoutManager as? FocusLinearLayoutManager)?.apply {
            pendingFocusPos = pos
            scrollToPositionWithOffset(pos, 0)
        }
    }

    private fun focusSelectedCategory() = focusAt(rvCategory, catAdapter.selectedPos.coerceAtLeast(0))
    /**
     * Uses the adapter selection when there is one; otherwise the index of currentChannel, or 0
     * when it isn't in the list.
     */
    private fun focusSelectedChannel() = focusAt(rvChannel,
        if (chAdapter.selectedPos >= 0) chAdapter.selectedPos
        else channelList.indexOfFirst { it.id == currentChannel?.id }.coerceAtLeast(0))
    private fun focusSelectedDay() = focusAt(rvDay,
        dayList.indexOfFirst { it.startMs == selectedDayStart }.coerceAtLeast(0))
    /**
     * Uses the adapter selection when there is one; otherwise the live program, or 0 when nothing
     * is airing.
     */
    private fun focusSelectedProgram() = focusAt(rvProgram,
        if (pgAdapter.selectedPos >= 0) pgAdapter.selectedPos
        else { val now = System.currentTimeMillis(); programList.indexOfFirst { it.startMs <= now && it.endMs > now }.coerceAtLeast(0) })

    private fun toast(msg: String) =
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /** Intercept LEFT/RIGHT so focus can't jump between categories skipping channels. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are handled; key-up and all other keys fall through to the default
        // dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Column moves react only to the first press, so holding Left/Right can't skip several
            // columns.
            if (event.repeatCount == 0) {
                when (event.keyCode) {
                    // RIGHT moves focus one column to the right.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // When focus is outside the four columns, e.g. on the rail icons, the
                        // default dispatch handles the key.
                        when {
                            rvCategory.hasFocus() -> { focusSelectedChannel(); return true }
                            rvChannel.hasFocus() -> { focusSelectedDay(); return true }
                            rvDay.hasFocus() -> { focusSelectedProgram(); return true }
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        when {
                            rvProgram.hasFocus() -> { focusSelectedDay(); return true }
                            rvDay.hasFocus() -> { focusSelectedChannel(); return true }
                            rvChannel.hasFocus() -> { focusSelectedCategory(); return true }
                        }
                    }
                }
            }
            // DOWN at the end of the program list wraps to the top, UP at the start wraps to the bottom.
            if (rvProgram.hasFocus() &&
                (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                // pos is the program that last received focus, since focus sets the adapter
                // selection.
                val pos = pgAdapter.selectedPos
                val last = programList.lastIndex
                val downFromEnd = event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && pos >= last
                val upFromStart = event.keyCode == KeyEvent.KEYCODE_DPAD_UP && pos <= 0
                // E.g. with 12 programs, DOWN on index 11 focuses index 0, and UP on index 0
                // focuses index 11.
                if (pos >= 0 && last >= 0 && (downFromEnd || upFromStart)) {
                    // Consume the full auto-repeat stream to avoid hopping top↔bottom repeatedly
                    // when holding the key.
                    if (event.repeatCount == 0) {
                        focusAt(rvProgram, if (downFromEnd) 0 else last)
                    }
                    return true
                }
            }
            // Numeric keypad jump to channel
            val digit = digitOf(event.keyCode)
            if (digit >= 0) { onDigit(digit); return true }

            if (event.repeatCount == 0) {
                // Key mapping comes from RemoteAction.forKey with eon; any unmapped key falls
                // through to the default dispatch.
                when (RemoteAction.forKey(eon, event.keyCode)) {
                    RemoteAction.SETTINGS -> {
                        startActivity(Intent(this, SettingsActivity::class.java))
                        return true
                    }
                    RemoteAction.GUIDE -> {
                        startActivity(Intent(this, GridEpgActivity::class.java))
                        return true
                    }
                    RemoteAction.SEARCH -> {
                        startActivity(Intent(this, SearchActivity::class.java))
                        return true
                    }
                    RemoteAction.PREVIEW -> {
                        togglePreviewSetting()
                        return true
                    }
                    else -> Unit
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    private fun togglePreviewSetting() {
        // The new value is stored on eon immediately.
        eon.previewEnabled = !eon.previewEnabled
        if (!eon.previewEnabled) {
            cancelPreview()
        } else if (categoriesCollapsed) {
            currentChannel?.let { schedulePreview(it, null, previewLive = true) }
        }
        toast(if (eon.previewEnabled) "Pregled uključen" else "Pregled isključen")
    }

    // ── numeric channel jump ────────────────────────────────────────────────────────
    private fun digitOf(kc: Int): Int = when (kc) {
        in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> kc - KeyEvent.KEYCODE_0
        in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> kc - KeyEvent.KEYCODE_NUMPAD_0
        else -> -1
    }

    private fun onDigit(d: Int) {
        // The buffer keeps the last four digits, e.g. typing 1, 2, 3, 4, 5 leaves "2345".
        jumpBuffer = (jumpBuffer + d).takeLast(4)          // npr. "0", "06", "065", "0653"
        channelJumpOverlay.text = jumpBuffer
        channelJumpOverlay.visibility = View.VISIBLE
        // Each digit restarts the 1400 ms timer, so the jump commits only after typing stops.
        handler.removeCallbacks(jumpRunnable)
        handler.postDelayed(jumpRunnable, 1400)            // commit after the user stops typing
    }

    private fun commitJump() {
        // Leading zeros parse away, e.g. "0065" gives 65; the buffer is cleared before the jump.
        val num = jumpBuffer.toIntOrNull()
        jumpBuffer = ""
        channelJumpOverlay.visibility = View.GONE
        if (num != null) jumpToChannel(num)
    }

    /** Selektiraj i pokaži kanal s danim brojem (iz trenutne ili kategorije koja ga sadrži). */
    private fun jumpToChannel(number: Int) {
        // Searches every channel, not just the current category, and takes the first with that
        // number.
        val target = eon.channels.find { it.number == number }
        if (target == null) { toast("Nema kanala $number"); return }

        // Already in the current channel list? inače prebaci kategoriju na onu koja ga sadrži.
        var idx = channelList.indexOfFirst { it.id == target.id }
        if (idx < 0) {
            // Switches to the first category, in list order, that contains the channel.
            val catIdx = categoriesList.indexOfFirst { it.channelIds.contains(target.id) }
            if (catIdx >= 0) {
                catAdapter.setSelected(catIdx)
                onCategoryFocused(catIdx)
                // Focus leaves the category column now: left on the old category row, the column's
                // relayout would hand it back to that row and reload its channels.
                rvChannel.requestFocus()
                idx = channelList.indexOfFirst { it.id == target.id }
            }
        }
        // A channel found in no category ends the jump without a message.
        if (idx < 0) return

        // Categories collapse while channels stay expanded, leaving selection and focus on the
        // channel.
        setColumnsCollapsed(cat = true, chan = false)   // ostavi odabir i fokus na kanalu
        // Scrolls once the list is laid out, then focuses the row 60 ms later; focus selects it
        // through ColAdapter and runs onChannelFocused.
        rvChannel.post {
            (rvChannel.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(idx, 0)
            rvChannel.postDelayed({
                val vh = rvChannel.findViewHolderForAdapterPosition(idx)
                // If the row still isn't laid out, selection and loading happen directly, without
                // focus.
                if (vh != null) vh.itemView.requestFocus()
                else { chAdapter.setSelected(idx); onChannelFocused(idx) }
            }, 60)
        }
    }

    // ── adapter: focus elevation + selection tracking ───────────────────────────────
    class ColAdapter(private val layoutId: Int) :
        RecyclerView.Adapter<ColAdapter.VH>() {
        /**
         * Plain holder; all binding is done through the bind callback.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v)

        var items: List<Any> = emptyList()
        /**
         * The callback receives the row view, its item and whether that row is selected.
         */
        var bind: (View, Any, Boolean) -> Unit = { _, _, _ -> }
        var onFocus: (Int) -> Unit = {}
        var onClick: (Int) -> Unit = {}
        /**
         * -1 means nothing is selected; submit resets it to this value.
         */
        private var selected = -1
        val selectedPos: Int get() = selected

        /**
         * Kept only while attached, so notifications can be deferred during layout or scroll.
         */
        private var rv: RecyclerView? = null
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) { rv = recyclerView }
        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) { rv = null }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, position: Int) {
            val item = items[position]
            // The activated state marks the selected row; translationZ is reset because recycled
            // rows may keep a raised elevation.
            h.itemView.isActivated = position == selected
            h.itemView.translationZ = 0f
            bind(h.itemView, item, position == selected)
            h.itemView.setOnFocusChangeListener { v, hasFocus ->
                val p = h.bindingAdapterPosition
                if (hasFocus && p >= 0) {
                    setSelected(p)
                    onFocus(p)
                }
                // The focused row is raised by 6 pixels of translationZ over 130 ms and lowered
                // again when focus leaves.
                v.animate().translationZ(if (hasFocus) 6f else 0f).setDuration(130).start()
            }
            h.itemView.setOnClickListener {
                val p = h.bindingAdapterPosition
                if (p >= 0) onClick(p)
            }
        }

        fun setSelected(pos: Int) {
            // Selecting the current row does nothing; otherwise both the old and the new row are
            // rebound.
            if (pos == selected) return
            val old = selected
            selected = pos
            notifyChangedSafely(old)
            notifyChangedSafely(pos)
        }

        private fun notifyChangedSafely(pos: Int) {
            // Out-of-range positions, including -1, are ignored.
            if (pos < 0 || pos >= items.size) return
            val recycler = rv
            // Notifying during layout or scrolling is deferred to a post, and the position is
            // checked again when the post runs.
            if (recycler != null && (recycler.isComputingLayout || recycler.scrollState != RecyclerView.SCROLL_STATE_IDLE)) {
                recycler.post {
                    if (pos in items.indices) notifyItemChanged(pos)
                }
            } else {
                notifyItemChanged(pos)
            }
        }

        @Suppress("NotifyDataSetChanged")
        fun submit(list: List<Any>) { items = list; selected = -1; notifyDataSetChanged() }
    }
}
