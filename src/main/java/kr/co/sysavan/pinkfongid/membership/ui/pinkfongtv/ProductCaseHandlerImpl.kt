/*
 * Blocks owned subscriptions and otherwise offers the tapped one, with the first owned item in the
 * list as the item it replaces.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.PreType
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.ProductBundle
import kr.co.sysavan.pinkfongid.membership.ui.ProductCaseHandler

/** Subscriptions: buying one while another is owned changes the owned one. */
class ProductCaseHandlerImpl : ProductCaseHandler<Product.Ptv> {
    override fun handle(bundle: ProductBundle<Product.Ptv>, bundleList: List<ProductBundle<Product.Ptv>>, isLogin: Boolean): PreType? {
        if (bundle.ownedItem != null) return null
        // With a monthly plan owned, tapping a yearly one gives the monthly item as oldItem, so
        // the change message shows.
        return PreType(bundle.product, bundleList.firstNotNullOfOrNull { it.ownedItem }, isLogin)
    }
}
