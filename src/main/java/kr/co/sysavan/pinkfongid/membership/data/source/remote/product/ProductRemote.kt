package kr.co.sysavan.pinkfongid.membership.data.source.remote.product

import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.util.Common

interface ProductRemote {
    /** @param isPreLive also asks for the products that are not live yet */
    suspend fun getPage(accessToken: String?, isPreLive: Boolean): Result<ProductPage>
}

/** Runs a page call of ProductApiService; a failure comes back as an error Result. */
internal suspend fun loadPage(call: suspend () -> ProductPage): Result<ProductPage> = try {
    Result.success(call())
} catch (e: Exception) {
    Common.log("[Load product page] error! $e")
    Result.asError(e)
}
