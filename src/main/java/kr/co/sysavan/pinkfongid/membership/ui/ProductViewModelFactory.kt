/*
 * Builds the product view model for the server set in MembershipManager.server, giving it the
 * shared use case and case handler.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv.ProductViewModelImpl

@Suppress("UNCHECKED_CAST")
class ProductViewModelFactory (
    private val useCase: ProductUseCase,
    private val caseHandler: ProductCaseHandler<*>
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and only the server decides the result; the when has no else
        // branch because it covers both Config.Server values.
        return when (MembershipManager.server) {
            Config.Server.Pinkfongtv -> ProductViewModelImpl(useCase, caseHandler as ProductCaseHandler<Product.Ptv>)
            // Fully qualified because the imported Pinkfongtv class has the same simple name.
            Config.Server.Interactive -> kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductViewModelImpl(useCase, caseHandler as ProductCaseHandler<Product.Interactive>)
        } as T
    }
}
