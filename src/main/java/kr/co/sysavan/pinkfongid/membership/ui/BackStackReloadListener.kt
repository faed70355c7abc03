package kr.co.sysavan.pinkfongid.membership.ui

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import kr.co.sysavan.pinkfongid.membership.data.Product

/** Reloads the product page when the hidden view is popped off the back stack. */
abstract class BackStackReloadListener<T : Product>(
    private val manager: FragmentManager,
    private val activity: FragmentActivity,
    private val viewModelClass: Class<out ProductViewModel<T>>
) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        if (manager.backStackEntryCount == 0) {
            ViewModelProvider(activity)[viewModelClass].refreshPage()
        }
    }
}
