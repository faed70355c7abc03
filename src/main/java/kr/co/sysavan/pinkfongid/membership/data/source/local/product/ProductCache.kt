/*
 * Holds the last product page and the pre-live flag between calls.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage

interface ProductCache {
    var page: ProductPage?
    var isPreLive: Boolean

    fun clear()
}
