/*
 * Adapts the product view model to pinkfongtv pages by taking the Ptv product list; everything
 * else comes from the base class.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.ui.ProductCaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.ProductViewModel

class ProductViewModelImpl(
    useCase: ProductUseCase,
    caseHandler: ProductCaseHandler<Product.Ptv>
) : ProductViewModel<Product.Ptv>(useCase, caseHandler) {

    /**
     * Throws if given a page of another kind.
     */
    override fun products(page: ProductPage): List<Product.Ptv> = (page as ProductPage.Ptv).products
}
