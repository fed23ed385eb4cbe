/*
 * Holds a menu-children component whose layout is read by Gson from the layout key.
 * populateChildren fills children from the given menu if there is one. Otherwise it uses the page:
 * every top-level application menu for the home page, or that page's menu's children.
 */
package com.dorvetor.petram.models.components

import com.google.gson.annotations.SerializedName
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page

class MenuChildrenComponent(
    id: String,
    name: String,
    type: String,
    @SerializedName("layout") val menuLayout: MenuChildrenLayout
) : Component(id, name, type) {

    var children: Array<Menu> = emptyArray()

    override fun componentType(): ComponentType {
        return ComponentType.MenuChildren
    }

    /**
     * A non-null menu takes precedence over page. If both are null, or no menu is found for the
     * page, children keeps its previous value, which starts empty.
     */
    fun populateChildren(menu: Menu?, page: Page?) {
        if (menu != null) {
            children = menu.children
        } else {
            if (page != null) {
                // Petram.application must be set before this call; each !! throws if it is null.
                if (page.id == Petram.application!!.home().id) {
                    children = Petram.application!!.menus
                } else {
                    val menu = Petram.application!!.menuForPage(page.id)
                    if (menu != null) {
                        children = menu.children
                    }
                }
            }
        }
    }
}
