/*
 * Runs the owned-item flows by chaining the market, owned-item and user repositories. purchase
 * buys from the store, then registers the receipt. sync restores receipts, verifies any it finds,
 * then reloads the owned items. Each flow stops at the first error and passes that Result on
 * unchanged.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.domain.MembershipUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository

class MembershipUseCaseImpl(
    private val ownedItemRepository: OwnedItemRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserRepository
) : MembershipUseCase {

    override suspend fun getOwnedItems(params: OwnedItemParams) {
        params.callback(ownedItemRepository.getOwnedItems(userRepository.accessToken))
    }

    /**
     * A null from the repository reads as an empty list.
     */
    override fun getOwnedItemsFromLocal(): List<OwnedItem> = ownedItemRepository.ownedItems ?: emptyList()

    /** The market purchase, then its receipt is registered on the server. */
    override suspend fun purchase(params: PurchaseParams) {
        // A failed purchase goes to the callback as it is, so nothing is registered.
        val result = when (val purchased = marketRepository.purchase(params)) {
            is Result.Success -> ownedItemRepository.register(userRepository.accessToken, purchased.data)
            is Result.Error -> purchased
        }
        params.callback(result)
    }

    override suspend fun sync(params: SyncParams) {
        params.callback(sync())
    }

    override suspend fun logoutAndSync(): Result<List<OwnedItem>> {
        // Logout and the cache clear both run before sync reads the access token, so the sync
        // starts from an emptied cache.
        userRepository.logout()
        ownedItemRepository.clear()
        return sync()
    }

    /** The market's receipts are verified on the server, then the owned items are loaded again. */
    private suspend fun sync(): Result<List<OwnedItem>> {
        // Read once, so verify and the reload send the same token.
        val accessToken = userRepository.accessToken
        val receipts = when (val restored = marketRepository.fetchReceipt()) {
            is Result.Success -> restored.data
            is Result.Error -> return restored
        }
        // With no receipts nothing is verified and the items are only reloaded; a verify error
        // ends the sync before the reload.
        if (receipts is IAPReceipts.Google && receipts.receipts.isNotEmpty()) {
            val verified = ownedItemRepository.verify(accessToken, receipts)
            if (verified is Result.Error) return verified
        }
        // Reached also when verify answered from the cache without a server call.
        return ownedItemRepository.getOwnedItems(accessToken)
    }
}
