package hr.ixrebex.eontv.eon

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Klijent EON usluge: prijava, tokeni, kanali, kategorije, EPG i adrese streamova, te postavke
 * nad [EonStore].
 *
 * The protocol, HTTP with JSON bodies and answers. Broker and API addresses come from [EonConst];
 * API calls send `Authorization: Bearer <token>` and [userAgent].
 * - broker `POST v1/token` {clientId, clientSecret} → {token}: the generic token.
 * - `POST v1/login` (generic token) {username, password: SHA-256 hex, device: {serial, …}} →
 *   {accessToken, refreshToken, streamUser, streamKey, subscriberId, serviceProvider,
 *   device: {id, number, serial}}.
 * - `POST v1/token/refresh` (generic token) {refreshToken} → {accessToken, refreshToken}.
 * - `GET v1/servers`, `v1/profiles`, `v1/channels`, `v1/categories`,
 *   `v1/epg?channels=1,2&from=ms&to=ms` (access token; a 401 renews it once).
 * - `POST v1/logout` {refreshToken}.
 * - Streams: `<server>/stream/<publishingPoint>/<coreStreamId>/index.m3u8?user=&sig=&token=
 *   [&start=sec]`, where token is base64url(iv + AES-CBC(stream key, iv, "user|channel|start|expiry")).
 *
 * The system property [SERVER_PROPERTY] (e.g. `http://127.0.0.1:8080`) replaces scheme, host and
 * port of every address built from [EonConst].
 */
class EonClient(context: Context) {
    private val store = EonStore(context.applicationContext)

    /** Loaded by [ensureInitialized]; kept in memory until [logout]. */
    @Volatile var channels: List<EonChannel> = emptyList()
        private set
    @Volatile var categories: List<EonCategory> = emptyList()
        private set
    @Volatile private var servers: List<EonServer> = emptyList()
    @Volatile private var profiles: List<EonRenderingProfile> = emptyList()

    private val initLock = Mutex()
    private val renewLock = Mutex()

    // ── Session ────────────────────────────────────────────────────────────────────────

    fun hasSession(): Boolean = store.accessToken.isNotEmpty() && store.refreshToken.isNotEmpty()

    fun currentUsername(): String = store.username

    /** Broker token, then sign-in with this device's block; stores tokens, stream and device data. */
    suspend fun login(username: String, password: String) {
        val broker = request(
            "POST", brokerUrl("v1/token"), "",
            JSONObject().put("clientId", EonConst.CLIENT_ID).put("clientSecret", EonConst.CLIENT_SECRET),
        )
        if (broker.code == 401) {
            EonLog.e(TAG, "broker refused the client: ${broker.body.take(300)}")
            throw EonException("Usluga je odbila klijenta")
        }
        val generic = json(broker.body) { JSONObject(it).getString("token") }
        if (store.deviceSerial.isEmpty()) store.deviceSerial = EonCrypto.deviceSerial()
        val device = JSONObject()
            .put("serial", store.deviceSerial)
            .put("name", EonConst.DEVICE_NAME)
            .put("type", EonConst.DEVICE_TYPE)
            .put("model", EonConst.DEVICE_MODEL)
            .put("systemSoftware", EonConst.SYSTEM_SW)
            .put("systemVersion", EonConst.SYSTEM_VERSION)
            .put("connection", EonConst.CONN_BROWSER)
            .put("platform", EonConst.DEVICE_PLATFORM)
            .put("player", EonConst.PLAYER)
        val body = JSONObject()
            .put("username", username)
            .put("password", EonCrypto.sha256HexUpper(password))
            .put("device", device)
        val r = request("POST", apiUrl("v1/login"), generic, body)
        if (r.code == 401) {
            EonLog.w(TAG, "sign-in refused for $username: ${r.body.take(300)}")
            throw EonAuthException("Pogrešno korisničko ime ili lozinka")
        }
        json(r.body) {
            val j = JSONObject(it)
            val d = j.getJSONObject("device")
            store.username = username
            store.genericToken = generic
            store.accessToken = j.getString("accessToken")
            store.refreshToken = j.getString("refreshToken")
            store.streamUser = j.getString("streamUser")
            store.streamKey = j.getString("streamKey")
            store.subscriberId = j.optString("subscriberId")
            store.serviceProvider = j.optString("serviceProvider")
            store.deviceId = d.getString("id")
            store.deviceNumber = d.optString("number")
            store.deviceSerial = d.optString("serial", store.deviceSerial)
        }
        dropLoaded()
        EonLog.i(TAG, "signed in as $username, device ${store.deviceId}")
    }

