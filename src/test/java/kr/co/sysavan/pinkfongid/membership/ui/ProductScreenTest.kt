/*
 * Robolectric UI tests of the Pinkfongtv and Interactive ProductActivity screens. They cover the
 * product list, the login offer, the parental gate and purchase, restore with retry, recreation,
 * and a hidden view opened by a long click. start makes a TestHost, optionally installs a market,
 * launches the screen and waits for its product buttons. The dialog helpers pick out a new dialog
 * by comparing it with the latest AlertDialog shown before a click, so each click must open a
 * fresh dialog.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import kr.co.sysavan.pinkfongid.PinkfongId
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.PaidMarket
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.TestHost
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductScreenTest {
    private lateinit var host: TestHost
    private lateinit var activity: FragmentActivity

    @After
    fun tearDown() = host.membershipServer.stop()

    /**
     * products is the number of product buttons the screen must show before the test goes on.
     */
    private fun start(server: Config.Server, market: PaidMarket?, activityClass: Class<out FragmentActivity>, products: Int) {
        host = TestHost(server)
        // A null market leaves Market.INSTANCE as it already was.
        market?.let { Market.INSTANCE = it }
        activity = Robolectric.buildActivity(activityClass).setup().get()
        waitUntil { products().childCount == products }
        // Once the list is filled, the progress view must be hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }

    private fun products() = activity.findViewById<LinearLayout>(R.id.products)

    /**
     * Each child of the products layout is expected to be a Button.
     */
    private fun product(index: Int) = products().getChildAt(index) as Button

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /** Clicks a product or a view and waits for the dialog it opens. */
    private fun openDialog(click: () -> Unit): AlertDialog {
        // Captured before the click, so the wait below ends only when a different dialog object
        // appears, even if it has the same text.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        click()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== before }
        return dialog()
    }

    private fun AlertDialog.message() = shadowOf(this).message.toString()

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        // Idling the main looper runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun pinkfongtvScreenBuysASubscriptionAfterLoginAndParentalGateThenOffersAChange() {
        // Pinkfongtv screen with a PaidMarket and two products.
        start(Config.Server.Pinkfongtv, PaidMarket(), kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity::class.java, 2)
        assertEquals("Monthly membership - $4.99", product(0).text.toString())

        // Signed out, the neutral button starts the sign-in screen, which is captured on the next
        // line.
        openDialog { product(0).performClick() }.press(DialogInterface.BUTTON_NEUTRAL)
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PinkfongId.ACTION_SIGN_IN, login.intent.action)
        host.signIn("token-a", 1)
        // Delivering RESULT_OK for the sign-in intent opens the offer again. Now signed in, its
        // neutral login button is hidden.
        val offer = openDialog { shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null) }
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)

        // Confirming the offer opens the parental gate, which asks a small sum.
        val gate = openDialog { offer.press(DialogInterface.BUTTON_POSITIVE) }
        // Reads both numbers out of the gate's message, and the next line types their sum, for
        // example 3 + 4 gives 7.
        val (a, b) = Regex("(\\d+) \\+ (\\d+)").find(gate.message())!!.destructured
        (shadowOf(gate).view as EditText).setText("${a.toInt() + b.toInt()}")
        gate.press(DialogInterface.BUTTON_POSITIVE)
        waitForToast("Purchase complete.")
        waitUntil { product(0).text == "Monthly membership (owned)" }

        // Once monthly is owned, the other product is offered as a change of the ptv_monthly
        // membership.
        assertTrue(openDialog { product(1).performClick() }.message().contains("Changes your ptv_monthly membership"))
        val owned = openDialog { product(0).performClick() }
        assertEquals("You own this already.", owned.message())
        // For an owned product only the message shows; the buy button is hidden.
        assertEquals(View.GONE, owned.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
    }

    @Test
    fun recreatedScreensKeepOneProductFragment() {
        // Runs the same check for both screens, each with its own host.
        for ((server, screen) in listOf(
            Config.Server.Pinkfongtv to kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductActivity::class.java,
            Config.Server.Interactive to kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity::class.java
        )) {
            host = TestHost(server)
            // After recreate the fragment manager must hold exactly one fragment, not a second
            // product fragment added on top.
            val recreated = Robolectric.buildActivity(screen).setup().recreate().get()
            assertEquals(1, recreated.supportFragmentManager.fragments.size)
            // Stops this host's server before the next host is made.
            host.membershipServer.stop()
        }
    }

    @Test
    fun interactiveScreenRestoresOwnedItemsAndOffersLoginForThem() {
        start(Config.Server.Interactive, PaidMarket("interactive_songs"), kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity::class.java, 2)
        assertEquals("Song pack - $2.99", product(0).text.toString())

        // Restore pulls the market's interactive_songs receipt, and the button text then turns to
        // owned.
        activity.findViewById<View>(R.id.restore).performClick()
        waitForToast("Purchases restored.")
        waitUntil { product(0).text == "Song pack (owned)" }

        // Confirming the owned product's dialog starts sign-in.
        openDialog { product(0).performClick() }.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(PinkfongId.ACTION_SIGN_IN, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun failedRestoreOffersOneRetryThenRetryOver() {
        // No market is set here, and the server is stopped once the page has loaded, so restore
        // can only fail.
        start(Config.Server.Interactive, null, kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity::class.java, 2)
        host.membershipServer.stop()

        val failed = openDialog { activity.findViewById<View>(R.id.restore).performClick() }
        assertEquals("Something went wrong.", failed.message())
        // The first retry fails too and ends with the retry-over message instead of a further
        // retry.
        val retryOver = openDialog { failed.press(DialogInterface.BUTTON_POSITIVE) }
        assertEquals("Still failing. Please try again later.", retryOver.message())
    }

    @Test
    fun hiddenViewShowsRgTokenDeletesOwnedItemsAndSwitchesPreLive() {
        val market = PaidMarket("interactive_songs")
        start(Config.Server.Interactive, market, kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity::class.java, 2)
        activity.findViewById<View>(R.id.restore).performClick()
        waitForToast("Purchases restored.")

        // A long click on the title opens the hidden view.
        activity.findViewById<View>(R.id.title).performLongClick()
        waitUntil { activity.findViewById<View>(R.id.rg_token) != null }
        // The rg token is shown in UUID form: 36 hex digits and dashes.
        assertTrue(activity.findViewById<TextView>(R.id.rg_token).text.matches(Regex("rg token: [0-9a-f-]{36}")))
        val owned = activity.findViewById<LinearLayout>(R.id.owned_items)
        assertEquals("Delete interactive_songs", (owned.getChildAt(0) as Button).text.toString())

        // Deleting reports one deleted owned item, and the button for it goes away.
        owned.getChildAt(0).performClick()
        waitForToast("interactive_songs: 1 owned items deleted")
        waitUntil { owned.childCount == 0 }

        activity.findViewById<CompoundButton>(R.id.pre_live).isChecked = true
        activity.supportFragmentManager.popBackStack()
        // With pre-live switched on and back on the product list, the page reloads with a third
        // product.
        waitUntil { products().childCount == 3 }
    }
}
