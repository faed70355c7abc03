/*
 * Adds what a product screen needs to the membership operations: sign-in state, the rg token, the
 * pre-live switch, the product page and login.
 */
package kr.co.sysavan.pinkfongid.membership.domain

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result

interface ProductUseCase : MembershipUseCase {
    val accessToken: String?
    val isLogin: Boolean
    val rgToken: String?
    var isPreLive: Boolean

    suspend fun getPage(accessToken: String?): Result<ProductPage>

    fun login(activity: Activity, requestCode: Int)
}
