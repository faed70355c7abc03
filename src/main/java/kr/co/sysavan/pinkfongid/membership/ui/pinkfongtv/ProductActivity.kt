/*
 * Product screen that builds its data sources, repositories and use case by hand, then hands them
 * to a ProductViewModelImpl through ProductViewModelFactory. The view model is the shared hub: its
 * progress flag drives the progress bar, and both the live-data delegate and the activity-result
 * delegate are built around it. The product list lives in a fragment in R.id.frame, which
 * showHiddenView can swap for a hidden fragment on the back stack. Saved state and activity
 * results are passed on to ActivityResultDelegate.
 */
package kr.co.sysavan.pinkfongid.membership.ui.pinkfongtv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.google.MembershipCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.Api
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.GoogleMarketRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.google.MembershipRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.pinkfongtv.ProductRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemoteImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.pinkfongtv.ProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.repository.market.google.MarketRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity
import kr.co.sysavan.pinkfongid.membership.ui.HiddenViewAccessible
import kr.co.sysavan.pinkfongid.membership.ui.ProductCaseHandler
import kr.co.sysavan.pinkfongid.membership.ui.ProductViewModelFactory
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ActivityLiveDataDelegate
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ActivityResultDelegate
import kr.co.sysavan.pinkfongid.membership.ui.delegate.ActivityResultHelperImpl
import kr.co.sysavan.pinkfongid.membership.ui.delegate.MembershipActivityLiveDataHelperImpl

class ProductActivity : BaseProductActivity(), HiddenViewAccessible {

    private lateinit var activityResultDelegate: ActivityResultDelegate
    private lateinit var progressBar: ProgressBar
    private lateinit var viewModel: ProductViewModelImpl
    private val productFragment: Fragment = ProductFragment.createInstance()
    /**
     * Lazy, so the hidden fragment is only built on the first showHiddenView call, and later calls
     * reuse that same instance.
     */
    private val hiddenFragment: Fragment by lazy {
        HiddenFragment()
    }

    override val layoutId: Int
        get() = R.layout.activity_product

    /**
     * The order matters: initViewModel must run first because bindObservers and both delegates
     * read the lateinit viewModel, and bindViews must set progressBar before the progress observer
     * can write to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        bindViews()
        bindObservers()
        initFragment(savedInstanceState)

        ActivityLiveDataDelegate(MembershipActivityLiveDataHelperImpl(this, viewModel))
            .apply {
                observeMessage()
                observeResMessage()
                observeRestoreError()
                observeRetry()
                observeError()
                observePurchasableDialog()
                observeUnPurchasableDialog()
            }

        // Built last, with savedInstanceState, so it can restore what saveInstanceState stored
        // before a recreation; it must be set before onSaveInstanceState or onActivityResult can
        // run.
        activityResultDelegate = ActivityResultDelegate( ActivityResultHelperImpl(viewModel))
            .apply { init(this@ProductActivity, savedInstanceState) }
    }

    /**
     * Builds the graph bottom-up: remotes and caches, then the repositories that pair them, then
     * the use case over four repositories. Both caches share one PreferenceStorage.
     */
    private fun initViewModel() {
        val storage = PreferenceStorage(applicationContext)
        val userRemote = UserRemoteImpl(MembershipManager.getPinkfongId())
        val membershipRemote = MembershipRemoteImpl(Api.MEMBERSHIP)
        val productRemote = ProductRemoteImpl(Api.PRODUCT)
        val googleMarketRemote = GoogleMarketRemoteImpl(Market.INSTANCE)
        val membershipCache = MembershipCacheImpl(storage)
        val productCache = ProductCacheImpl(storage, Config.Server.Pinkfongtv)
        val userRepository = UserRepositoryImpl(userRemote)
        val marketRepository = MarketRepositoryImpl(googleMarketRemote)
        val ownedItemRepository = OwnedItemRepositoryImpl(membershipRemote, membershipCache)
        val productRepository = ProductRepositoryImpl(productRemote, productCache)
        val productUseCase = ProductUseCaseImpl(productRepository, ownedItemRepository, marketRepository, userRepository)
        val caseHandler: ProductCaseHandler<Product.Ptv> = ProductCaseHandlerImpl()
        val factory = ProductViewModelFactory(productUseCase, caseHandler)
        // ViewModelProvider keyed on this activity returns the existing view model after a
        // configuration change, so the factory and the graph above only take effect on the first
        // creation.
        viewModel = ViewModelProvider(this, factory)[ProductViewModelImpl::class.java]
    }

    private fun bindViews() {
        progressBar = findViewById(R.id.progress)
    }

    private fun bindObservers() {
        // Tied to this activity's lifecycle, so updates stop when it is destroyed. True shows the
        // bar; false uses GONE, so it also gives up its layout space.
        viewModel.progress.observe(this, Observer {
            progressBar.visibility = when(it) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        })
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        with(supportFragmentManager) {
            // The listener gets both the fragment manager and the activity; it is registered on
            // every onCreate, including after recreation.
            addOnBackStackChangedListener(ProductActivityBackStackListener(this, this@ProductActivity))
            // The product fragment is added under the "product_fragment" tag on a first start; a
            // recreated activity gets it back from the fragment manager.
            if (savedInstanceState == null) {
                beginTransaction()
                    .add(R.id.frame, productFragment, "product_fragment")
                    .commit()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityResultDelegate.saveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first; the delegate then gets the raw codes and the intent, which may be
        // null.
        activityResultDelegate.performActivityResult(this, requestCode, resultCode, data)
    }

    override fun showHiddenView() {
        // replace removes the product fragment from the frame, and addToBackStack(null) lets a
        // back press undo this transaction and bring it back.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, hiddenFragment, "hidden_fragment")
            .addToBackStack(null)
            .commit()
    }
}
