/*
 * Plays a channel full screen with ExoPlayer over HLS, either live or as catch-up of a past
 * program, and maps remote-control keys to surfing, scrubbing, a mini channel list and an
 * audio/subtitle picker. onCreate resolves the channel from intent extras and passes it to
 * playChannel, which records live or catch-up state, builds the stream URL in a coroutine and
 * starts the player; reloadCatchupAt follows the same path with a new start time. Catch-up state
 * is kept in wall-clock milliseconds (the program window and the start of the loaded stream), so
 * the playhead is streamStartWall plus the player position. One main-looper Handler runs position
 * saving, bar hiding, bar refreshing and debounced seeks, and onDestroy removes each of them
 * before releasing the player.
 */
package hr.ixrebex.eontv.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import hr.ixrebex.eontv.EonApp
import hr.ixrebex.eontv.R
import hr.ixrebex.eontv.databinding.ActivityPlayerBinding
import hr.ixrebex.eontv.eon.EonChannel
import hr.ixrebex.eontv.eon.EonClient
import hr.ixrebex.eontv.eon.EonLog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Fullscreen player. Live channels or catch-up (with time-shift bar). */
class PlayerActivity : FragmentActivity() {

    /**
     * Read from the application object on every access rather than stored in a field.
     */
    private val eon: EonClient get() = (application as EonApp).eon
    private lateinit var binding: ActivityPlayerBinding
    /**
     * Nullable so onDestroy can release it and clear the reference; every use goes through ?. or
     * let, so work that runs after release does nothing.
     */
    private var player: ExoPlayer? = null
    /** The stream being asked for; a newer request cancels it, so the last one asked plays. */
    private var streamJob: Job? = null
    private var channel: EonChannel? = null
    /**
     * Set by playChannel from whether a start time was given; gates scrubbing, surfing, the
     * catch-up bar and which remote actions are consumed.
     */
    private var live = true
    /**
     * Every delayed runnable in this class is posted here, and onDestroy removes each one.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted 5 s after showInfo; showInfo removes it before posting again, so the timer restarts
     * from the latest show.
     */
    private val hideInfo = Runnable {
        binding.infoPanel.visibility = View.GONE
        binding.backBtn.visibility = View.GONE
    }

    /**
     * Channel order used for surfing and the mini guide; loaded once in onCreate.
     */
    private var sorted: List<EonChannel> = emptyList()
    private lateinit var miniGuideAdapter: MiniGuideAdapter
    /**
     * Reused by the catch-up bar and by INFO during catch-up, where the channel's current title
     * would describe a different program.
     */
    private var currentProgramTitle: String = ""

    // Catch-up bookkeeping: the active stream begins at streamStartWall and mirrors the program air window.
    private var catchupChannelId = 0
    /**
     * Program start in UTC seconds; together with catchupChannelId it keys the saved resume
     * position.
     */
    private var catchupStartSec = 0L
    /**
     * Wall-clock ms of the program's start; seek and reload targets are clamped to [progStartWall,
     * progEndWall].
     */
    private var progStartWall = 0L
    private var progEndWall = 0L
    /**
     * Wall-clock ms that matches position 0 of the loaded stream; it moves when reloadCatchupAt
     * opens the program at a later point.
     */
    private var streamStartWall = 0L

