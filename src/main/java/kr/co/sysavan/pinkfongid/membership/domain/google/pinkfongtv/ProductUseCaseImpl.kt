/*
 * Adds market prices to product-page loading for the pinkfongtv server. getPage delegates to the
 * base class and, only on success, passes the page to mergePrice. mergePrice asks the market
 * repository for subscription SKU details of the products' SKUs and hands them to the products'
 * mergePrice. The result returned is the same object super.getPage produced, so prices reach the
 * caller only through changes made to that page's products.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.allSkus
import kr.co.sysavan.pinkfongid.membership.data.mergePrice
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.pinkfongid.membership.domain.google.BaseProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository

class ProductUseCaseImpl(
        private val productRepository: ProductRepository,
        private val ownedItemRepository: OwnedItemRepository,
        private val marketRepository: MarketRepository,
        private val userRepository: UserRepository
) : BaseProductUseCase(
        productRepository,
        ownedItemRepository,
        marketRepository,
        userRepository
) {

    override suspend fun getPage(accessToken: String?): Result<ProductPage> {
        return super.getPage(accessToken)
                .also { result ->
                    if (result is Result.Success) {
                        mergePrice(result.data)
                    }
                }
    }

    private suspend fun mergePrice(page: ProductPage) {
        // Throws IllegalArgumentException for any other page kind, and that exception escapes
        // getPage; it also smart-casts page so that products can be read.
        require(page is ProductPage.Ptv)
        val products = page.products
        if (products.isEmpty()) {
            return
        }

        val skuList = products.allSkus()
        if (skuList.isEmpty()) {
            return
        }

        // A failed lookup is ignored, so the page is still returned, just without merged prices.
        marketRepository.getSkuDetails(SkuDetailRequest.Google(skuList, InApp.GoogleType.Subs.value))
                .also { result ->
                    if (result is Result.Success) {
                        products.mergePrice(result.data)
                    }
                }
    }


}
