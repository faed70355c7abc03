/*
 * Fills the hidden view from the activity-scoped product view model: the rg token text, or "-"
 * when there is none, and a pre-live switch that writes through to the use case.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Product

/** Shows the rg token and switches pre-live mode; the page is reloaded when it is closed. */
abstract class BaseHiddenFragment<T : Product>(
    private val viewModelClass: Class<out ProductViewModel<T>>
) : Fragment(R.layout.fragment_hidden) {

    /**
     * Looked up on every access; the activity scope makes it the same instance the product
     * fragment uses.
     */
    protected val viewModel: ProductViewModel<T>
        get() = ViewModelProvider(requireActivity())[viewModelClass]

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.rg_token).text = getString(R.string.membership_rg_token, viewModel.rgToken ?: "-")
        view.findViewById<CompoundButton>(R.id.pre_live).apply {
            // Set before the listener is attached, so the initial value is not written back.
            isChecked = viewModel.isPreLiveMode
            setOnCheckedChangeListener { _, isChecked -> viewModel.isPreLiveMode = isChecked }
        }
    }
}
