/*
 * Tests the MembershipHelper that GoogleHelperFactory builds for an activity, with a TestHost on
 * the Pinkfongtv server. A test swaps the market by setting Market.INSTANCE before it builds the
 * helper. It then checks purchase, owned-item lookup when signed out and when signed in, sync with
 * logout, and cancelAll.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.PaidMarket
import kr.co.sysavan.pinkfongid.membership.TestHost
import kr.co.sysavan.pinkfongid.membership.await
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MembershipHelperTest {
    private lateinit var host: TestHost
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        host = TestHost(Config.Server.Pinkfongtv)
        // setup() takes the activity through create, start and resume, so the helper gets a
        // running activity.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = host.membershipServer.stop()

    /**
     * Builds a new helper on each call, so it picks up whatever Market.INSTANCE holds at that
     * moment.
     */
    private fun helper() = GoogleHelperFactory.create(activity)

    /**
     * Returns the result handed to the purchase callback, waiting for it through await.
     */
    private fun MembershipHelper.buy(sku: String): Result<List<OwnedItem>> =
        await { callback -> purchase(PurchaseParams.Google.Subs(activity, sku, null, callback)) }

    /**
     * Casts to Success, so an error result fails the test with a ClassCastException.
     */
    private fun Result<List<OwnedItem>>.skus() = (this as Result.Success).data.map { it.sku }

    @Test
    fun purchaseRegistersThePaidReceiptAndGrantsItsPermissions() {
        // This helper is built before any PaidMarket is set, and its purchase ends as canceled by
        // the user.
        assertEquals(Result.error(State.PurchaseUserCanceled), helper().buy("ptv_monthly"))

        Market.INSTANCE = PaidMarket()
        val helper = helper()
        assertEquals(listOf("ptv_monthly"), helper.buy("ptv_monthly").skus())
        assertEquals(listOf("ptv_monthly"), helper.getOwnedItemsFromLocal().map { it.sku })
        // The permissions come from the bought ptv_monthly item, in the listed order.
        assertEquals(listOf("ptv_video", "ptv_offline"), helper.getPermissions())
    }

    @Test
    fun getOwnedItemsUsesTheRgTokenSignedOutAndTheAccessTokenSignedIn() {
        Market.INSTANCE = PaidMarket()
        val helper = helper()
        helper.buy("ptv_yearly")
        val expiresDate = helper.getOwnedItemsFromLocal().single().expiresDate!!
        // A subscription gets an expiry in the future, in seconds like currentTimeMillis / 1000.
        assertTrue(expiresDate > System.currentTimeMillis() / 1000)

        // Signed out, the lookup still finds the bought item, through the rg token according to
        // the test name.
        assertEquals(listOf("ptv_yearly"), await<Result<List<OwnedItem>>> { helper.getOwnedItems(OwnedItemParams(it)) }.skus())

        host.signIn("token-b", 2)
        // Signed in as another owner (2), the server gives nothing and the local list is cleared
        // to match.
        assertEquals(emptyList<String>(), await<Result<List<OwnedItem>>> { helper.getOwnedItems(OwnedItemParams(it)) }.skus())
        assertTrue(helper.getOwnedItemsFromLocal().isEmpty())

        // Signs in on PinkfongId alone, with a token the test never passed through host; the
        // lookup then fails with HttpError.
        host.pinkfongId.signIn("unknown", 3)
        assertEquals(Result.error(State.HttpError), await<Result<List<OwnedItem>>> { helper.getOwnedItems(OwnedItemParams(it)) })
    }

    @Test
    fun syncVerifiesRestoredReceiptsAndLogoutAndSyncStartsOver() {
        Market.INSTANCE = PaidMarket("ptv_monthly")
        // Signed in before the helper is built, so the first sync already runs for owner 1.
        host.signIn("token-a", 1)
        val helper = helper()
        assertEquals(listOf("ptv_monthly"), await<Result<List<OwnedItem>>> { helper.sync(SyncParams(it)) }.skus())

        // After logoutAndSync the access token is gone, yet the market's receipt is restored
        // again, and the permissions stay.
        assertEquals(listOf("ptv_monthly"), await(helper::logoutAndSync).skus())
        assertNull(host.pinkfongId.accessToken)
        assertEquals(listOf("ptv_video", "ptv_offline"), helper.getPermissions())
    }

    @Test
    fun cancelAllDropsWhatHasNotRunAndKeepsTheHelperUsable() {
        val helper = helper()
        var answered = false
        // This sync is started and then cancelled straight away, before it answers.
        helper.sync(SyncParams { answered = true })
        helper.cancelAll()
        // The helper still works after cancelAll: a new sync answers with an empty success.
        assertEquals(Result.success(emptyList<OwnedItem>()), await<Result<List<OwnedItem>>> { helper.sync(SyncParams(it)) })
        // The cancelled sync's callback never ran.
        assertTrue(!answered)
    }
}
