/*
 * Sets up Robolectric tests. TestHost starts the membership server, fills the shared Google
 * catalog and calls MembershipManager.init, and signIn registers a token with both the server and
 * PinkfongId. waitUntil and await block while answers reach the main looper. PaidMarket's
 * purchases always succeed, and a test sets what consume answers.
 */
package kr.co.sysavan.pinkfongid.membership

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import kr.co.sysavan.pinkfongid.PinkfongId
import kr.co.sysavan.pinkfongid.market.GoogleMarketManager
import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams
import kr.co.sysavan.pinkfongid.server.MembershipServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Joins the library as a host app does: the server replacement, the sign-in stand-in and MembershipManager.init. */
class TestHost(server: Config.Server) {
    val membershipServer = MembershipServer().start()
    val pinkfongId = PinkfongId()

    init {
        // The catalog is shared between hosts, so clearing it first leaves exactly these three
        // skus.
        GoogleMarketManager.catalog.clear()
        GoogleMarketManager.catalog += listOf(
            SkuDetail("ptv_monthly", "subs", "$4.99"),
            SkuDetail("ptv_yearly", "subs", "$39.99"),
            SkuDetail("interactive_songs", "inapp", "$2.99")
        )
        Market.INSTANCE = GoogleMarketManager
        Config.timeout = 5_000
        val url = membershipServer.url
        MembershipManager.init(RuntimeEnvironment.getApplication(), Config(url, url, server, true), pinkfongId)
    }

    fun signIn(accessToken: String, ownerId: Long) {
        membershipServer.addAccount(accessToken, ownerId)
        // The account is added to the server first, so the token is known there before PinkfongId
        // reports the sign-in.
        pinkfongId.signIn(accessToken, ownerId)
    }
}

/** Runs the main looper until condition holds, as network answers arrive on other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Idling runs everything queued on the main looper before the condition is checked;
        // sleeping 10 ms gives other threads time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    // Reached only after 10 seconds without the condition holding.
    fail("timed out")
}

fun <T> await(call: ((T) -> Unit) -> Unit): T {
    var value: T? = null
    call { value = it }
    // A null answer never ends the wait, so a callback that delivers null times out after 10
    // seconds.
    waitUntil { value != null }
    return value!!
}

/** A store where everything bought is paid; its receipts are restored. */
class PaidMarket(vararg owned: String) : MarketManager {
    val receipts = owned.map { IAPReceipts.Google.Receipt(it, "paid-$it") }.toMutableList()
    /**
     * Defaults to GoogleItemNotOwned; a test sets it to control what consume answers.
     */
    var consumeResult: Result<ConsumeResult> = Result.error(State.GoogleItemNotOwned)

    /**
     * Returns a copy, so later purchases don't change a list already handed out.
     */
    override fun restoreInappPurchases(params: RestoreParams) =
        params.callback(Result.success(IAPReceipts.Google(receipts.toList())))

    override fun purchaseInapp(params: MarketPurchaseParams) {
        // The token counts the receipts before the add: PaidMarket("a") followed by buying "b"
        // gives "paid-b-1".
        val receipt = IAPReceipts.Google.Receipt(params.sku, "paid-${params.sku}-${receipts.size}")
        receipts += receipt
        params.callback(Result.success(IAPReceipts.Google(listOf(receipt))))
    }

    override fun getSkuDetails(params: SkuDetailParams) = GoogleMarketManager.getSkuDetails(params)

    override fun consume(params: ConsumeParams) = params.callback(consumeResult)
}
