/*
 * Builds the product list from the activity-scoped view model's bundles and routes taps to it:
 * product buttons go through purchaseWithCheck, restore goes to sync, and a long press on the
 * title opens the activity's hidden view.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product

/**
 * The product page: a button per product, the restore button, and the title whose long click opens
 * the hidden view.
 */
abstract class BaseProductFragment<T : Product>(
    private val viewModelClass: Class<out ProductViewModel<T>>
) : Fragment(R.layout.fragment_product) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[viewModelClass]
        // Does nothing unless the host activity implements HiddenViewAccessible; returning true
        // consumes the long press.
        view.findViewById<View>(R.id.title).setOnLongClickListener {
            (activity as? HiddenViewAccessible)?.showHiddenView()
            true
        }
        view.findViewById<View>(R.id.restore).setOnClickListener { viewModel.sync() }

        val products = view.findViewById<LinearLayout>(R.id.products)
        // Each emission clears and rebuilds all buttons; an owned item picks the owned label, and
        // a null price shows as an empty string.
        viewModel.bundles.observe(viewLifecycleOwner) { bundles ->
            products.removeAllViews()
            bundles.forEach { bundle ->
                products.addView(Button(requireContext()).apply {
                    text = getString(
                        if (bundle.ownedItem == null) R.string.membership_product else R.string.membership_product_owned,
                        bundle.product.name,
                        bundle.product.price ?: ""
                    )
                    // Passes this emission's list, so the case handler judges against the same
                    // snapshot the button was built from.
                    setOnClickListener { viewModel.purchaseWithCheck(bundle, bundles) }
                })
            }
        }
    }
}
