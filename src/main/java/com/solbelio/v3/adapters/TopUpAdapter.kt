package com.solbelio.v3.adapters

import com.solbelio.v3.models.StoreItem

/** Diamond top-ups: the store list titled with the amount. */
class TopUpAdapter(items: List<StoreItem>, onClick: (StoreItem) -> Unit) : StoreItemAdapter(items, onClick) {
    /**
     * A top-up with diamondAmount 500 is titled "500 Diamonds".
     */
    override fun title(item: StoreItem) = "${item.diamondAmount} Diamonds"
}
