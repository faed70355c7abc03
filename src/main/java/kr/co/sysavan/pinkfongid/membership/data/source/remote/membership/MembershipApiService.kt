/*
 * Retrofit endpoints of the membership server: reading and deleting owned items and posting
 * receipts. Every call sends the market query value, and every call except delete also sends the
 * app value.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface MembershipApiService {
    @GET("owned-items")
    suspend fun getOwnedIAPItems(
        @HeaderMap headers: Map<String, String>,
        @Query("market") marketName: String,
        @Query("app") applicationId: String
    ): OwnedItemResponse

    /**
     * Same path as getOwnedIAPItems, but it sends no auth header and names the owner by rg_token
     * instead.
     */
    @GET("owned-items")
    suspend fun getOwnedIAPItemsWithRgToken(
        @Query("market") marketName: String,
        @Query("app") applicationId: String,
        @Query("rg_token") rgToken: String
    ): OwnedItemResponse

    /**
     * Only the Google receipt set is accepted as the body.
     */
    @POST("receipts")
    suspend fun registerIAPReceipts(
        @HeaderMap headers: Map<String, String>,
        @Query("market") marketName: String,
        @Query("app") applicationId: String,
        @Body receipts: IAPReceipts.Google
    ): RegisterResponse

    /**
     * Retrofit leaves out a query whose value is null, so a null rgToken or ownerId is simply not
     * sent.
     */
    @DELETE("owned-items")
    suspend fun deleteOwnedItems(
        @Query("market") marketName: String,
        @Query("rg_token") rgToken: String?,
        @Query("owner_id") ownerId: Long?
    ): DeleteOwnedItemsResponse
}
