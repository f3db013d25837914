/*
 * A mutable holder for one rendering profile's id, core stream id and bitrates.
 */
package hr.ixrebex.eontv.eon

class EonRenderingProfile {
    var id: Int = 0
    var coreStreamId: String = ""
    var videoBitrate: Int = 0
    var audioBitrate: Int = 0
}
