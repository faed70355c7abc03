/*
 * Adapts the product view model to interactive pages. It adds a hidden-view list of cached owned
 * skus and a per-sku delete that reports its outcome as a text message.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.domain.google.interactive.ProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.ui.ProductCaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.ProductViewModel

class ProductViewModelImpl(
    private val useCase: ProductUseCase,
    caseHandler: ProductCaseHandler<Product.Interactive>
) : ProductViewModel<Product.Interactive>(useCase, caseHandler) {

    /** The skus of the cached owned items, for the hidden view. */
    val ownedSkus = MutableLiveData<List<String>>()

    /**
     * The page is cast to the interactive kind; a null product list becomes an empty page.
     */
    override fun products(page: ProductPage): List<Product.Interactive> =
        (page as ProductPage.Interactive).products.orEmpty()

    fun loadOwnedSkus() {
        ownedSkus.value = useCase.getOwnedItemsFromLocal().map { it.sku }
    }

    fun deleteInAppAndOwnedItems(sku: String) {
        launch {
            // Requires the use case to be ProductUseCaseImpl, or the cast throws; the message
            // reports either the deleted count or the error.
            message.value = when (val result = (useCase as ProductUseCaseImpl).deleteInAppAndOwnedItems(sku)) {
                is Result.Success -> "$sku: ${result.data.deleted} owned items deleted"
                is Result.Error -> "$sku: delete failed, ${result.error}"
            }
            loadOwnedSkus()
        }
    }
}
