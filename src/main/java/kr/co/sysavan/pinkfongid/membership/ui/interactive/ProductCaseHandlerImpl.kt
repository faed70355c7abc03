/*
 * Allows purchase of any interactive product not yet owned, with no old item to replace; the rest
 * of the list is never looked at.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import kr.co.sysavan.pinkfongid.membership.data.PreType
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle
import kr.co.sysavan.pinkfongid.membership.ui.ProductCaseHandler

/** Non-consumable items: each is bought on its own and replaces nothing. */
class ProductCaseHandlerImpl : ProductCaseHandler<Product.Interactive> {
    /**
     * An owned bundle gives null, which leads to the owned dialog.
     */
    override fun handle(bundle: ProductBundle<Product.Interactive>, bundleList: List<ProductBundle<Product.Interactive>>, isLogin: Boolean): PreType? =
        if (bundle.ownedItem != null) null else PreType(bundle.product, null, isLogin)
}
