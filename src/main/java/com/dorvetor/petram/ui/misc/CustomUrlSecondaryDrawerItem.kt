package com.dorvetor.petram.ui.misc

import android.view.View
import com.dorvetor.petram.R

class CustomUrlSecondaryDrawerItem : CustomUrlBasePrimaryDrawerItem<CustomUrlSecondaryDrawerItem, CustomBaseViewHolder>() {

    // The view type must differ from SecondaryDrawerItem's (R.id.material_drawer_item_secondary),
    // which shares the drawer: the layout's id is unique to this item.
    override fun getType(): Int {
        return R.layout.material_drawer_item_secondary
    }

    override fun getLayoutRes(): Int {
        return R.layout.material_drawer_item_secondary
    }

    override fun bindView(viewHolder: CustomBaseViewHolder, payloads: List<Any?>) {
        super.bindView(viewHolder, payloads)
        bindViewHelper(viewHolder)
        onPostBindView(this, viewHolder.itemView)
    }

    override fun getViewHolder(v: View): CustomBaseViewHolder {
        return CustomBaseViewHolder(v)
    }
}
