/*
 * Connects a ProductViewModel's LiveData streams to an activity's UI, with the activity as
 * lifecycle owner so callbacks follow its lifecycle. Text messages become toasts. Error states
 * become either a retry dialog or a toast. Purchase events open dialogs whose button callbacks
 * call back into the view model through sync, purchase, loginAndPurchase or login. Nothing is
 * shown until the caller invokes the observe methods, and each call registers a new Observer, so
 * calling one twice shows each event twice.
 */
package kr.co.sysavan.pinkfongid.membership.ui.delegate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import kr.co.sysavan.kidslock.KidsLock
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.ui.ProductViewModel
import kr.co.sysavan.pinkfongid.membership.ui.dialog.PurchasableDialogFactory
import kr.co.sysavan.pinkfongid.membership.ui.dialog.StateDialogFactory
import kr.co.sysavan.pinkfongid.membership.ui.dialog.UnPurchasableDialogFactory
import kr.co.sysavan.pinkfongid.membership.util.getString
import kr.co.sysavan.pinkfongid.membership.util.toast

/**
 * T ties the helper to the view model's product type, and the login-purchase branch casts the
 * dialog's product to it.
 */
class MembershipActivityLiveDataHelperImpl<T : Product>(private val activity: FragmentActivity,
                                                        private val viewModel: ProductViewModel<T>) : MembershipActivityLiveDataHelper {

    override fun observeMessage() {
        viewModel.message.observe(activity, Observer {
            toast(activity, it)
        })
    }

    /**
     * This differs from observeMessage only in the source stream; toast receives whatever
     * resMessage emits.
     */
    override fun observeResMessage() {
        viewModel.resMessage.observe(activity, Observer {
            toast(activity, it)
        })
    }

    /**
     * The emitted state is passed straight to the state dialog, with no case handler.
     */
    override fun observeRestoreError() {
        viewModel.restoreError.observe(activity, Observer {
            StateDialogFactory.show(StateDialogFactory.Params(activity, it))
        })
    }

    /**
     * The emitted value is ignored; every emission shows the fixed RetryOver dialog.
     */
    override fun observeRetry() {
        viewModel.retryOver.observe(activity, Observer {
            StateDialogFactory.show(StateDialogFactory.Params(activity, State.RetryOver))
        })
    }

    override fun observeError() {
        viewModel.error.observe(activity, Observer { state ->
            if (state.isHttpError() || state == State.UnknownError) {
                StateDialogFactory.Params(activity, state) {
                    when (it) {
                        StateDialogFactory.Case.Retry -> viewModel.sync(1)
                    }
                }.run {
                    StateDialogFactory.show(this)
                }
            } else {
                val message = when (state) {
                    State.InvalidItem -> activity.getString(R.string.membership_item_unavailable)
                    State.GoogleBillingUnavailable -> activity.getString(R.string.membership_googleplay_disconnected)
                    // This leaves the observer lambda early, so a user cancellation shows no toast
                    // at all.
                    State.PurchaseUserCanceled -> return@Observer
                    else -> if (MembershipManager.isTest()) "Handle purchase Error $state" else activity.getString(R.string.membership_unknown_error)
                }

                // In test mode the raw state is printed, for example "Handle purchase Error
                // InvalidItem" becomes "Handle purchase Error" plus the state's string form.
                toast(activity, message)
            }
        })
    }

    override fun observePurchasableDialog() {
        viewModel.purchasableDialog.observe(activity, Observer { preType ->
            val params = PurchasableDialogFactory.Params(activity, preType) { data ->
                when (data.case) {
                    PurchasableDialogFactory.Case.Purchase -> {
                        data.product?.let {
                            // Only Google Play is handled; any other market throws
                            // NotImplementedError from inside the dialog callback.
                            when (Market.current) {
                                Market.GOOGLE_PLAY -> {
                                    // When create returns null, a generic error toast is shown and
                                    // return@Params ends the callback before any purchase starts.
                                    val request = PurchaseRequest.Google.create(activity, preType) ?: run {
                                        toast(activity, R.string.membership_unknown_error)
                                        return@Params
                                    }
                                    // Parental gate must be passed before the purchase starts
                                    KidsLock(activity, {
                                        // The request is built before the gate and captured here,
                                        // so the purchase runs only if KidsLock invokes this
                                        // lambda.
                                        viewModel.purchase(request)
                                    }).show()
                                }

                                else -> throw NotImplementedError()
                            }
                        } ?: run {
                            // This branch runs when the dialog reported Purchase but carried no
                            // product.
                            val message = when {
                                MembershipManager.isTest() -> "Product Null When Purchase"
                                else -> getString(activity, R.string.membership_unknown_error)
                            }
                            toast(activity, message)
                        }
                    }

                    PurchasableDialogFactory.Case.LoginWhenPurchase -> {
                        data.product?.let {
                            // The product is re-read from data and cast to T rather than using the
                            // let parameter.
                            viewModel.loginAndPurchase(data.product as T)
                        } ?: run {
                            val message = when {
                                MembershipManager.isTest() -> "Product Null When Purchase"
                                else -> getString(activity, R.string.membership_unknown_error)
                            }
                            toast(activity, message)
                        }
                    }
                    else -> Unit
                }
            }
            PurchasableDialogFactory.show(params)
        })
    }

    override fun observeUnPurchasableDialog() {
        viewModel.unPurchasableDialog.observe(activity, Observer {
            UnPurchasableDialogFactory.show(UnPurchasableDialogFactory.Params(activity, it) { case ->
                when (case) {
                    // Only the Login case acts; every other case is ignored.
                    UnPurchasableDialogFactory.Case.Login -> viewModel.login()
                    else -> Unit
                }
            })
        })
    }
}
