/*
 * Each request family pairs a sealed base, which a MarketManager takes, with a Google subclass
 * built through a nested Builder. Builders start from a callback that does nothing, an empty sku
 * or type and a null old receipt. A setter left uncalled sends that default, and a forgotten
 * setCallback drops the answer. The purchase builders take the Activity in their constructor and
 * ConsumeParams takes the sku, so those values have no default.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail

/**
 * The requests handed to a MarketManager, each answered once through its callback.
 */
sealed class RestoreParams(val callback: (Result<IAPReceipts>) -> Unit) {
    /**
     * Restore carries nothing but its callback.
     */
    class Google(callback: (Result<IAPReceipts>) -> Unit) : RestoreParams(callback) {
        class Builder {
            private var callback: (Result<IAPReceipts>) -> Unit = {}

            fun setCallback(callback: (Result<IAPReceipts>) -> Unit) = apply { this.callback = callback }

            fun build() = Google(callback)
        }
    }
}

sealed class MarketPurchaseParams(
    val activity: Activity,
    val sku: String,
    val callback: (Result<IAPReceipts>) -> Unit
) {
    /**
     * Splits purchases into Subs and NonConsume so a receiver can tell them apart by type; sku and
     * activity are shared.
     */
    sealed class Google(activity: Activity, sku: String, callback: (Result<IAPReceipts>) -> Unit) :
        MarketPurchaseParams(activity, sku, callback) {

        /**
         * oldReceipt is the owned subscription this purchase replaces, or null for a first
         * subscription.
         */
        class Subs(activity: Activity, sku: String, val oldReceipt: OwnedItem?, callback: (Result<IAPReceipts>) -> Unit) :
            Google(activity, sku, callback) {
            class Builder(private val activity: Activity) {
                private var callback: (Result<IAPReceipts>) -> Unit = {}
                private var sku: String = ""
                private var oldReceipt: OwnedItem? = null

                fun setCallback(callback: (Result<IAPReceipts>) -> Unit) = apply { this.callback = callback }

                fun setSku(sku: String) = apply { this.sku = sku }

                fun setOldReceipt(oldReceipt: OwnedItem?) = apply { this.oldReceipt = oldReceipt }

                /**
                 * Builds with whatever was set; an unset sku goes out as the empty string.
                 */
                fun build() = Subs(activity, sku, oldReceipt, callback)
            }
        }

        /**
         * Same as Subs but without oldReceipt; its Builder has the same defaults.
         */
        class NonConsume(activity: Activity, sku: String, callback: (Result<IAPReceipts>) -> Unit) :
            Google(activity, sku, callback) {
            class Builder(private val activity: Activity) {
                private var callback: (Result<IAPReceipts>) -> Unit = {}
                private var sku: String = ""

                fun setCallback(callback: (Result<IAPReceipts>) -> Unit) = apply { this.callback = callback }

                fun setSku(sku: String) = apply { this.sku = sku }

                fun build() = NonConsume(activity, sku, callback)
            }
        }
    }
}

/**
 * type is a store product type string, such as the InApp.GoogleType values "inapp" and "subs".
 */
sealed class SkuDetailParams(
    val skuList: List<String>,
    val type: String,
    val callback: (Result<List<SkuDetail>>) -> Unit
) {
    class Google(skuList: List<String>, type: String, callback: (Result<List<SkuDetail>>) -> Unit) :
        SkuDetailParams(skuList, type, callback) {
        class Builder {
            private var callback: (Result<List<SkuDetail>>) -> Unit = {}
            private var skuList: List<String> = emptyList()
            private var type: String = ""

            fun setCallback(callback: (Result<List<SkuDetail>>) -> Unit) = apply { this.callback = callback }

            fun setSkuList(skuList: List<String>) = apply { this.skuList = skuList }

            fun setType(type: String) = apply { this.type = type }

            /**
             * If unset, skuList is empty and type is the empty string; neither is checked here.
             */
            fun build() = Google(skuList, type, callback)
        }
    }
}

sealed class ConsumeParams(val sku: String, val callback: (Result<ConsumeResult>) -> Unit) {
    class Google(sku: String, callback: (Result<ConsumeResult>) -> Unit) : ConsumeParams(sku, callback) {
        /**
         * The sku is a constructor argument, so only the callback can be left at its do-nothing
         * default.
         */
        class Builder(private val sku: String) {
            private var callback: (Result<ConsumeResult>) -> Unit = {}

            fun setCallback(callback: (Result<ConsumeResult>) -> Unit) = apply { this.callback = callback }

            fun build() = Google(sku, callback)
        }
    }
}
