package com.galnodex.datamobile.domain.menuCreation

/**
 * One entry of a side menu list: what a tap runs, its icon and text, and the id kept in
 * DMSettings.favouriteMenu when it is marked as a favourite.
 */
class MenuElement(val onClickFun: () -> Unit, val imageId: Int, val text: String, val id: String?) {
    var favourite: Boolean = false
}
