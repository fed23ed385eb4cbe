// Stand-in for Groupie's kotlin-android-extensions module (com.xwray.groupie.kotlinandroidextensions),
// which no registry here serves: only the members Petram calls.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

/** An Item bound through the LayoutContainer view holder above. */
abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View): GroupieViewHolder = GroupieViewHolder(itemView)
}
