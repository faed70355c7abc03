/*
 * Serves the product page from the remote source and caches every good page as the fallback for
 * failures; the pre-live flag is kept in the cache and sent with each remote call.
 */
package kr.co.sysavan.pinkfongid.membership.repository.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCache
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote

class ProductRepositoryImpl(
    private val remote: ProductRemote,
    private val cache: ProductCache
) : ProductRepository {

    override var isPreLive: Boolean
        get() = cache.isPreLive
        set(value) {
            cache.isPreLive = value
        }

    /**
     * A failed call with a cached page yields Result.success of that page; with nothing cached the
     * remote error is returned.
     */
    override suspend fun getPage(accessToken: String?): Result<ProductPage> =
        when (val result = remote.getPage(accessToken, cache.isPreLive)) {
            is Result.Success -> result.also { cache.page = it.data }
            is Result.Error -> cache.page?.let { Result.success(it) } ?: result
        }
}
