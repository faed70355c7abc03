/*
 * Declares the user account operations: the current token, sign-in state, user info, sign-in and
 * sign-out.
 */
package kr.co.sysavan.pinkfongid.membership.repository.user

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo

interface UserRepository {
    val accessToken: String?
    val isLogin: Boolean

    fun getInfo(accessToken: String?): PidUserInfo?

    fun login(activity: Activity, requestCode: Int)

    fun logout()
}
