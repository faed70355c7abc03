/*
 * Holds a product screen's state and exposes it through LiveData. Loading pairs the page's
 * products with owned items into bundles, and the case handler sorts a tap into the purchasable or
 * the owned dialog. Purchase and restore show a message and reload the page on success. All
 * coroutines run on the main dispatcher under a job that onCleared cancels, so LiveData is set on
 * the main thread. Sign-in is only asked for through loginRequest; its observer starts it and
 * later calls refreshPage or refreshAndPurchase.
 */
package kr.co.sysavan.pinkfongid.membership.ui

import android.app.Activity
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.PreType
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.data.request.PurchaseRequest
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kotlin.coroutines.CoroutineContext

/**
 * The state of a product screen. The page is loaded on creation; everything runs on the main thread.
 */
abstract class ProductViewModel<T : Product>(
    private val useCase: ProductUseCase,
    private val caseHandler: ProductCaseHandler<T>
) : ViewModel(), MembershipPage<T>, CoroutineScope {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later loads can still
     * launch.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    val progress = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val resMessage = MutableLiveData<Int>()
    val restoreError = MutableLiveData<State>()
    val retryOver = MutableLiveData<Unit>()
    val error = MutableLiveData<State>()
    val purchasableDialog = MutableLiveData<PreType>()
    val unPurchasableDialog = MutableLiveData<PreType>()
    val bundles = MutableLiveData<List<ProductBundle<T>>>()

    val loginRequest = MutableLiveData<LoginRequest>()

    /** A sign-in asked for, with the sku that waits for it; handled once, not again after recreation. */
    class LoginRequest(val sku: String?) {
        // Set by the observer before it acts, so LiveData re-delivering the last request to a new
        // observer does not start a second sign-in.
        var isHandled: Boolean = false
    }

    /**
     * Must stay below the field initialisers, because the launch needs coroutineContext and the
     * LiveData fields already set.
     */
    init {
        refreshPage()
    }

    protected abstract fun products(page: ProductPage): List<T>

    override val rgToken: String?
        get() = useCase.rgToken

    override var isPreLiveMode: Boolean
        get() = useCase.isPreLive
        set(value) {
            useCase.isPreLive = value
        }

    fun login() {
        loginRequest.value = LoginRequest(null)
    }

    override fun loginAndPurchase(product: T) {
        loginRequest.value = LoginRequest(product.sku)
    }

    override fun login(activity: Activity, requestCode: Int) = useCase.login(activity, requestCode)

    override fun refreshPage() {
        launch { loadPage() }
    }

    /**
     * If the load fails, bundles keeps its earlier list (or null); an sku absent from the list
     * leads to no purchase.
     */
    override fun refreshAndPurchase(sku: String) {
        launch {
            loadPage()
            bundles.value?.let { list ->
                list.firstOrNull { it.product.sku == sku }?.let { purchaseWithCheck(it, list) }
            }
        }
    }

    private suspend fun loadPage() {
        progress.value = true
        val page = useCase.getPage(useCase.accessToken)
        // owned starts as the locally stored items and is replaced only by a successful
        // getOwnedItems answer.
        var owned = useCase.getOwnedItemsFromLocal()
        useCase.getOwnedItems(OwnedItemParams { if (it is Result.Success) owned = it.data })
        progress.value = false
        // progress is cleared before the result is applied; an Error leaves bundles unchanged and
        // is reported through error.
        when (page) {
            is Result.Success -> bundles.value = products(page.data).map { product ->
                ProductBundle(product, owned.firstOrNull { it.sku == product.sku })
            }
            is Result.Error -> error.value = page.error
        }
    }

    override fun purchaseWithCheck(bundle: ProductBundle<T>, bundleList: List<ProductBundle<T>>) {
        // A PreType from the handler opens the purchasable dialog; null means owned, and the
        // unpurchasable dialog gets the bundle's own item.
        caseHandler.handle(bundle, bundleList, useCase.isLogin)?.let { purchasableDialog.value = it }
            ?: run { unPurchasableDialog.value = PreType(bundle.product, bundle.ownedItem, useCase.isLogin) }
    }

    override fun purchase(request: PurchaseRequest) =
        callWithProgress(R.string.membership_purchase_complete, { useCase.purchase(request.toParams(it)) }) {
            error.value = it
        }

    override fun sync() = sync(0)

    /** @param tryCount the tries made before this one; a failed retry ends in retryOver */
    override fun sync(tryCount: Int) =
        callWithProgress(R.string.membership_restore_complete, { useCase.sync(SyncParams(it)) }) { state ->
            when {
                // With MAX_RETRY_COUNT at 1, sync() runs as sync(0), so its failure picks error or
                // restoreError by state; a failure of sync(1) always ends in retryOver.
                tryCount >= MAX_RETRY_COUNT -> retryOver.value = Unit
                state.isHttpError() || state == State.UnknownError -> error.value = state
                else -> restoreError.value = state
            }
        }

    /** Runs a call that answers with the owned items; on success it tells so and reloads the page. */
    private fun callWithProgress(
        @StringRes done: Int,
        call: suspend ((Result<List<OwnedItem>>) -> Unit) -> Unit,
        onError: (State) -> Unit
    ) {
        launch {
            progress.value = true
            lateinit var result: Result<List<OwnedItem>>
            // result is read as soon as call returns, so call must deliver its answer before
            // returning, or reading the lateinit throws.
            call { result = it }
            progress.value = false
            when (val answer = result) {
                is Result.Success -> {
                    resMessage.value = done
                    // Reloads the page, so the buttons show the owned state after the call.
                    loadPage()
                }
                is Result.Error -> onError(answer.error)
            }
        }
    }

    override fun onCleared() {
        // Cancels the scope's job, stopping any load or call still running.
        cancel()
    }

    companion object {
        const val MAX_RETRY_COUNT: Int = 1
    }
}
