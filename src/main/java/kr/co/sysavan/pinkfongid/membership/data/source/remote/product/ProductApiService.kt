/*
 * Retrofit endpoints for the two product pages, one for each Config.Server value; both take the
 * optional auth header and a pre_live flag.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface ProductApiService {
    @GET("products/pinkfongtv")
    suspend fun getPtvPage(
        @HeaderMap headers: Map<String, String>,
        @Query("pre_live") isPreLive: Boolean
    ): ProductPage.Ptv

    @GET("products/interactive")
    suspend fun getInteractivePage(
        @HeaderMap headers: Map<String, String>,
        @Query("pre_live") isPreLive: Boolean
    ): ProductPage.Interactive
}
