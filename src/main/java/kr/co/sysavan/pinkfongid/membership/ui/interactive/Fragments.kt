/*
 * Binds the interactive product screens to ProductViewModelImpl: the product page, a hidden view
 * that lists cached owned skus with delete buttons, and a back stack listener that reloads the
 * page once the back stack empties.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.ui.BackStackReloadListener
import kr.co.sysavan.pinkfongid.membership.ui.BaseHiddenFragment
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductFragment

/**
 * Each fragment gets its view model from the activity scope, so a new instance shares state with
 * the hidden view.
 */
class ProductFragment : BaseProductFragment<Product.Interactive>(ProductViewModelImpl::class.java) {
    companion object {
        fun createInstance() = ProductFragment()
    }
}

/** The hidden view, with a button per owned sku that deletes it from the market and the server. */
class HiddenFragment : BaseHiddenFragment<Product.Interactive>(ProductViewModelImpl::class.java) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because the base class is given ProductViewModelImpl's class for the
        // lookup.
        val viewModel = viewModel as ProductViewModelImpl
        val ownedItems = view.findViewById<LinearLayout>(R.id.owned_items)
        // Rebuilds every delete button on each emission.
        viewModel.ownedSkus.observe(viewLifecycleOwner) { skus ->
            ownedItems.removeAllViews()
            skus.forEach { sku ->
                ownedItems.addView(Button(requireContext()).apply {
                    text = getString(R.string.membership_delete_owned, sku)
                    setOnClickListener { viewModel.deleteInAppAndOwnedItems(sku) }
                })
            }
        }
        // Called after observing so that the first list is shown; each delete calls it again to
        // refresh.
        viewModel.loadOwnedSkus()
    }
}

class BackStackChangedListener(manager: FragmentManager, activity: FragmentActivity) :
    BackStackReloadListener<Product.Interactive>(manager, activity, ProductViewModelImpl::class.java)
