/*
 * Loads the products/pinkfongtv page; it differs from the Interactive version only in the endpoint
 * it calls.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.Header
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.loadPage

internal class ProductRemoteImpl(private val api: ProductApiService) : ProductRemote {

    /**
     * Header builds the bearer header from accessToken, or none when it is null; timeouts and HTTP
     * failures come back as error States.
     */
    override suspend fun getPage(accessToken: String?, isPreLive: Boolean): Result<ProductPage> =
        loadPage { api.getPtvPage(Header(accessToken).headerMap, isPreLive) }
}
