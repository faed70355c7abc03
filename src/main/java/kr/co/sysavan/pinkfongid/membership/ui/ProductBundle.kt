package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Product

/** A product of the page with the owned item of its sku, if any. */
data class ProductBundle<T : Product>(val product: T, val ownedItem: OwnedItem?)
