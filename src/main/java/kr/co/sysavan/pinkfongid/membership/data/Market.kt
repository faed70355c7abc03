package kr.co.sysavan.pinkfongid.membership.data

import kr.co.sysavan.pinkfongid.market.GoogleMarketManager
import kr.co.sysavan.pinkfongid.membership.MarketManager

enum class Market(val marketName: String) {
    GOOGLE_PLAY("google");

    companion object {
        val current: Market = GOOGLE_PLAY

        /** The billing client that the helpers and screens hand their market calls to. */
        var INSTANCE: MarketManager = GoogleMarketManager
    }
}