    /**
     * Formats the catch-up bar's position and end time as hours and minutes in the device locale.
     */
    private val timeFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Reposts itself every 15 s until removed; started by playChannel and onResume for catch-up,
     * and stopped by playChannel, onPause and onDestroy.
     */
    private val savePosRunnable = object : Runnable {
        override fun run() { savePos(); handler.postDelayed(this, 15_000L) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing start extra reads as 0, which playChannel treats as a live request.
        val id = intent.getIntExtra(EXTRA_CHANNEL_ID, 0)
        val start = intent.getLongExtra(EXTRA_START_UTC, 0L)
        val end = intent.getLongExtra(EXTRA_END_UTC, 0L)
        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val ch = eon.findChannel(id)
        // Closes before the player is built, so no later code runs without a channel.
        if (ch == null) { Toast.makeText(this, "Channel not found", Toast.LENGTH_SHORT).show(); finish(); return }

        // Loaded before playback starts so surfing and the mini guide have the list as soon as
        // keys arrive.
        sorted = eon.sortedChannels()
        // Must run before playChannel, whose coroutine uses the player field.
        setupPlayer()
        playChannel(ch, start, end, title)
    }

    /**
     * Called once from onCreate: builds the player with the buffering and bandwidth settings
     * below, attaches its listener and sets up the mini-guide list.
     */
    private fun setupPlayer() {
        binding.backBtn.setOnClickListener { finish() }

        // Leaner buffering than the defaults, so stream start isn't delayed by build-up of a
        // large buffer before playback can begin.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ 15_000,
                /* maxBufferMs = */ 50_000,
                /* bufferForPlaybackMs = */ 800,
                /* bufferForPlaybackAfterRebufferMs = */ 1_500,
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // Start from a high bitrate estimate so a high-quality variant is picked right away.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(this)
            .setInitialBitrateEstimate(20_000_000L)
            .build()

        // The player is built with the custom load control and bandwidth meter from above.
        val p = ExoPlayer.Builder(this)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .build()
        binding.playerView.player = p
        // Keep the last video frame across playback resets/reloads (seek back/forward, restart),
        // so the surface doesn't blank to black until the reloaded stream renders its first frame.
        binding.playerView.setKeepContentOnPlayerReset(true)
        // State changes drive the spinner and clear the saved position; errors are logged and
        // shown in a toast.
        p.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Spinner only while buffering.
                binding.playerProgress.visibility =
                    if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                // Reaching the end of a catch-up stream clears its saved position, so reopening
                // the same program starts from the top; catchupChannelId is 0 during live
                // playback.
                if (state == Player.STATE_ENDED && catchupChannelId != 0) {
                    eon.clearCatchupPosition(catchupChannelId, catchupStartSec)
                }
                // Debug: log the stream duration once the player is ready.
                if (state == Player.STATE_READY) {
                    Log.d("PlayerDur", "duration=${player?.duration} live=$live seekable=${player?.isCurrentMediaItemSeekable}")
                }
            }
            // Playback errors leave the activity open, unlike failures while building the stream
            // URL in playChannel, which call finish.
            override fun onPlayerError(error: PlaybackException) {
                logPlaybackError(error)
                Toast.makeText(this@PlayerActivity,
                    "Playback error: ${error.errorCodeName}", Toast.LENGTH_LONG).show()
            }
            // Logs the metadata entries the stream sends.
            override fun onMetadata(metadata: Metadata) {
                for (i in 0 until metadata.length()) {
                    Log.d("StreamMeta", metadata.get(i).toString())
                }
            }
        })
        player = p

        // A channel picked from the mini guide closes the guide and opens that channel live (start
        // 0).
        miniGuideAdapter = MiniGuideAdapter(onClick = { ch ->
            hideMiniGuide()
            playChannel(ch, 0, 0, "")
        })
        binding.miniGuide.layoutManager = LinearLayoutManager(this)
        binding.miniGuide.adapter = miniGuideAdapter
    }

    /**
     * Switches playback to a channel: live when startUtc is 0 or below, otherwise catch-up of the
     * window from startUtc to endUtc, both in UTC seconds.
     */
    private fun playChannel(ch: EonChannel, startUtc: Long, endUtc: Long, title: String) {
        val landedOnLive = startUtc <= 0L
        EonLog.i("Play", "open ch=${ch.id}/${ch.name} ${if (landedOnLive) "LIVE" else "catchup start=$startUtc"}")
        // Saves the outgoing catch-up position before the fields describing it are overwritten
        // below; doing this later would store a wrong offset.
        savePos()
        handler.removeCallbacks(savePosRunnable)
        // Drops a pending debounced seek from the previous stream so it cannot be applied to the
        // new one.
        handler.removeCallbacks(applySeekRunnable); scrubbing = false
        live = landedOnLive
        channel = ch
        if (live) {
            // Only live playback records the channel as the last one watched.
            eon.lastChannelId = ch.id
            // catchupChannelId 0 marks "no catch-up" for savePos and the STATE_ENDED handler.
            catchupChannelId = 0
            progStartWall = 0L; progEndWall = 0L; streamStartWall = 0L
            binding.catchupBar.visibility = View.GONE
            handler.removeCallbacks(posUpdater); handler.removeCallbacks(hideCatchupBar)
        } else {
            catchupChannelId = ch.id
            catchupStartSec = startUtc
            progStartWall = startUtc * 1000L
            // Without an end after the start, a 2-hour program is assumed: start 1 000 000 s gives
            // end 1 000 000 000 + 7 200 000 ms.
            progEndWall = if (endUtc > startUtc) endUtc * 1000L else startUtc * 1000L + 2 * 3600_000L
            // A catch-up stream opens at program start, so stream position 0 is initially
            // progStartWall.
            streamStartWall = progStartWall
        }
        binding.playerProgress.visibility = View.VISIBLE

        // Cancelling the earlier job means only the newest request reaches the player.
        streamJob?.cancel()
        streamJob = lifecycleScope.launch {
            try {
                // Live passes a null start time and catch-up passes startUtc in seconds; any
                // exception other than cancellation ends up in the catch block below.
                val url = eon.buildStreamUrl(ch, if (landedOnLive) null else startUtc, landedOnLive)
                val src = source(url)
                player?.let { p ->
                    p.setMediaSource(src)
                    p.prepare()
                    // Resume a catch-up from where the viewer left off, if there's a saved position.
                    if (!landedOnLive) {
                        // The saved value is ms from program start, which equals the stream
                        // position because this stream opens at program start; only offsets over
                        // 10 s are applied.
                        val resume = eon.catchupPosition(ch.id, startUtc)
                        if (resume > 10_000L) {
                            p.seekTo(resume)
                            Toast.makeText(this@PlayerActivity, "Nastavljam gledanje", Toast.LENGTH_SHORT).show()
                        }
                    }
                    p.playWhenReady = true
                }
                showInfo(ch, title, landedOnLive)
                if (!landedOnLive) {
                    // Position saving and the catch-up bar are started only for catch-up.
                    handler.postDelayed(savePosRunnable, 15_000L)
                    showCatchupBar()
                }
            } catch (e: Exception) {
                // Rethrowing cancellation lets a newer playChannel or reloadCatchupAt replace this
                // job without the error path closing the activity.
                if (e is CancellationException) throw e
                binding.playerProgress.visibility = View.GONE
                EonLog.e("Play", "cannot build/start stream ch=${ch.id}/${ch.name} live=$landedOnLive", e)
                Toast.makeText(this@PlayerActivity, e.message ?: "Cannot play channel",
                    Toast.LENGTH_LONG).show()
                // A stream that cannot be built or started closes the player screen.
                finish()
            }
        }
    }

    /** Builds an HLS media source that sends the stream user agent and follows cross-protocol redirects. */
    private fun source(url: String): HlsMediaSource {
        // Each source gets a fresh HTTP factory carrying the client's stream user agent.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(eon.streamUserAgent())
            .setAllowCrossProtocolRedirects(true)
        return HlsMediaSource.Factory(httpFactory)
            .createMediaSource(MediaItem.fromUri(url))
    }

    /** Logs playback-error diagnostics, including HTTP details found in the cause chain. */
    private fun logPlaybackError(error: PlaybackException) {
        // Builds one log message: the error code and message, then the details of each HTTP
        // failure found while walking the cause chain.
        val sb = StringBuilder()
            .append("stream failed: ${error.errorCodeName} (code ${error.errorCode})")
        error.message?.let { sb.append(" — ").append(it) }
        var found = false
        var cause: Throwable? = error
        var depth = 0
        // The depth limit bounds the walk to ten causes.
        while (cause != null && depth < 10) {
            // InvalidResponseCodeException is a subclass of HttpDataSourceException, so it must be
            // matched first to reach the response-code branch.
            when (cause) {
                is HttpDataSource.InvalidResponseCodeException -> {
                    found = true
                    sb.append("\nHTTP ${cause.responseCode} ${cause.responseMessage ?: ""}".trimEnd())
                    sb.append("\nURL: ${cause.dataSpec.uri}")
                    // Include the response body, if any.
                    val body = try {
                        // Decoding failures give an empty body so logging continues; at most 600
                        // characters of the body are kept.
                        String(cause.responseBody, Charsets.UTF_8).trim()
                    } catch (_: Exception) { "" }
                    if (body.isNotEmpty()) sb.append("\nEON odgovor: ").append(body.take(600))
                    hintFor(cause.responseCode)?.let { sb.append("\n").append(it) }
                    // The walk stops at the first response-code error; connection-level entries
                    // already appended from outer causes stay in the message.
                    break
                }
                is HttpDataSource.HttpDataSourceException -> {
                    // Connection-level failure; keep walking down the cause chain.
                    found = true
                    sb.append("\nHTTP greška (${cause.javaClass.simpleName}) na: ${cause.dataSpec.uri}")
                }
            }
            cause = cause.cause; depth++
        }
        // The throwable is attached only when no HTTP detail was found, so the stack trace is
        // logged only in that case.
        EonLog.e("Player", sb.toString(), if (found) null else error)
    }

    /** Human hint for common HTTP error codes. */
    private fun hintFor(code: Int): String? = when (code) {
        403 -> "→ 403: EON je odbio stream. Najčešće limit uređaja / istovremenih streamova, " +
            "istekla sesija ili nevažeći potpis. Ukloni uređaj u službenoj EON aplikaciji ili " +
            "pokušaj kasnije."
        401 -> "→ 401: sesija/token nevažeći — potrebna ponovna prijava."
        404 -> "→ 404: stream nije pronađen (catch-up prozor je možda istekao)."
        else -> null
    }

    /** Re-opens the current catch-up program at an absolute wall time (seek beyond the loaded window). */
    private fun reloadCatchupAt(wallMs: Long) {
        // Without a current channel there is nothing to reload.
        val ch = channel ?: return
        // Clamped to the program window, so a target before the start reloads from progStartWall;
        // set before loading so playheadWall uses the new base immediately.
        streamStartWall = wallMs.coerceIn(progStartWall, progEndWall)
        binding.playerProgress.visibility = View.VISIBLE
        streamJob?.cancel()
        streamJob = lifecycleScope.launch {
            try {
                val url = eon.buildStreamUrl(ch, streamStartWall / 1000L, false)
                // After onDestroy has released the player, the reload stops here.
                val p = player ?: return@launch
                p.setMediaSource(source(url)); p.prepare(); p.playWhenReady = true
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                binding.playerProgress.visibility = View.GONE
                EonLog.e("Play", "catch-up reload failed ch=${ch.id} at=$wallMs", e)
                Toast.makeText(this@PlayerActivity, e.message ?: "Greška", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showInfo(ch: EonChannel, title: String, isLive: Boolean) {
        binding.infoChannel.text = "${ch.number} · ${ch.name}"
        // An empty title falls back to the channel's current program title.
        currentProgramTitle = title.ifEmpty { ch.nowTitle }
        binding.infoProgram.text = if (!isLive && currentProgramTitle.isNotEmpty())
            "⟲ $currentProgramTitle" else currentProgramTitle
        // Progress is shown only for live playback; catch-up uses -1, which hides the bar. It is
        // scaled by 1000, so 0.25 sets 250.
        val progress = if (isLive) ch.nowProgress(System.currentTimeMillis()) else -1f
        if (progress >= 0f) {
            binding.infoProgress.progress = (progress * 1000).toInt()
            binding.infoProgress.visibility = View.VISIBLE
        } else binding.infoProgress.visibility = View.GONE
        binding.infoPanel.visibility = View.VISIBLE
        binding.backBtn.visibility = View.VISIBLE
        // Removing before posting restarts the 5 s hide timer on every call.
        handler.removeCallbacks(hideInfo)
        handler.postDelayed(hideInfo, 5000L)
    }

    /**
     * Routes keys by priority: an open mini guide, then an open track picker, then catch-up
     * scrubbing, then remote actions on first press, then live up/down surfing; anything else goes
     * to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Mini-guide open → give keys to RecyclerView navigation; OK will play the focused channel.
        if (miniGuideOpen()) {
            // Back or Escape closes the guide; every other key, OK included, is left to the list.
            if (event.action == KeyEvent.ACTION_DOWN &&
                (event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                hideMiniGuide(); return true
            }
            return super.dispatchKeyEvent(event)
        }
        // Track picker open → intercept navigation so OK selects a track, not the mini-guide.
        if (tracksOpen()) {
            val down = event.action == KeyEvent.ACTION_DOWN
            if (down && (event.keyCode == KeyEvent.KEYCODE_BACK ||
                        event.keyCode == KeyEvent.KEYCODE_ESCAPE ||
                        RemoteAction.forKey(eon, event.keyCode) == RemoteAction.TRACKS)) {
                hideTracks(); return true
            }
            return super.dispatchKeyEvent(event)
        }

        val down = event.action == KeyEvent.ACTION_DOWN

        // Catch-up: HOLD Left/Right to accelerate (10s → 30s → 1min → 3min → 5min → 10min).
        if (!live && down) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> { onScrub(-1, event.repeatCount); return true }
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { onScrub(1, event.repeatCount); return true }
            }
        }
        // Function/transport keys — fire on first press only (avoid key-repeat double action).
        if (down && event.repeatCount == 0) {
            when (RemoteAction.forKey(eon, event.keyCode)) {
                // Channel up/down are consumed only in live mode; during catch-up they fall
                // through.
                RemoteAction.CHANNEL_UP -> if (live) { surf(1); return true }
                RemoteAction.CHANNEL_DOWN -> if (live) { surf(-1); return true }
                // During live playback an empty title makes showInfo use the channel's current
                // program.
                RemoteAction.INFO -> { channel?.let { showInfo(it, if (live) "" else currentProgramTitle, live) }; if (!live) showCatchupBar(); return true }
                RemoteAction.PLAY_PAUSE -> { player?.let { it.playWhenReady = !it.playWhenReady }; return true }
                RemoteAction.GUIDE -> { channel?.let { openGuide(it) }; return true }
                RemoteAction.START_OVER -> { restartCurrent(); return true }
                RemoteAction.TRACKS -> { showTracks(); return true }
                else -> {}
            }
            // OK opens the mini guide only when no remote action claimed the key.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
                showMiniGuide(); return true
            }
        }
        // Live-only behaviors.
        if (live && down) when (event.keyCode) {
            // No repeat check here, so holding up or down keeps surfing.
            KeyEvent.KEYCODE_DPAD_UP -> { surf(1); return true }
            KeyEvent.KEYCODE_DPAD_DOWN -> { surf(-1); return true }
        }
        if (down) {
            Log.d("PlayerKeys", "unhandled key ${event.keyCode} / ${KeyEvent.keyCodeToString(event.keyCode)} live=$live")
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Stream start plus player position; a stream starting at 20:00:00 with position 90 000 ms
     * gives 20:01:30.
     */
    private fun playheadWall(): Long = streamStartWall + (player?.currentPosition ?: 0L)
    /**
     * At least 1 ms, so refreshCatchupBar never divides by zero.
     */
    private fun progDuration(): Long = (progEndWall - progStartWall).coerceAtLeast(1L)

    // --- catch-up seek with accelerating steps while a direction key is held ---
    private var seekTargetWall = 0L
    /**
     * While true, posUpdater does not overwrite the bar and showCatchupBar does not schedule its
     * auto-hide.
     */
    private var scrubbing = false
    private var lastStep = 10_000L
    private val applySeekRunnable = Runnable { applySeek() }

    /**
     * The first press seeds the target from the playhead; each press moves it by one step within
     * the program window. The seek is applied 380 ms after the last press, so a held key produces
     * one seek, and the bar hides 4.5 s after the last press. Example: playhead 20:10:00 and a
     * right press with repeat 0 give target 20:10:10.
     */
    private fun onScrub(dir: Int, repeat: Int) {
        if (live) return
        if (!scrubbing) { scrubbing = true; seekTargetWall = playheadWall() }
        val step = stepFor(repeat)
        lastStep = step
        seekTargetWall = (seekTargetWall + dir * step).coerceIn(progStartWall, progEndWall)
        showCatchupBar()
        handler.removeCallbacks(applySeekRunnable)
        handler.postDelayed(applySeekRunnable, 380L)
        handler.removeCallbacks(hideCatchupBar)
        handler.postDelayed(hideCatchupBar, 4500L)
    }

    /**
     * Repeat counts 0–1 step 10 s, 2–5 step 30 s, 6–11 step 1 min, 12–19 step 3 min, 20–31 step 5
     * min, and 32 or more step 10 min; repeat 7 gives 60 000 ms.
     */
    private fun stepFor(repeat: Int) = when {
        repeat < 2 -> 10_000L          // short press: fast 10 seconds
        repeat < 6 -> 30_000L          // 30 seconds
        repeat < 12 -> 60_000L         // 1 minute
        repeat < 20 -> 180_000L        // 3 minutes
        repeat < 32 -> 300_000L        // 5 minutes
        else -> 600_000L               // 10 minutes
    }

    private fun fmtStep(ms: Long): String = if (ms < 60_000L) "${ms / 1000} s" else "${ms / 60_000} min"

    /**
     * Seeks within the loaded stream when the target falls inside its known duration; otherwise,
     * including an unknown (non-positive) duration, reopens the program at the target. Example:
     * stream from 20:00 lasting 30 min with target 20:45 gives inStream 45 min, over the duration,
     * so a reload happens.
     */
    private fun applySeek() {
        val p = player ?: return
        val inStream = seekTargetWall - streamStartWall
        val dur = p.duration
        if (dur > 0 && inStream in 0..dur) p.seekTo(inStream) else reloadCatchupAt(seekTargetWall)
    }

    private fun refreshCatchupBar(posWall: Long) {
        binding.catchupTitle.text = currentProgramTitle.ifEmpty { "Snimka" }
        // Progress is in thousandths of the program: 30 min into a 60 min program gives 500.
        val pos = (posWall - progStartWall).coerceIn(0, progDuration())
        binding.catchupSeek.progress = ((pos * 1000) / progDuration()).toInt()
        binding.catchupPos.text = timeFmt.format(Date(posWall))
        binding.catchupEnd.text = timeFmt.format(Date(progEndWall))
    }

    /**
     * Clearing scrubbing here makes the next press seed its target from the real playhead again.
     */
    private val hideCatchupBar = Runnable {
        scrubbing = false
        binding.catchupBar.visibility = View.GONE
        handler.removeCallbacks(posUpdater)
    }

    /**
     * While the bar is visible and the user isn't scrubbing, refreshes it every second; it reposts
     * itself until removed.
     */
    private val posUpdater = object : Runnable {
        override fun run() {
            if (binding.catchupBar.visibility == View.VISIBLE && !scrubbing) refreshCatchupBar(playheadWall())
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Shows the scrub target while scrubbing and the playhead otherwise, and restarts the 1 s
     * updater.
     */
    private fun showCatchupBar() {
        if (live) return
        binding.catchupBar.visibility = View.VISIBLE
        refreshCatchupBar(if (scrubbing) seekTargetWall else playheadWall())
        handler.removeCallbacks(posUpdater); handler.postDelayed(posUpdater, 1000L)
        handler.removeCallbacks(hideCatchupBar)
        // While scrubbing, hiding is left to the timer in onScrub.
        if (!scrubbing) handler.postDelayed(hideCatchupBar, 4500L)
    }

    /**
     * In live mode, reopens the current program as catch-up from its start through playChannel,
     * only when that start time is known; in catch-up, reloads at program start.
     */
    private fun restartCurrent() {
        val ch = channel ?: return
        if (live) {
            if (ch.nowStartMs > 0) {
                playChannel(ch, ch.nowStartMs / 1000L, ch.nowEndMs / 1000L, ch.nowTitle)
                Toast.makeText(this, "Od početka", Toast.LENGTH_SHORT).show()
            }
        } else { reloadCatchupAt(progStartWall); showCatchupBar() }
    }

    // --- audio / subtitle track picker ---
    private fun tracksOpen() = binding.tracksPanel.visibility == View.VISIBLE

    /**
     * Rebuilds the picker rows from the player's current tracks on each open, then hides the info
     * panel and moves focus to the selected row.
     */
    private fun showTracks() {
        val p = player ?: return
        val container = binding.tracksContainer
        container.removeAllViews()
        val tracks = p.currentTracks
        var firstFocus: View? = null

        addTrackHeader("ZVUK")
        // List every supported audio track the stream exposes; TrackSelectionOverride picks any one.
        val audioGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO && it.isSupported }
        val audioCount = audioGroups.sumOf { it.length }
        // The info line is followed by the row for the single track, if there is one.
        if (audioCount <= 1) {
            addTrackInfo("Samo jedan zvučni zapis")
        }
        for (g in audioGroups) {
            for (i in 0 until g.length) {
                val selected = g.isTrackSelected(i)
                val label = trackLabel(g.getTrackFormat(i), "Zvuk ${i + 1}")
                val v = makeTrackRow(label, selected) {
                    // The override replaces any earlier audio override, because overrides are set
                    // per track type.
                    p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                        .setOverrideForType(TrackSelectionOverride(g.mediaTrackGroup, i)).build()
                    hideTracks()
                }
                // When several audio rows are selected, the last one gets focus.
                if (selected) firstFocus = v
            }
        }

        addTrackHeader("TITLOVI")
        val textGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT && it.isSupported }
        // Subtitles are "off" when no text group has a selected track (derived from per-track selection).
        val anyTextSelected = textGroups.any { g -> (0 until g.length).any { g.isTrackSelected(it) } }
        // The "off" row disables the text track type; choosing a subtitle below turns that type
        // back on together with its override.
        makeTrackRow("Isključeno", !anyTextSelected) {
            p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
            hideTracks()
        }.also { if (!anyTextSelected) firstFocus = firstFocus ?: it }
        if (textGroups.isEmpty()) addTrackInfo("Nema titlova za ovaj program")
        for (g in textGroups) {
            for (i in 0 until g.length) {
                val selected = g.isTrackSelected(i)
                val label = trackLabel(g.getTrackFormat(i), "Titl ${i + 1}")
                makeTrackRow(label, selected) {
                    p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                        .setOverrideForType(TrackSelectionOverride(g.mediaTrackGroup, i)).build()
                    hideTracks()
                }
            }
        }

        // The info panel and its timer are cleared so they don't overlap the picker.
        handler.removeCallbacks(hideInfo)
        binding.infoPanel.visibility = View.GONE
        binding.backBtn.visibility = View.GONE
        binding.tracksPanel.visibility = View.VISIBLE
        val toFocus = firstFocus
        // Focus is requested after layout; with no selected row it goes to the container's first
        // child.
        container.post { (toFocus ?: container.getChildAt(0))?.requestFocus() }
    }

    private fun hideTracks() { binding.tracksPanel.visibility = View.GONE; binding.playerView.requestFocus() }

    /**
     * Human label for a track. Format.label is often null on HLS variants, so prefer the stream's
     * own label, then the language name, then a numbered fallback.
     */
    private fun trackLabel(fmt: Format, fallback: String): String {
        // A non-blank stream label is used as is.
        fmt.label?.takeIf { it.isNotBlank() }?.let { return it }
        val lang = fmt.language
        if (!lang.isNullOrBlank() && lang != C.LANGUAGE_UNDETERMINED) {
            // The language name comes from the device's default locale; a result equal to the code
            // itself falls back to the numbered label.
            val name = Locale(lang).displayLanguage
            if (name.isNotBlank() && !name.equals(lang, ignoreCase = true)) {
                // Capitalized because some locales give language names in lower case.
                return name.replaceFirstChar { it.uppercase() }
            }
        }
        return fallback
    }

    private fun addTrackHeader(text: String) {
        val tv = TextView(this).apply {
            this.text = text; textSize = 13f
            setTextColor(ContextCompat.getColor(context, R.color.eon_text_dim))
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            letterSpacing = 0.08f
        }
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(20); bottomMargin = dp(6) }
        binding.tracksContainer.addView(tv, lp)
    }

    private fun addTrackInfo(text: String) {
        val tv = TextView(this).apply {
            this.text = text; textSize = 14f
            setTextColor(ContextCompat.getColor(context, R.color.eon_text_dim))
            setPadding(dp(16), dp(6), dp(16), dp(6))
        }
        binding.tracksContainer.addView(tv)
    }

    private fun makeTrackRow(text: String, selected: Boolean, onClick: () -> Unit): View {
        val tv = TextView(this).apply {
            // Unselected rows get spaces of the same width as the marker, so labels line up.
            this.text = (if (selected) "●    " else "      ") + text   // ● = active; invisible spacing keeps items aligned
            textSize = 17f
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(ContextCompat.getColor(context, R.color.white))
            setPadding(dp(16), dp(13), dp(16), dp(13))
            isFocusable = true
            setBackgroundResource(R.drawable.track_row_bg)
            setOnClickListener { onClick() }
        }
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(6) }
        binding.tracksContainer.addView(tv, lp)
        return tv
    }

    /**
     * Converts dp to px, truncating: at density 2.0, dp(16) is 32.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun miniGuideOpen() = binding.miniGuide.visibility == View.VISIBLE

    /**
     * Returns when the list is empty; otherwise re-submits the list, scrolls the current channel
     * 220 px from the top and focuses its row once laid out.
     */
    private fun showMiniGuide() {
        if (sorted.isEmpty()) return
        miniGuideAdapter.submit(sorted)
        binding.miniGuide.visibility = View.VISIBLE
        val current = channel
        // A current channel missing from the list gives -1, which becomes 0.
        val idx = sorted.indexOfFirst { it.id == current?.id }.coerceAtLeast(0)
        val lm = binding.miniGuide.layoutManager as LinearLayoutManager
        lm.scrollToPositionWithOffset(idx, 220)
        binding.miniGuide.post {
            // The row may not be bound yet, so focus falls back to the list itself.
            binding.miniGuide.findViewHolderForAdapterPosition(idx)?.itemView?.requestFocus()
                ?: binding.miniGuide.requestFocus()
        }
    }

    private fun hideMiniGuide() {
        binding.miniGuide.visibility = View.GONE
        binding.playerView.requestFocus()
    }

    /**
     * Only for catch-up: saves offsets from 5 s in up to 15 s before the end, and clears the saved
     * position in the last 15 s; offsets under 5 s leave it unchanged. For a 60 min program, 30:00
     * is saved, 59:50 clears and 0:03 does nothing.
     */
    private fun savePos() {
        if (catchupChannelId == 0) return
        val dur = progEndWall - progStartWall
        val posInProg = playheadWall() - progStartWall
        if (dur > 0 && posInProg >= 5_000L && posInProg < dur - 15_000L) {
            eon.setCatchupPosition(catchupChannelId, catchupStartSec, posInProg)
        } else if (dur > 0 && posInProg >= dur - 15_000L) {
            eon.clearCatchupPosition(catchupChannelId, catchupStartSec)
        }
    }

    private fun openGuide(ch: EonChannel) {
        // The guide screen receives the channel through the same id extra key.
        startActivity(Intent(this, ChannelGuideActivity::class.java)
            .putExtra(EXTRA_CHANNEL_ID, ch.id))
    }

    /**
     * Wraps at both ends: with 10 channels, index 0 and delta -1 give ((-1 % 10) + 10) % 10 = 9. A
     * channel not in the list leaves playback unchanged.
     */
    private fun surf(delta: Int) {
        val cur = channel ?: return
        if (sorted.isEmpty()) return
        val idx = sorted.indexOfFirst { it.id == cur.id }
        if (idx < 0) return
        val next = sorted[((idx + delta) % sorted.size + sorted.size) % sorted.size]
        playChannel(next, 0, 0, "")
    }

    /**
     * Position saving restarts only when a catch-up is open.
     */
    override fun onResume() { super.onResume(); player?.play(); if (catchupChannelId != 0) handler.postDelayed(savePosRunnable, 15_000L) }
    /**
     * Saves before pausing so the stored offset matches the frame the viewer left on.
     */
    override fun onPause() { super.onPause(); savePos(); handler.removeCallbacks(savePosRunnable); player?.pause() }
    override fun onDestroy() {
        // Saved before the player is released, because playheadWall reads the player position.
        savePos()
        super.onDestroy()
        handler.removeCallbacks(hideInfo)
        handler.removeCallbacks(savePosRunnable)
        handler.removeCallbacks(posUpdater)
        handler.removeCallbacks(hideCatchupBar)
        handler.removeCallbacks(applySeekRunnable)
        player?.release(); player = null
    }

    /**
     * Start and end are UTC seconds; a missing or zero start opens the channel live.
     */
    companion object {
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_START_UTC = "start_utc"
        const val EXTRA_END_UTC = "end_utc"
        const val EXTRA_TITLE = "title"
    }

    private class MiniGuideAdapter(
        val onClick: (EonChannel) -> Unit,
    ) : RecyclerView.Adapter<MiniGuideAdapter.VH>() {
        private var items: List<EonChannel> = emptyList()

        /**
         * Replaces the whole list and rebinds every row.
         */
        fun submit(list: List<EonChannel>) { items = list; notifyDataSetChanged() }

        class VH(v: View) : RecyclerView.ViewHolder(v)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_mini_guide, parent, false)
            return VH(v)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(h: VH, position: Int) {
            val ch = items[position]
            h.itemView.findViewById<TextView>(R.id.mgNum).text = ch.number.toString()
            h.itemView.findViewById<TextView>(R.id.mgName).text = ch.name
            val nowView = h.itemView.findViewById<TextView>(R.id.mgNow)
            nowView.text = ch.nowTitle
            // The now-playing line is hidden when the channel has no current title.
            nowView.visibility = if (ch.nowTitle.isEmpty()) View.GONE else View.VISIBLE
            val logo = h.itemView.findViewById<ImageView>(R.id.mgLogo)
            // The logo loads asynchronously and shows the app banner while loading and on error;
            // an empty path sets the banner directly.
            if (ch.iconPath.isNotEmpty()) {
                Coil.imageLoader(logo.context).enqueue(
                    ImageRequest.Builder(logo.context).data(ch.iconPath).target(logo)
                        .placeholder(R.drawable.app_banner)
                        .error(R.drawable.app_banner)
                        .build()
                )
            } else {
                logo.setImageResource(R.drawable.app_banner)
            }
            // Each bind sets a new listener, so a recycled row reports the channel it now shows.
            h.itemView.setOnClickListener { onClick(ch) }
        }
    }
}
