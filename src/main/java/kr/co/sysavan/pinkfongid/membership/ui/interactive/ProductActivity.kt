/*
 * Hosts the interactive product screen. On create it builds remote sources, local caches,
 * repositories and a use case into a ProductViewModelImpl, then links the view model's progress
 * flag to a progress bar and its message, error, retry and dialog events to a live-data delegate.
 * Every later step reads viewModel, so the order of calls in onCreate matters. Activity results
 * and saved state pass through ActivityResultDelegate, and showHiddenView swaps the product
 * fragment for a hidden fragment on the back stack.
 */
package kr.co.sysavan.pinkfongid.membership.ui.interactive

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
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive.ProductRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemoteImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.interactive.ProductUseCaseImpl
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

    /**
     * Assigned in initViewModel; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ProductViewModelImpl
    /**
     * Set at the end of onCreate; onSaveInstanceState and onActivityResult read it, so they rely
     * on onCreate having finished.
     */
    private lateinit var activityResultDelegate: ActivityResultDelegate

    private lateinit var progressBar: ProgressBar

    /**
     * Built when the activity is constructed and added in initFragment on a first start;
     * hiddenFragment is built only on the first showHiddenView.
     */
    private val productFragment: Fragment = ProductFragment.createInstance()
    private val hiddenFragment: Fragment by lazy { HiddenFragment() }

    override val layoutId: Int = R.layout.activity_product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run first, because bindObservers, the live-data helper and the result helper all
        // take viewModel.
        initViewModel()
        bindViews()
        bindObservers()
        initFragment(savedInstanceState)

        // Inside run the delegate is the receiver, so each observe call registers one kind of
        // view-model event, with this activity passed to the helper.
        ActivityLiveDataDelegate(MembershipActivityLiveDataHelperImpl(this, viewModel)).run {
            observeMessage()
            observeResMessage()
            observeRestoreError()
            observeRetry()
            observeError()
            observePurchasableDialog()
            observeUnPurchasableDialog()
        }
        // init gets savedInstanceState so the delegate can restore what saveInstanceState wrote
        // before the activity was recreated.
        activityResultDelegate = ActivityResultDelegate(ActivityResultHelperImpl(viewModel)).also {
            it.init(this, savedInstanceState)
        }
    }

    private fun initViewModel() {

        // One PreferenceStorage backs both the membership cache and the product cache.
        val storage = PreferenceStorage(applicationContext)

        val userRemote = UserRemoteImpl(MembershipManager.getPinkfongId())
        val membershipRemote = MembershipRemoteImpl(Api.MEMBERSHIP)
        val productRemote = ProductRemoteImpl(Api.PRODUCT)
        val marketRemote = GoogleMarketRemoteImpl(Market.INSTANCE)

        val membershipCache = MembershipCacheImpl(storage)
        // The product cache is tied to the Interactive server setting.
        val productCache = ProductCacheImpl(storage, Config.Server.Interactive)

        val userRepository = UserRepositoryImpl(userRemote)
        val marketRepository = MarketRepositoryImpl(marketRemote)
        val ownedItemRepository = OwnedItemRepositoryImpl(membershipRemote, membershipCache)
        val productRepository = ProductRepositoryImpl(productRemote, productCache)

        val useCase = ProductUseCaseImpl(productRepository, ownedItemRepository, marketRepository, userRepository)

        val handler: ProductCaseHandler<Product.Interactive> = ProductCaseHandlerImpl()

        val factory = ProductViewModelFactory(useCase, handler)

        // ViewModelProvider reuses an existing instance for this activity across configuration
        // changes. In that case the factory is not called, and the objects built above go unused.
        viewModel = ViewModelProvider(this, factory).get(ProductViewModelImpl::class.java)
    }

    private fun bindViews() {
        progressBar = findViewById(R.id.progress)
    }

    private fun bindObservers() {
        viewModel.progress.observe(this, Observer {
            // GONE, not INVISIBLE, so the hidden progress bar also gives up its layout space.
            progressBar.visibility = when (it) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        })
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        val manager = supportFragmentManager

        // Registered on every onCreate, including recreation, because the listener belongs to this
        // activity instance.
        manager.addOnBackStackChangedListener(BackStackChangedListener(manager, this))

        // A recreated activity gets its product fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Tagged "product_fragment" so the fragment manager can find it again after
            // recreation.
            manager.beginTransaction()
                .add(R.id.frame, productFragment, "product_fragment")
                .commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityResultDelegate.saveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The delegate gets the activity and the raw codes; data may be null when the result
        // carries no intent.
        activityResultDelegate.performActivityResult(this, requestCode, resultCode, data)
    }

    override fun showHiddenView() {
        // replace removes the product fragment from the frame. addToBackStack(null) records an
        // unnamed entry, so pressing back pops the transaction and restores the product fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, hiddenFragment, "hidden_fragment")
            .addToBackStack(null)
            .commit()
    }
}
