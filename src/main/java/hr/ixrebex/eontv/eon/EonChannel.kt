/*
 * Mutable channel record filled in by other code, holding publishing points and a
 * current-programme window from which a progress fraction is computed.
 */
package hr.ixrebex.eontv.eon

class EonChannel {
    var id: Int = 0
    var number: Int = 0
    var name: String = ""
    var iconPath: String = ""
    var isRadio: Boolean = false
    var hasArchive: Boolean = false
    var primaryCategory: String = ""
    var aaEnabled: Boolean = false
    var subscribed: Boolean = false
    var sig: String = ""
    val publishingPoints: MutableList<EonPublishingPoint> = mutableListOf()
    /**
     * Trenutni program oko `now`, lokalno popunjeno nakon refreshNowPlaying().
     */
    var nowTitle: String = ""
    var nowStartMs: Long = 0
    var nowEndMs: Long = 0

    /** Vraća [0..1] progress trenutnog programa, ili -1 ako nema podataka. */
    fun nowProgress(atMs: Long): Float {
        // A zero start or an empty or inverted window means no data, so -1 is returned.
        if (nowStartMs <= 0 || nowEndMs <= nowStartMs) return -1f
        val total = (nowEndMs - nowStartMs).toFloat()
        // Example: start 1000, end 5000, at 3000 gives 0.5; times outside the window clamp to 0 or
        // 1.
        return ((atMs - nowStartMs).toFloat() / total).coerceIn(0f, 1f)
    }
}
