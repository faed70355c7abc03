package kr.co.sysavan.pinkfongid.membership.repository.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result

interface ProductRepository {
    var isPreLive: Boolean

    /** The server's page, or the cached one when the server fails. */
    suspend fun getPage(accessToken: String?): Result<ProductPage>
}
