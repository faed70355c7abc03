/*
 * Stand-in for the Google Play billing client, which can't be had here. No purchase was ever paid:
 * restore finds no receipts, a purchase is cancelled and consume finds nothing owned. Sku details
 * come from the catalog that whoever plays the store fills.
 */
package kr.co.sysavan.pinkfongid.market

import kr.co.sysavan.pinkfongid.membership.MarketManager
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams

object GoogleMarketManager : MarketManager {
    val catalog: MutableList<SkuDetail> = mutableListOf()

    override fun restoreInappPurchases(params: RestoreParams) {
        params.callback(Result.success(IAPReceipts.Google(emptyList())))
    }

    override fun purchaseInapp(params: MarketPurchaseParams) {
        params.callback(Result.error(State.PurchaseUserCanceled))
    }

    override fun getSkuDetails(params: SkuDetailParams) {
        params.callback(Result.success(catalog.filter { it.sku in params.skuList && it.type == params.type }))
    }

    override fun consume(params: ConsumeParams) {
        params.callback(Result.error(State.GoogleItemNotOwned))
    }
}
