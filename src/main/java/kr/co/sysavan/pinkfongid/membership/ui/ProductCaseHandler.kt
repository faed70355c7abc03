package kr.co.sysavan.pinkfongid.membership.ui

import kr.co.sysavan.pinkfongid.membership.data.PreType
import kr.co.sysavan.pinkfongid.membership.data.Product

interface ProductCaseHandler<T : Product> {
    /** What to offer for bundle, or null when it cannot be purchased because it is owned. */
    fun handle(bundle: ProductBundle<T>, bundleList: List<ProductBundle<T>>, isLogin: Boolean): PreType?
}
