/*
 * Holds an application's pages, menus, SSO entries, actions and cards, and looks them up by ID,
 * each search returning the first match or null. Pages are found through a map that is built on
 * first use by page or updatePage. updatePage writes a replacement page into that map and into the
 * home page fields, so later lookups see it.
 */
package com.dorvetor.petram.models

import com.dorvetor.petram.models.actions.Action

data class Application(
        val name: String,
        var defaultHomePage: Page,
        val homePages: Array<Page>,
        val menus: Array<Menu>,
        val pages: Array<Page>,
        var ssos: Array<SSO>,
        val actions: Array<Action>,
        var cards: Array<Card>,
        var assignments: List<Assignment>?
) {
    fun home(): Page {
        return defaultHomePage
    }

    private var pagesMap:MutableMap<String, Page>? = null
    fun page(pageID: String): Page? {
        return getPageMap()[pageID]
    }

    fun cardFor(cardID: String, templateID: String): Card? {
        return this.cards?.firstOrNull { card: Card ->
        card.cardId == cardID && card.templateId == templateID
        }
    }

    /**
     * Prefers a top-level menu with this ID that has a page. A matching menu whose page is null is
     * skipped, and only then is each menu's own menuFor tried in order.
     */
    fun menuFor(menuID: String): Pair<Menu, Page>? {
        val menuAndPage = this.menus.firstNotNullOfOrNull { menu ->
            if(menu.id == menuID) {
                menu.page()?.let {
                    return@firstNotNullOfOrNull Pair(menu, it)
                }
            }
            return@firstNotNullOfOrNull null
        }

        return menuAndPage ?: menus.firstNotNullOfOrNull { it.menuFor(menuID) }
    }

    fun menuForPage(pageID: String):Menu? {
        val thisMenu = menus.firstNotNullOfOrNull { menu -> menu.pageIds.firstNotNullOfOrNull { if(pageID == it) menu else null } }
        // A top-level menu listing the page ID wins over any nested result.
        return thisMenu ?: menus.firstNotNullOfOrNull { it.menuForPage(pageID) }

    }

    fun ssoForID(id: String): SSO? {
        return ssos.firstOrNull { it.id == id }
    }

    fun actionForID(id: String): Action? {
        return actions.firstOrNull { it.id == id }
    }

    private fun getPageMap(): MutableMap<String, Page> {
        if (pagesMap == null) {
            // The home page is written after the list, so it replaces any listed page that shares
            // its ID.
            pagesMap = pages.associateBy({ it.id }, { it }).toMutableMap().also {
                it[home().id] = home()
            }
        }

        return pagesMap!!
    }

    fun updatePage(page: Page) {
        if(page.id == defaultHomePage.id) {
            defaultHomePage = page
        }
        val homeIndex = homePages.indexOf(page)
        if(homeIndex != -1) {
            homePages[homeIndex] = page
        }
        getPageMap()[page.id] = page
    }

}