    /**
     * Loads servers, rendering profiles, categories and channels once per session. Throws
     * [EonAuthException] without a session or when the service refuses it, [EonException] on
     * other failures.
     */
    suspend fun ensureInitialized() {
        initLock.withLock {
            if (!hasSession()) throw EonAuthException(NO_SESSION)
            if (channels.isNotEmpty() && servers.isNotEmpty()) return
            val srv = json(api("GET", "v1/servers")) { b ->
                JSONArray(b).objects().map { o ->
                    EonServer().apply {
                        id = o.optString("id"); ip = o.optString("ip"); hostname = o.optString("hostname")
                    }
                }
            }
            val prof = json(api("GET", "v1/profiles")) { b ->
                JSONArray(b).objects().map { o ->
                    EonRenderingProfile().apply {
                        id = o.getInt("id"); coreStreamId = o.getString("coreStreamId")
                        videoBitrate = o.optInt("videoBitrate"); audioBitrate = o.optInt("audioBitrate")
                    }
                }
            }
            val cats = json(api("GET", "v1/categories")) { b ->
                JSONArray(b).objects().map { o ->
                    EonCategory().apply {
                        id = o.getLong("id"); name = o.optString("name"); order = o.optInt("order")
                        o.optJSONArray("channelIds")?.let { a -> for (i in 0 until a.length()) channelIds += a.getInt(i) }
                    }
                }
            }
            val chs = json(api("GET", "v1/channels")) { b -> JSONArray(b).objects().map(::channel) }
            servers = srv
            profiles = prof
            categories = cats
            channels = chs
            EonLog.i(TAG, "loaded ${chs.size} channels, ${cats.size} categories, ${srv.size} servers")
        }
    }

    /**
     * Non-suspending: the service is told on a background thread with the tokens read here, then
     * the store is cleared and what is held in memory dropped.
     */
    fun logout() {
        val access = store.accessToken
        val refresh = store.refreshToken
        val ua = userAgent()
        if (refresh.isNotEmpty()) {
            val url = apiUrl("v1/logout")
            thread(name = "eon-logout", isDaemon = true) {
                try {
                    val r = http("POST", url, access, JSONObject().put("refreshToken", refresh), ua)
                    EonLog.i(TAG, "logout → HTTP ${r.code}")
                } catch (e: Exception) {
                    EonLog.e(TAG, "logout call failed", e)
                }
            }
        }
        store.clear()
        dropLoaded()
        EonLog.i(TAG, "signed out")
    }

    // ── Data ───────────────────────────────────────────────────────────────────────────

    fun findChannel(id: Int): EonChannel? = channels.find { it.id == id }

    fun sortedChannels(): List<EonChannel> = channels.sortedWith(ChannelNumberComparator)

    /** The category's channels in its own order; ids without a loaded channel are skipped. */
    fun channelsInCategory(cat: EonCategory): List<EonChannel> {
        val byId = channels.associateBy { it.id }
        return cat.channelIds.mapNotNull { byId[it] }
    }

    /** Programmes of one channel that overlap [fromMs, toMs). */
    suspend fun getEpg(channelId: Int, fromMs: Long, toMs: Long): List<EonEpgEntry> =
        guide(listOf(channelId), fromMs, toMs)

    /** Fills each channel's now-playing fields, one guide call per batch, [onUpdate] after each. */
    suspend fun refreshNowPlaying(onUpdate: () -> Unit) {
        val now = System.currentTimeMillis()
        for (batch in channels.chunked(NOW_BATCH)) {
            val byChannel = guide(batch.map { it.id }, now, now + 1).associateBy { it.channelId }
            for (ch in batch) {
                val e = byChannel[ch.id]
                ch.nowTitle = e?.title.orEmpty()
                ch.nowStartMs = e?.startMs ?: 0L
                ch.nowEndMs = e?.endMs ?: 0L
            }
            onUpdate()
        }
    }

