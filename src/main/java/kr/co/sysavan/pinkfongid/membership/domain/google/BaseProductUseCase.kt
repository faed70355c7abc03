/*
 * Keeps no state of its own: sign-in, the rg token and the pre-live flag are read from the
 * repositories on each access, and the page and login calls go straight through. The delegated
 * MembershipUseCaseImpl is built from the same owned-item, market and user repositories, so both
 * halves see one cache and one sign-in state.
 */
package kr.co.sysavan.pinkfongid.membership.domain.google

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.domain.MembershipUseCase
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase
import kr.co.sysavan.pinkfongid.membership.repository.market.MarketRepository
import kr.co.sysavan.pinkfongid.membership.repository.membership.OwnedItemRepository
import kr.co.sysavan.pinkfongid.membership.repository.product.ProductRepository
import kr.co.sysavan.pinkfongid.membership.repository.user.UserRepository

/**
 * The product page and sign-in for a product screen; the membership calls go to MembershipUseCaseImpl.
 */
abstract class BaseProductUseCase(
    private val productRepository: ProductRepository,
    private val ownedItemRepository: OwnedItemRepository,
    marketRepository: MarketRepository,
    private val userRepository: UserRepository
) : ProductUseCase, MembershipUseCase by MembershipUseCaseImpl(ownedItemRepository, marketRepository, userRepository) {

    override val accessToken: String?
        get() = userRepository.accessToken

    override val isLogin: Boolean
        get() = userRepository.isLogin

    override val rgToken: String?
        get() = ownedItemRepository.rgToken

    /**
     * Writing the flag stores it in the product repository; nothing is kept in this class.
     */
    override var isPreLive: Boolean
        get() = productRepository.isPreLive
        set(value) {
            productRepository.isPreLive = value
        }

    /**
     * The caller picks the token to send, which may differ from accessToken or be null.
     */
    override suspend fun getPage(accessToken: String?): Result<ProductPage> = productRepository.getPage(accessToken)

    override fun login(activity: Activity, requestCode: Int) = userRepository.login(activity, requestCode)
}
