/*
 * Inputs for the membership REST calls: the auth header plus the market and app query values, with
 * either an rg token or a receipt body.
 */
package kr.co.sysavan.pinkfongid.membership.data.request.restapi

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.request.Request

/** The signed-in user's access token as request headers; none when signed out. */
data class Header(private val accessToken: String?) {
    /**
     * For example, Header("abc") gives Authorization: Bearer abc, and Header(null) gives an empty
     * map.
     */
    val headerMap: Map<String, String>
        get() = accessToken?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap()
}

data class OwnedItemRequest(
    val header: Header,
    val marketName: String,
    val applicationId: String,
    val rgToken: String?
) : Request

data class ReceiptRequest(
    val header: Header,
    val marketName: String,
    val applicationId: String,
    val body: IAPReceipts
) : Request
