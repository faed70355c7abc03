/*
 * Builds and shows an AlertDialog offering a product, and reports the chosen button, with that
 * product, to the caller's callback.
 */
package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.PreType
import kr.co.sysavan.pinkfongid.membership.data.Product

/** Offers a product: purchase, log in and purchase (when signed out), or cancel. */
object PurchasableDialogFactory {
    enum class Case { Purchase, LoginWhenPurchase, Cancel }

    class Data(val case: Case, val product: Product?)

    class Params(val activity: Activity, val preType: PreType, val callback: (Data) -> Unit)

    fun show(params: Params) {
        val product = params.preType.product
        /**
         * With an owned item to replace, the message names its sku and the new price; otherwise it
         * is the plain purchase message, and a null price shows as empty.
         */
        val message = params.preType.oldItem?.let {
            params.activity.getString(R.string.membership_change_message, it.sku, product.price ?: "")
        } ?: params.activity.getString(R.string.membership_purchase_message, product.price ?: "")
        AlertDialog.Builder(params.activity)
            .setTitle(product.name)
            .setMessage(message)
            .setPositiveButton(R.string.membership_purchase) { _, _ -> params.callback(Data(Case.Purchase, product)) }
            .setNegativeButton(R.string.membership_cancel) { _, _ -> params.callback(Data(Case.Cancel, product)) }
            .apply {
                // The login-and-purchase choice is offered only to signed-out users; dismissing
                // the dialog without a button calls no callback.
                if (!params.preType.isLogin) {
                    setNeutralButton(R.string.membership_login_and_purchase) { _, _ ->
                        params.callback(Data(Case.LoginWhenPurchase, product))
                    }
                }
            }
            .show()
    }
}
