/*
 * Drives ProductUseCaseImpl, wired to real repositories, against the membership server of a fresh
 * TestHost and a scripted MarketManager. All the caches of a test share one PreferenceStorage, so
 * a second use case or repository sees what an earlier one stored. The tests cover four cases:
 * sync verifying a receipt set only once; local deletion that depends on the market's consume
 * answer; markets that never answer; and the product page falling back to its cache.
 */
package kr.co.sysavan.pinkfongid.membership.domain

import android.app.Activity
import kotlinx.coroutines.runBlocking
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MarketManager
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.PaidMarket
import kr.co.sysavan.pinkfongid.membership.TestHost
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.google.MembershipCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.Api
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.GoogleMarketRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.google.MembershipRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive.ProductRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemoteImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.interactive.ProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.repository.market.google.MarketRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MembershipRulesTest {
    private lateinit var host: TestHost
    private val storage by lazy { PreferenceStorage(RuntimeEnvironment.getApplication()) }
    /**
     * Counts only the verify calls made through remote; it starts at 0 in every test because each
     * test gets a new instance.
     */
    private var verifies = 0

    /** The membership server, counting the verify calls that reach it. */
    private val remote by lazy {
        val real = MembershipRemoteImpl(Api.MEMBERSHIP)
        // Kotlin delegation forwards every other MembershipRemote member to real unchanged, so
        // only verify is observed.
        object : MembershipRemote by real {
            override suspend fun <T : Request> verify(request: T): Result<RegisterResponse> =
                real.verify(request).also { verifies++ }
        }
    }

    @Before
    fun setUp() {
        // Each test gets its own host; tearDown stops its membership server.
        host = TestHost(Config.Server.Interactive)
    }

    @After
    fun tearDown() = host.membershipServer.stop()

    /**
     * A new set of repositories on each call, but the caches all sit on the same storage, so owned
     * items and pages outlive a single use case.
     */
    private fun useCase(market: MarketManager) = ProductUseCaseImpl(
        ProductRepositoryImpl(ProductRemoteImpl(Api.PRODUCT), ProductCacheImpl(storage, Config.Server.Interactive)),
        OwnedItemRepositoryImpl(remote, MembershipCacheImpl(storage)),
        MarketRepositoryImpl(GoogleMarketRemoteImpl(market)),
        UserRepositoryImpl(UserRemoteImpl(MembershipManager.getPinkfongId()))
    )

    /**
     * Turns the callback form of sync into a return value. The callback must have run before sync
     * returns; otherwise reading the lateinit result throws UninitializedPropertyAccessException.
     */
    private suspend fun MembershipUseCase.sync(): Result<List<OwnedItem>> {
        lateinit var result: Result<List<OwnedItem>>
        sync(SyncParams { result = it })
        return result
    }

    @Test
    fun syncVerifiesAReceiptSetOnce() = runBlocking {
        val useCase = useCase(PaidMarket("interactive_songs"))
        assertEquals(listOf("interactive_songs"), (useCase.sync() as Result.Success).data.map { it.sku })
        // The second sync gives the same item, yet verifies stays at 1. The unchanged receipt set
        // is not sent to the server again.
        assertEquals(listOf("interactive_songs"), (useCase.sync() as Result.Success).data.map { it.sku })
        assertEquals(1, verifies)
    }

    @Test
    fun deleteInAppAndOwnedItemsDeletesOnTheServerOnlyWhenTheMarketNoLongerOwnsTheItem() = runBlocking {
        val market = PaidMarket("interactive_songs")
        val useCase = useCase(market)
        useCase.sync()

        // When consume fails with BillingUnavailable, the error is passed through and the locally
        // owned item stays.
        market.consumeResult = Result.error(State.GoogleBillingUnavailable)
        assertEquals(Result.error(State.GoogleBillingUnavailable), useCase.deleteInAppAndOwnedItems("interactive_songs"))
        assertEquals(1, useCase.getOwnedItemsFromLocal().size)

        // GoogleItemNotOwned means the market no longer owns the item. The server deletion is then
        // made (1 item deleted), and the local list ends up empty.
        market.consumeResult = Result.error(State.GoogleItemNotOwned)
        assertEquals(1, (useCase.deleteInAppAndOwnedItems("interactive_songs") as Result.Success).data.deleted)
        assertEquals(emptyList<OwnedItem>(), useCase.getOwnedItemsFromLocal())
    }

    @Test
    fun aMarketThatNeverAnswersTimesOut() = runBlocking {
        // Config.timeout is shared state and is not reset here, so it also affects whatever runs
        // after this test in the same process.
        Config.timeout = 100
        // None of these methods ever calls its params' callback, so every request can end only
        // through the timeout.
        val silent = object : MarketManager {
            override fun restoreInappPurchases(params: RestoreParams) = Unit
            override fun purchaseInapp(params: MarketPurchaseParams) = Unit
            override fun getSkuDetails(params: SkuDetailParams) = Unit
            override fun consume(params: ConsumeParams) = Unit
        }
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val useCase = useCase(silent)
        assertEquals(Result.error(State.HttpRequestTimeout), useCase.sync())
        lateinit var purchased: Result<List<OwnedItem>>
        useCase.purchase(PurchaseParams.Google.NonConsume(activity, "interactive_songs") { purchased = it })
        // Read right after purchase returns, so the callback must already have been called with
        // the timeout error.
        assertEquals(Result.error(State.HttpRequestTimeout), purchased)
    }

    @Test
    fun aFailingPageServerGivesTheCachedPageOrAnError() = runBlocking {
        val cache = ProductCacheImpl(storage, Config.Server.Interactive)
        val repository = ProductRepositoryImpl(ProductRemoteImpl(Api.PRODUCT), cache)
        // The first fetch comes from the server, with the two skus in this order; passing null
        // asks for no particular parameter.
        val page = repository.getPage(null)
        assertEquals(listOf("interactive_songs", "interactive_games"), ((page as Result.Success).data as ProductPage.Interactive).products!!.map { it.sku })

        host.membershipServer.stop()
        // With the server stopped, getPage gives back exactly the earlier Result from the cache.
        assertEquals(page, repository.getPage(null))
        cache.clear()
        // With both the server and the cache gone, the answer is UnknownError rather than an empty
        // page.
        assertEquals(Result.error(State.UnknownError), repository.getPage(null))
    }
}
