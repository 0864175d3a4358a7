/*
 * Shared in-memory menu lists whose favourite flags mirror the id set in DMSettings.favouriteMenu:
 * loadFavourites reads that set into the lists, and updateFavour writes one element's flag back
 * and saves the settings.
 */
package com.galnodex.datamobile.domain.menuCreation

import com.galnodex.datamobile.common.DMSettings

object MenuCreator {
    val menuDirs: MutableList<MenuElement> = mutableListOf()
    val menuOperations: MutableList<MenuElement> = mutableListOf()
    val menuFavourites: MutableList<MenuElement> = mutableListOf()

    fun loadFavourites() {
        menuFavourites.clear()
        // Favourites follow the settings' id order, with dirs before operations for each id; an id
        // matching several elements adds each one, and empty lists yield no favourites.
        DMSettings.favouriteMenu.forEach { id ->
            menuDirs.forEach { menuElement ->
                if (menuElement.id == id) {
                    menuElement.favourite = true
                    menuFavourites.add(menuElement)
                }
            }
            menuOperations.forEach { menuElement ->
                if (menuElement.id == id) {
                    menuElement.favourite = true
                    menuFavourites.add(menuElement)
                }
            }
        }
    }

    fun updateFavour(menuElement: MenuElement) {
        // Copies the set so the settings change only through the reassignment and save below; the
        // cast fails if the stored set is not a HashSet.
        val favouriteMenu = (DMSettings.favouriteMenu as HashSet<String>).clone() as HashSet<String>
        if (menuElement.favourite)
            menuElement.id?.let { favouriteMenu.add(it) }
        else
            favouriteMenu.remove(menuElement.id)
        DMSettings.favouriteMenu = favouriteMenu
        DMSettings.saveDMSettings()
    }
}
