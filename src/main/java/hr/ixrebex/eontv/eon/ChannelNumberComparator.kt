package hr.ixrebex.eontv.eon

/**
 * Orders channels by their channel number, lowest first.
 */
object ChannelNumberComparator : Comparator<EonChannel> {
    override fun compare(a: EonChannel, b: EonChannel): Int = a.number.compareTo(b.number)
}
