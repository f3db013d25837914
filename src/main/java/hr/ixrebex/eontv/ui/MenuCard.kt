package hr.ixrebex.eontv.ui

/** An entry of the card home's menu row; [id] tells ChannelsFragment which screen to open. */
data class MenuCard(val id: String, val label: String, val iconRes: Int)
