package kr.co.sysavan.pinkfongid.membership

import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams

/**
 * A store's billing client. Each call answers once through the callback of its params.
 */
interface MarketManager {
    fun restoreInappPurchases(params: RestoreParams)

    fun purchaseInapp(params: MarketPurchaseParams)

    fun getSkuDetails(params: SkuDetailParams)

    fun consume(params: ConsumeParams)
}
