package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest

/**
 * T fixes one Product subtype for a page; bundles and loginAndPurchase must all use that same
 * subtype.
 */
interface MembershipPage<T : Product> {

    val rgToken: String?

    fun login(activity: Activity, requestCode: Int)

    fun refreshPage()

    fun refreshAndPurchase(sku: String)

    /**
     * bundle - The bundle of [Product] to be purchased.
     * bundleList - The list of [ProductBundle] available for purchase.
     */
    fun purchaseWithCheck(bundle: ProductBundle<T>, bundleList: List<ProductBundle<T>>)

    fun purchase(request: PurchaseRequest)

    fun sync()

    fun sync(tryCount: Int)

    var isPreLiveMode: Boolean

    /**
     * @param product 구매를 희망하는 상품
     */
    fun loginAndPurchase(product: T)
}
