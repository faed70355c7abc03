/*
 * Connects a screen's sign-in handling to ProductViewModel: the interface lists what the result
 * delegate needs, and the implementation forwards each call to the view model.
 */
package kr.co.sysavan.pinkfongid.membership.ui.delegate

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import kr.co.sysavan.pinkfongid.membership.ui.ProductViewModel

interface ActivityResultHelper {
    /** onRequest gets the sku that waits for the sign-in, or null. */
    fun observeLoginRequest(owner: LifecycleOwner, onRequest: (String?) -> Unit)

    fun login(activity: Activity, requestCode: Int)

    fun refreshPage()

    fun refreshAndPurchase(sku: String)
}

class ActivityResultHelperImpl(private val viewModel: ProductViewModel<*>) : ActivityResultHelper {

    override fun observeLoginRequest(owner: LifecycleOwner, onRequest: (String?) -> Unit) {
        // Marks a request handled before calling onRequest, so each request starts at most one
        // sign-in even when LiveData re-delivers it to a new observer.
        viewModel.loginRequest.observe(owner) { request ->
            if (!request.isHandled) {
                request.isHandled = true
                onRequest(request.sku)
            }
        }
    }

    override fun login(activity: Activity, requestCode: Int) = viewModel.login(activity, requestCode)

    override fun refreshPage() = viewModel.refreshPage()

    override fun refreshAndPurchase(sku: String) = viewModel.refreshAndPurchase(sku)
}
