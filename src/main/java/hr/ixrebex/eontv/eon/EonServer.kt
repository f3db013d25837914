/*
 * A mutable holder for one server's id, IP address and hostname.
 */
package hr.ixrebex.eontv.eon

class EonServer {
    var id: String = ""
    var ip: String = ""
    var hostname: String = ""
}
