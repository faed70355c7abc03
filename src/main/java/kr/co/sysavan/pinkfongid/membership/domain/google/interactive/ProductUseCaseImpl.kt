package kr.co.sysavan.pinkfongid.membership.domain.google.interactive

import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.allSkus
import kr.co.sysavan.pinkfongid.membership.data.mergePrice
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.domain.google.BaseProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.market.google.MarketRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository

class ProductUseCaseImpl(
    private val productRepository: ProductRepository,
    private val ownedItemRepository: OwnedItemRepository,
    private val marketRepository: MarketRepository,
    private val userRepository: UserRepository
) : BaseProductUseCase(productRepository, ownedItemRepository, marketRepository, userRepository) {

    override suspend fun getPage(accessToken: String?): Result<ProductPage> {
        val result = super.getPage(accessToken)
        // Prices are merged into the returned page in place. Error results pass through untouched.
        if (result is Result.Success) {
            mergePrice(result.data)
        }

        return result
    }

    // Fetches sku details for every Google item type and merges their prices into the products.
    suspend fun mergePrice(page: ProductPage) {
        // Any other page type throws IllegalArgumentException, so getPage needs an Interactive
        // page whenever super succeeds.
        require(page is ProductPage.Interactive)

        // A null or empty product list, or an empty sku set, makes no market calls.
        page.products?.takeUnless { it.isEmpty() }
            ?.allSkus()?.takeUnless { it.isEmpty() }
            ?.let { skus ->
                InApp.GoogleType.values().forEach { type ->
                    val request = SkuDetailRequest.Google(skus, type.value)
                    // One lookup per Google item type. A failed lookup is skipped, leaving that
                    // type's prices unmerged.
                    val result = marketRepository.getSkuDetails(request)
                    if (result is Result.Success) {
                        page.products.mergePrice(result.data)
                    }
                }
            }
    }

    /**
     * This function is for to recover state in case of state mismatch.
     * Happens when google in app delete successfully, but pf service delete failed.
     */
    suspend fun deleteInAppAndOwnedItems(sku: String): Result<DeleteOwnedItemsResponse> {
        // consume exists only on the Google implementation; any other repository gets
        // UnknownError, and nothing is consumed or deleted.
        if (marketRepository !is MarketRepositoryImpl) return Result.error(State.UnknownError)

        val result = marketRepository.consume(sku)

        // if owned item is not exist, it means state mismatch. Let's try to clean up.
        if (result !is Result.Error || result.error == State.GoogleItemNotOwned) {

            // Reached when consume succeeded or Google reports the item as not owned. Every other
            // consume error is returned unchanged, and the service record is kept.
            val userInfo = userRepository.getInfo(null)
            // Without PidUserInfo the delete request carries owner id 0.
            val ownerId = if (userInfo is PidUserInfo) userInfo.ownerId else 0L
            val request = DeleteOwnedItemsRequest.Google(ownedItemRepository.rgToken, ownerId)
            return ownedItemRepository.deleteOwnedItems(request)
        }

        // todo: google in app error 처리 > 다른 isv에서도 동일한 문제가 발생할 수 있으므로 google in app 쪽으로 위임.
        return result
    }
}
