/*
 * create picks the purchase kind from the chosen product's type. toParams later attaches the
 * result callback to give the matching PurchaseParams, so a request can be built in the dialog
 * before its result handler exists.
 */
package kr.co.sysavan.pinkfongid.membership.data.request

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.PreType
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams

/**
 * A purchase chosen in a product screen's dialog, turned into PurchaseParams once its callback is known.
 */
sealed class PurchaseRequest : Request {
    /**
     * Each subclass copies its fields one to one into the PurchaseParams class of the same name.
     */
    abstract fun toParams(callback: (Result<List<OwnedItem>>) -> Unit): PurchaseParams

    sealed class Google : PurchaseRequest() {
        class Subs(val activity: Activity, val sku: String, val oldReceipt: OwnedItem?) : Google() {
            override fun toParams(callback: (Result<List<OwnedItem>>) -> Unit) =
                PurchaseParams.Google.Subs(activity, sku, oldReceipt, callback)
        }

        class NonConsume(val activity: Activity, val sku: String) : Google() {
            override fun toParams(callback: (Result<List<OwnedItem>>) -> Unit) =
                PurchaseParams.Google.NonConsume(activity, sku, callback)
        }

        /**
         * create never yields null, since the when covers both Product subclasses and each branch
         * builds a request.
         */
        companion object {
            /** Subscriptions for Ptv products, non-consumable items for Interactive ones. */
            fun create(activity: Activity, preType: PreType): Google? = when (val product = preType.product) {
                is Product.Ptv -> Subs(activity, product.sku, preType.oldItem)
                is Product.Interactive -> NonConsume(activity, product.sku)
            }
        }
    }
}