    /**
     * HLS address of [ch] on the first stream server, best rendering profile of its first
     * publishing point; live, or catch-up from [startSec] when not [live].
     */
    suspend fun buildStreamUrl(ch: EonChannel, startSec: Long?, live: Boolean): String {
        ensureInitialized()
        val server = servers.firstOrNull() ?: throw EonException("Nema poslužitelja za stream")
        val pp = ch.publishingPoints.firstOrNull() ?: throw EonException("Kanal ${ch.name} nema stream")
        val profile = profiles.filter { it.id in pp.profileIds }.maxByOrNull { it.videoBitrate }
            ?: throw EonException("Kanal ${ch.name} nema profil streama")
        val start = if (live) 0L else startSec ?: 0L
        val expiry = System.currentTimeMillis() / 1000 + STREAM_TTL_SEC
        val user = store.streamUser
        val iv = EonCrypto.randomIv()
        val sealed = EonCrypto.aesCbcEncrypt(
            EonCrypto.b64UrlDecode(store.streamKey), iv, "$user|${ch.id}|$start|$expiry",
        )
        // The stream server is reached with the scheme of the API address.
        val scheme = URL(apiUrl("")).protocol
        return buildString {
            append(scheme).append("://").append(server.hostname.ifEmpty { server.ip })
            append("/stream/").append(pp.publishingPoint).append('/').append(profile.coreStreamId)
            append("/index.").append(EonConst.PLAYER)
            append("?user=").append(enc(user)).append("&sig=").append(enc(ch.sig))
            append("&token=").append(EonCrypto.b64UrlEncode(iv + sealed))
            if (start > 0) append("&start=").append(start)
        }
    }

    // ── Settings over EonStore ─────────────────────────────────────────────────────────

    var layoutMode: Int by store::layoutMode
    var previewEnabled: Boolean by store::previewEnabled
    var previewDelayMs: Long by store::previewDelayMs
    var startOnLastChannel: Boolean by store::startOnLastChannel
    var lastChannelId: Int by store::lastChannelId
    var autoUpdate: Boolean by store::autoUpdate

    /** Saved catch-up position (ms into the programme), 0 when none. */
    fun catchupPosition(channelId: Int, startSec: Long): Long = store.catchupPos("${channelId}_$startSec")

    fun setCatchupPosition(channelId: Int, startSec: Long, posMs: Long) =
        store.setCatchupPos("${channelId}_$startSec", posMs)

    fun clearCatchupPosition(channelId: Int, startSec: Long) = store.clearCatchupPos("${channelId}_$startSec")

    /** The key code the user mapped to an action, 0 when none. */
    fun remoteKey(actionId: String): Int = store.keyFor(actionId)

    fun setRemoteKey(actionId: String, keyCode: Int) = store.setKey(actionId, keyCode)

    fun clearRemoteKeys(actionIds: List<String>) = store.clearKeys(actionIds)

    // An empty override means the default.
    val defaultStreamUserAgent: String = EonConst.STREAM_USER_AGENT
    var streamUserAgentOverride: String by store::streamUserAgent
    fun streamUserAgent(): String = streamUserAgentOverride.ifEmpty { defaultStreamUserAgent }

    val defaultApiUserAgent: String = EonConst.USER_AGENT
    var apiUserAgentOverride: String by store::apiUserAgent
    fun userAgent(): String = apiUserAgentOverride.ifEmpty { defaultApiUserAgent }

    val defaultUpdateUrl: String get() = local(EonConst.UPDATE_MANIFEST_URL)
    var updateUrlOverride: String by store::updateUrl
    fun updateManifestUrl(): String = updateUrlOverride.ifEmpty { defaultUpdateUrl }

    val accountUser: String get() = store.username
    val accountSubscriber: String get() = store.subscriberId
    val accountDevice: String get() = store.deviceId
    val accountProvider: String get() = store.serviceProvider

    // ── HTTP ───────────────────────────────────────────────────────────────────────────

    private class Reply(val code: Int, val body: String)

    private fun dropLoaded() {
        channels = emptyList(); categories = emptyList(); servers = emptyList(); profiles = emptyList()
    }

    private fun local(url: String): String {
        val server = System.getProperty(SERVER_PROPERTY).orEmpty().trimEnd('/')
        return if (server.isEmpty()) url else url.replaceFirst(Regex("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*"), server)
    }

    private fun brokerUrl(path: String) = local(EonConst.BROKER_URL) + path

    private fun apiUrl(path: String) = local(
        "https://${EonConst.API_SELECTOR}${EonConst.PROVIDER_INDEX}.${EonConst.GLOBAL_URL}${EonConst.API_PREFIX}/",
    ) + path

    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    private fun http(method: String, url: String, token: String, body: JSONObject?, ua: String): Reply {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = 20_000
            c.setRequestProperty("User-Agent", ua)
            c.setRequestProperty("Accept", "application/json")
            if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                c.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val code = c.responseCode
            val text = (if (code in 200..299) c.inputStream else c.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            return Reply(code, text)
        } finally {
            c.disconnect()
        }
    }

