/*
 * A mutable holder pairing a publishing point string with its profile ids.
 */
package hr.ixrebex.eontv.eon

class EonPublishingPoint {
    var publishingPoint: String = ""
    val profileIds: MutableList<Int> = mutableListOf()
}
