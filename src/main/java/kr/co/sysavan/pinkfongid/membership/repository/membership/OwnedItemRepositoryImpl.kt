/*
 * Fetches and registers owned items on the membership server and keeps the answer in
 * MembershipCache. Requests carry the market name and MembershipManager.applicationId, so
 * MembershipManager.init must run before any call. register and verify share store, which saves
 * the rg token, the receipt hash, the offline expiry and the items. verify skips the server when
 * cache.isRegister accepts the hash.
 */
package kr.co.sysavan.pinkfongid.membership.repository.membership

import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.Header
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.MembershipCache
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipRemote

class OwnedItemRepositoryImpl(
    private val remote: MembershipRemote,
    private val cache: MembershipCache
) : OwnedItemRepository {

    override val rgToken: String?
        get() = cache.rgToken

    override val ownedItems: List<OwnedItem>?
        get() = cache.ownedItems

    override suspend fun getOwnedItems(accessToken: String?): Result<List<OwnedItem>> {
        // Signed in, the bearer header is sent and the rg token is null; signed out, the header
        // map is empty and the cached rg token goes along.
        val request = OwnedItemRequest(
            Header(accessToken),
            Market.current.marketName,
            MembershipManager.applicationId,
            if (accessToken == null) cache.rgToken else null
        )
        // An error leaves the cache untouched.
        return when (val result = remote.getOwnedItems(request)) {
            is Result.Success -> {
                // The expiry goes first: the items are only readable while it has not passed.
                cache.offlineExpiresDate = result.data.offlineExpiresDate
                cache.ownedItems = result.data.ownedItems
                Result.success(result.data.ownedItems)
            }
            is Result.Error -> result
        }
    }

    override suspend fun register(accessToken: String?, receipts: IAPReceipts): Result<List<OwnedItem>> =
        store(remote.register(receiptRequest(accessToken, receipts)), receipts)

    override suspend fun verify(accessToken: String?, receipts: IAPReceipts): Result<List<OwnedItem>> {
        // The hash comes from the sorted purchase tokens, so tokens [b, a] and [a, b] hit the same
        // entry. A hit answers with the cached items, or an empty list when there are none.
        if (cache.isRegister(receipts.tokenHash)) {
            return Result.success(cache.ownedItems ?: emptyList())
        }
        return store(remote.verify(receiptRequest(accessToken, receipts)), receipts)
    }

    override suspend fun deleteOwnedItems(request: DeleteOwnedItemsRequest): Result<DeleteOwnedItemsResponse> =
        remote.deleteOwnedItems(request).also {
            if (it is Result.Success) {
                // Only the items are dropped; the rg token, token hash and offline expiry are
                // kept.
                cache.ownedItems = null
            }
        }

    /**
     * MembershipUseCaseImpl.logoutAndSync calls this before syncing again.
     */
    override fun clear() = cache.clear()

    /**
     * Same market and app values as getOwnedItems, with the receipts as the body.
     */
    private fun receiptRequest(accessToken: String?, receipts: IAPReceipts) =
        ReceiptRequest(Header(accessToken), Market.current.marketName, MembershipManager.applicationId, receipts)

    private fun store(result: Result<RegisterResponse>, receipts: IAPReceipts): Result<List<OwnedItem>> =
        when (result) {
            is Result.Success -> {
                // Nothing is saved on failure, so a set that failed to register is not marked by
                // its hash and is sent again next time. The expiry is written before the items, as
                // in getOwnedItems.
                cache.rgToken = result.data.rgToken
                cache.tokenHash = receipts.tokenHash
                cache.offlineExpiresDate = result.data.offlineExpiresDate
                cache.ownedItems = result.data.ownedItems
                Result.success(result.data.ownedItems)
            }
            is Result.Error -> result
        }
}
