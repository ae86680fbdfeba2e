package com.solbelio.v3.adapters

import com.solbelio.v3.models.StoreItem

/** Memberships: the store list titled with the duration. */
class MembershipAdapter(items: List<StoreItem>, onClick: (StoreItem) -> Unit) : StoreItemAdapter(items, onClick) {
    /**
     * For example, "Gold" with duration "30 days" shows "Gold (30 days)".
     */
    override fun title(item: StoreItem) = "${item.name} (${item.duration})"
}
