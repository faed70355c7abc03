/*
 * Binds the pinkfongtv product page, a plain hidden view and a back stack listener to the Ptv
 * ProductViewModelImpl, which they share through the activity scope; the listener reloads the page
 * once the back stack empties.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.BackStackReloadListener
import kr.co.sysavan.pinkfongid.membership.ui.BaseHiddenFragment
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductFragment

class ProductFragment : BaseProductFragment<Product.Ptv>(ProductViewModelImpl::class.java) {
    companion object {
        fun createInstance() = ProductFragment()
    }
}

class HiddenFragment : BaseHiddenFragment<Product.Ptv>(ProductViewModelImpl::class.java)

class ProductActivityBackStackListener(manager: FragmentManager, activity: FragmentActivity) :
    BackStackReloadListener<Product.Ptv>(manager, activity, ProductViewModelImpl::class.java)
