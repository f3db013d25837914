/*
 * Programme-guide entry with times in milliseconds; the derived second values truncate, so 1999 ms
 * becomes 1.
 */
package hr.ixrebex.eontv.eon

class EonEpgEntry {
    var id: Long = 0
    var title: String = ""
    var description: String = ""
    var iconPath: String = ""
    var startMs: Long = 0
    var endMs: Long = 0
    var channelId: Int = 0

    /** Početak i kraj u sekundama. */
    val startSec: Long get() = startMs / 1000
    val endSec: Long get() = endMs / 1000
}
