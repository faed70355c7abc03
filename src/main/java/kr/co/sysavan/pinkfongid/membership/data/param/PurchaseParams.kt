package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result

/**
 * A purchase asked for by the host or a product screen; the owned items after it come through callback.
 */
sealed class PurchaseParams(val callback: (Result<List<OwnedItem>>) -> Unit) {

    sealed class Google(callback: (Result<List<OwnedItem>>) -> Unit) : PurchaseParams(callback) {

        /** @param oldReceipt the owned subscription this one replaces, if any */
        class Subs(
            val activity: Activity,
            val sku: String,
            val oldReceipt: OwnedItem?,
            callback: (Result<List<OwnedItem>>) -> Unit
        ) : Google(callback)

        sealed class GoogleInApp(callback: (Result<List<OwnedItem>>) -> Unit) : Google(callback)

        class NonConsume(
            val activity: Activity,
            val sku: String,
            callback: (Result<List<OwnedItem>>) -> Unit
        ) : GoogleInApp(callback)
    }
}

class OwnedItemParams(val callback: (Result<List<OwnedItem>>) -> Unit)

class SyncParams(val callback: (Result<List<OwnedItem>>) -> Unit)
