package kr.co.sysavan.pinkfongid.membership.repository.membership

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse

interface OwnedItemRepository {
    val rgToken: String?

    /** The cached items that are still active; null when the cache has expired. */
    val ownedItems: List<OwnedItem>?

    /** Signed out (accessToken null), the items are asked for with the cached rg token. */
    suspend fun getOwnedItems(accessToken: String?): Result<List<OwnedItem>>

    suspend fun register(accessToken: String?, receipts: IAPReceipts): Result<List<OwnedItem>>

    /** Like register, but receipts whose token hash is already registered are not sent again. */
    suspend fun verify(accessToken: String?, receipts: IAPReceipts): Result<List<OwnedItem>>

    suspend fun deleteOwnedItems(request: DeleteOwnedItemsRequest): Result<DeleteOwnedItemsResponse>

    fun clear()
}
