/*
 * Builds a MembershipHelper wired for the Google market: remote sources feed repositories,
 * repositories feed a membership use case and a product use case, and both use cases go into
 * MembershipHelperImpl. One PreferenceStorage backs both the membership and product caches, and
 * the two use cases share the owned-item, market and user repositories. MembershipManager.server
 * picks the pinkfongtv or interactive product remote and product use case. create reads that value
 * and the pinkfong id at call time, so each call builds a fresh graph from the current values.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import android.content.Context

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MembershipManager
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage
import kr.co.sysavan.pinkfongid.membership.data.source.local.Storage
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.google.MembershipCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.Api
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.GoogleMarketRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.google.MembershipRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.pinkfongtv.ProductRemoteImpl
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemoteImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.MembershipUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.domain.google.pinkfongtv.ProductUseCaseImpl
import kr.co.sysavan.pinkfongid.membership.repository.market.google.MarketRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepositoryImpl
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepositoryImpl

object GoogleHelperFactory : MembershipHelper.Factory {

    override fun create(context: Context): MembershipHelper {
        // Only the application context goes into storage, so the storage keeps no reference to a
        // shorter-lived context such as an Activity.
        val applicationContext = context.applicationContext
        val storage: Storage = PreferenceStorage(applicationContext)
        val pinkfongId = MembershipManager.getPinkfongId()

        val userRemote = UserRemoteImpl(pinkfongId)
        val membershipRemote = MembershipRemoteImpl(Api.MEMBERSHIP)
        val productRemote = when (MembershipManager.server) {
            Config.Server.Pinkfongtv -> ProductRemoteImpl(Api.PRODUCT)
            // Written with its full package name because the simple name ProductRemoteImpl is
            // already imported for the pinkfongtv variant.
            Config.Server.Interactive -> kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive.ProductRemoteImpl(Api.PRODUCT)
        }
        val marketRemote = GoogleMarketRemoteImpl(Market.INSTANCE)

        val membershipCache = MembershipCacheImpl(storage)
        // Unlike the membership cache, the product cache also takes the server, so it is built for
        // the same server as the product remote.
        val productCache = ProductCacheImpl(storage, MembershipManager.server)


        val userRepository = UserRepositoryImpl(userRemote)
        val marketRepository = MarketRepositoryImpl(marketRemote)
        val ownedItemRepository = OwnedItemRepositoryImpl(membershipRemote, membershipCache)
        val productRepository = ProductRepositoryImpl(productRemote, productCache)

        val useCase = MembershipUseCaseImpl(
                ownedItemRepository,
                marketRepository,
                userRepository
        )

        val productUseCase = when (MembershipManager.server) {
            Config.Server.Pinkfongtv -> ProductUseCaseImpl(
                    productRepository,
                    ownedItemRepository,
                    marketRepository,
                    userRepository
            )
            // Uses the full name for the same reason as the interactive product remote; the
            // pinkfongtv branch above is the subclass that adds market prices to the product page.
            Config.Server.Interactive -> kr.co.sysavan.pinkfongid.membership.domain.google.interactive.ProductUseCaseImpl(
                    productRepository,
                    ownedItemRepository,
                    marketRepository,
                    userRepository
            )
        }


        return MembershipHelperImpl(useCase, productUseCase)
    }
}
