/*
 * Owned-items operations. The suspend ones report through their params' callback, except
 * logoutAndSync, which returns its Result.
 */
package kr.co.sysavan.pinkfongid.membership.domain

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams

interface MembershipUseCase {
    suspend fun getOwnedItems(params: OwnedItemParams)

    /**
     * In MembershipUseCaseImpl this reads only the cache and makes no network call; an empty cache
     * gives an empty list.
     */
    fun getOwnedItemsFromLocal(): List<OwnedItem>

    suspend fun purchase(params: PurchaseParams)

    suspend fun sync(params: SyncParams)

    suspend fun logoutAndSync(): Result<List<OwnedItem>>
}
