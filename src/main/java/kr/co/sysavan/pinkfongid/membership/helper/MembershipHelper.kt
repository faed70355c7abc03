/*
 * Declares the membership operations that callers obtain through Factory.create.
 * getOwnedItemsFromLocal and getPermissions return values directly, logoutAndSync reports through
 * a callback, and the other operations return nothing.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import android.content.Context

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams

/**
 * don't instantiate this class directly. please use Factory#create()
 */
interface MembershipHelper {

    interface Factory {
        fun create(context: Context): MembershipHelper
    }

    fun getOwnedItems(params: OwnedItemParams)

    fun getOwnedItemsFromLocal(): List<OwnedItem>

    fun getPermissions(): List<String>

    fun purchase(params: PurchaseParams)

    fun sync(params: SyncParams)

    fun logoutAndSync(onResult: (Result<List<OwnedItem>>) -> Unit)

    fun cancelAll()
}
