/*
 * Store access in suspend form: restore, purchases, SKU details and consume, each answering with a
 * Result instead of a callback.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.Request

interface MarketRemote {
    suspend fun restore(): Result<IAPReceipts>

    /**
     * Subscription and one-time purchases are separate calls; both take PurchaseParams and return
     * the new receipts.
     */
    suspend fun purchaseSubs(params: PurchaseParams): Result<IAPReceipts>

    suspend fun purchaseInApp(params: PurchaseParams): Result<IAPReceipts>

    suspend fun <T : Request> getSkuDetails(request: T): Result<List<SkuDetail>>

    suspend fun consume(sku: String): Result<ConsumeResult>
}
