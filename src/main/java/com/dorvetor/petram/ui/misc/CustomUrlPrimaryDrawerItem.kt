package com.dorvetor.petram.ui.misc

import android.view.View
import com.dorvetor.petram.R

class CustomUrlPrimaryDrawerItem : CustomUrlBasePrimaryDrawerItem<CustomUrlPrimaryDrawerItem, CustomBaseViewHolder>() {

    // The view type must differ from PrimaryDrawerItem's (R.id.material_drawer_item_primary),
    // which shares the drawer: the layout's id is unique to this item.
    override fun getType(): Int {
        return R.layout.material_drawer_item_primary
    }

    override fun getLayoutRes(): Int {
        return R.layout.material_drawer_item_primary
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
