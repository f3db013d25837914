package hr.ixrebex.eontv.eon

/**
 * Plain mutable holder: a category's channels are listed by id, in the category's own order.
 */
class EonCategory {
    var id: Long = 0
    var name: String = ""
    var order: Int = 0
    val channelIds: MutableList<Int> = mutableListOf()
}
