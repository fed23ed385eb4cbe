/*
 * Represents a tree of menu entries, each listing page ids that are resolved to pages through the
 * application held by Petram, which must be set. Both lookups search depth-first: menuFor checks
 * direct children by id before recursing, and menuForPage checks the node's own page ids first.
 */
package com.dorvetor.petram.models

import com.dorvetor.petram.Petram

data class Menu(
    val id: String,
    val title: String,
    val children: Array<Menu>,
    val pageIds: Array<String>,
    val glyph: Glyph?,
    var collapsed: Boolean = true,
    var backgroundColor: String?,
    var textColor: String?,
) {
    /// Returns the page for this menu's first page id, or null if no page was found.
    fun page(): Page? {
        val application = Petram.application!!
        return pageIds.firstOrNull()?.let { application.page(it) }
    }

    fun menuFor(menuID: String): Pair<Menu, Page>? {
        for (menu in children) {
            if (menu.id == menuID) {
                val page = menu.page()
                if (page != null) {
                    return Pair(menu, page)
                }
            }
        }
        // Reached only if no direct child matched with a resolvable page, so a matching child
        // whose page is null is skipped.
        for (menu in children) {
            val result = menu.menuFor(menuID)
            if (result != null) {
                return result
            }
        }
        return null
    }

    fun menuForPage(pageID: String): Menu? {
        if (pageIds.any {it == pageID}) {
            return this
        }
        for (menu in children) {
            val menuRes = menu.menuForPage(pageID)
            if (menuRes != null) {
                return menuRes
            }
        }
        return null
    }
}
