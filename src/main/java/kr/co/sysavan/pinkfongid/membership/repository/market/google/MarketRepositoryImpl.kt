/*
 * Forwards receipt restore, purchases, SKU detail queries and consumption to a MarketRemote.
 * Purchases are routed by the runtime subtype of PurchaseParams to a subscription or in-app path.
 * Any other params return an UnknownError result without calling the remote. Successful purchase
 * and restore results are rebuilt with Result.success around the same data, while Error results
 * pass through unchanged.
 */
package kr.co.sysavan.pinkfongid.membership.repository.market.google

import androidx.annotation.WorkerThread

import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.MarketRemote
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository

class MarketRepositoryImpl(
    private val remote: MarketRemote
) : MarketRepository {

    @WorkerThread
    override suspend fun fetchReceipt(): Result<IAPReceipts> {
        val result = remote.restore()
        return when(result) {
            is Result.Success -> Result.success(result.data)
            is Result.Error -> result
        }
    }

    @WorkerThread
    override suspend fun <T : PurchaseParams> purchase(params: T): Result<IAPReceipts> {
        // Only the two Google subtypes reach the remote; for example, a PurchaseParams of any
        // other subtype falls to else and yields State.UnknownError.
        return when(params) {
            is PurchaseParams.Google.Subs -> purchaseSubs(params)
            is PurchaseParams.Google.GoogleInApp -> purchaseInApp(params)
            else -> Result.error(State.UnknownError)
        }
    }

    @WorkerThread
    private suspend fun <T : PurchaseParams> purchaseSubs(params: T): Result<IAPReceipts> {
        // require smart-casts params so it can be passed to remote.purchaseSubs, and throws
        // IllegalArgumentException on a mismatch; purchase has already matched the type before
        // calling here.
        require(params is PurchaseParams.Google.Subs)
        val result = remote.purchaseSubs(params)
        return when(result) {
            is Result.Success -> Result.success(result.data)
            is Result.Error -> result
        }
    }

    @WorkerThread
    private suspend fun <T : PurchaseParams> purchaseInApp(params: T): Result<IAPReceipts> {
        require(params is PurchaseParams.Google.GoogleInApp)
        val result = remote.purchaseInApp(params)
        return when(result) {
            is Result.Success -> Result.success(result.data)
            is Result.Error -> result
        }
    }

    @WorkerThread
    override suspend fun <T : SkuDetailRequest> getSkuDetails(request: T): Result<List<SkuDetail>> {
        return remote.getSkuDetails(request)
    }

    @WorkerThread
    suspend fun consume(sku: String): Result<ConsumeResult> {
        return remote.consume(sku)
    }

}
