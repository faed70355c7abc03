/*
 * Sends Google-market membership calls to MembershipApiService and wraps each outcome in Result.
 * Each method narrows the generic request with require, which smart-casts it so the subtype's
 * fields can be read below. A wrong request subtype makes require throw IllegalArgumentException
 * before the try block, so that case reaches the caller as an exception and not as an error
 * Result. Exceptions raised inside try are printed and returned through Result.asError instead of
 * being thrown. verify takes the same path as register.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.google

import androidx.annotation.WorkerThread
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipRemote
import kr.co.sysavan.pinkfongid.membership.util.Common

internal class MembershipRemoteImpl(
    private val apiService: MembershipApiService
) : MembershipRemote {

    @WorkerThread
    override suspend fun <T : Request> getOwnedItems(request: T): Result<OwnedItemResponse> {
        require(request is OwnedItemRequest)
        return try {
            // A null rgToken selects the endpoint that takes request.header.headerMap; a non-null
            // rgToken selects the endpoint that is sent no header map.
            val response = if (request.rgToken == null) {
                Common.log("[Load owned items] with access token $request")
                apiService.getOwnedIAPItems(request.header.headerMap, request.marketName, request.applicationId)
            } else {
                Common.log("[Load owned items] with rg token $request")
                apiService.getOwnedIAPItemsWithRgToken(request.marketName, request.applicationId, request.rgToken)
            }
            Common.log("[Load owned items] Success! $response")
            Result.success(response)
        } catch (e: Exception) {
            e.printStackTrace()
            Common.log("[Load owned items] error! $e")
            Result.asError(e)
        }
    }

    @WorkerThread
    override suspend fun <T : Request> register(request: T): Result<RegisterResponse> {
        require(request is ReceiptRequest)
        Common.log("[Receipts register] $request")
        return try {
            val response = apiService.registerIAPReceipts(
                request.header.headerMap,
                request.marketName,
                request.applicationId,
                request.body as IAPReceipts.Google
            )
            Common.log("[Receipts register] Success!\n $response")
            Result.success(response)

        } catch (e: Exception) {
            e.printStackTrace()
            Common.log("[Receipts register] error! $e")
            Result.asError(e)
        }
    }

    @WorkerThread
    override suspend fun <T : Request> verify(request: T): Result<RegisterResponse> {
        // Delegates to register, so it posts to the same endpoint and also needs a ReceiptRequest.
        return register(request)
    }

    @WorkerThread
    override suspend fun <T : Request> deleteOwnedItems(request: T): Result<DeleteOwnedItemsResponse> {
        require(request is DeleteOwnedItemsRequest.Google)
        Common.log("[Delete owned items] with rg token $request")
        return try {
            // An owner id of 0 is sent as no owner id
            val response = apiService.deleteOwnedItems(
                Market.current.marketName,
                request.rgToken,
                request.ownerId.takeIf { it != 0L })
            Result.success(response)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.asError(e)
        }
    }

}
