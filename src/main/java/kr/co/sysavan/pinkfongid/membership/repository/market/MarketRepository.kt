/*
 * Store access as suspending calls that each answer with a Result rather than through a callback.
 */
package kr.co.sysavan.pinkfongid.membership.repository.market

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest

interface MarketRepository {
    suspend fun fetchReceipt(): Result<IAPReceipts>

    /**
     * The answer is receipts, while the callback of params takes a list of owned items.
     */
    suspend fun <T : PurchaseParams> purchase(params: T): Result<IAPReceipts>

    suspend fun <T : SkuDetailRequest> getSkuDetails(request: T): Result<List<SkuDetail>>
}