    /** One request on the IO dispatcher; a 401 is returned, other failures become [EonException]. */
    private suspend fun request(method: String, url: String, token: String, body: JSONObject? = null): Reply =
        withContext(Dispatchers.IO) {
            val r = try {
                http(method, url, token, body, userAgent())
            } catch (e: IOException) {
                EonLog.e(TAG, "$method $url failed", e)
                throw EonException("Usluga nije dostupna: ${e.message}")
            }
            if (r.code != 401 && r.code !in 200..299) {
                EonLog.e(TAG, "$method $url → HTTP ${r.code}: ${r.body.take(300)}")
                throw EonException("Greška usluge (HTTP ${r.code})")
            }
            r
        }

    /** An API call with the access token, renewed once when the service refuses it. */
    private suspend fun api(method: String, path: String, body: JSONObject? = null): String {
        val token = store.accessToken
        if (token.isEmpty()) throw EonAuthException(NO_SESSION)
        var r = request(method, apiUrl(path), token, body)
        if (r.code == 401) {
            EonLog.w(TAG, "$path: access token refused, renewing")
            r = request(method, apiUrl(path), renew(token), body)
            if (r.code == 401) {
                EonLog.e(TAG, "$path: renewed token refused too")
                throw EonAuthException(SESSION_EXPIRED)
            }
        }
        return r.body
    }

    /** New tokens for the [refused] access token; one renewal at a time, reused by the others. */
    private suspend fun renew(refused: String): String = renewLock.withLock {
        val current = store.accessToken
        if (current.isNotEmpty() && current != refused) return@withLock current
        val refresh = store.refreshToken
        if (refresh.isEmpty()) throw EonAuthException(SESSION_EXPIRED)
        val r = request("POST", apiUrl("v1/token/refresh"), store.genericToken, JSONObject().put("refreshToken", refresh))
        if (r.code == 401) {
            EonLog.e(TAG, "token renewal refused: ${r.body.take(300)}")
            throw EonAuthException(SESSION_EXPIRED)
        }
        json(r.body) {
            val j = JSONObject(it)
            store.refreshToken = j.getString("refreshToken")
            store.accessToken = j.getString("accessToken")
        }
        EonLog.i(TAG, "access token renewed")
        store.accessToken
    }

    private suspend fun guide(ids: List<Int>, fromMs: Long, toMs: Long): List<EonEpgEntry> {
        val body = api("GET", "v1/epg?channels=${ids.joinToString(",")}&from=$fromMs&to=$toMs")
        return json(body) { b ->
            JSONArray(b).objects().map { o ->
                EonEpgEntry().apply {
                    id = o.optLong("id"); channelId = o.getInt("channelId")
                    title = o.optString("title"); description = o.optString("description")
                    iconPath = o.optString("image"); startMs = o.getLong("start"); endMs = o.getLong("end")
                }
            }
        }
    }

    private fun channel(o: JSONObject) = EonChannel().apply {
        id = o.getInt("id"); number = o.optInt("number"); name = o.optString("name")
        iconPath = o.optString("logo"); isRadio = o.optBoolean("radio"); hasArchive = o.optBoolean("archive")
        primaryCategory = o.optString("category"); aaEnabled = o.optBoolean("aa")
        subscribed = o.optBoolean("subscribed", true); sig = o.optString("sig")
        o.optJSONArray("publishingPoints")?.objects()?.forEach { p ->
            publishingPoints += EonPublishingPoint().apply {
                publishingPoint = p.getString("publishingPoint")
                p.optJSONArray("profileIds")?.let { a -> for (i in 0 until a.length()) profileIds += a.getInt(i) }
            }
        }
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    /** Parses an answer; a malformed one is logged and becomes an [EonException]. */
    private inline fun <T> json(body: String, parse: (String) -> T): T = try {
        parse(body)
    } catch (e: JSONException) {
        EonLog.e(TAG, "malformed answer: ${body.take(300)}", e)
        throw EonException("Neispravan odgovor usluge")
    }

    companion object {
        /** JVM system property pointing the client at another server, e.g. `http://127.0.0.1:8080`. */
        const val SERVER_PROPERTY = "eon.server"
        private const val TAG = "Eon"
        private const val NOW_BATCH = 20
        private const val STREAM_TTL_SEC = 6 * 3600L
        private const val NO_SESSION = "Niste prijavljeni"
        private const val SESSION_EXPIRED = "Sesija je istekla, prijavite se ponovno"
    }
}
