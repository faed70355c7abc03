/*
 * Sign-in access for the membership code: the current token, the owner behind it, login and
 * logout.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.user

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo

interface UserRemote {
    /** null while signed out */
    val accessToken: String?

    fun getInfo(accessToken: String?): PidUserInfo?

    fun login(activity: Activity, requestCode: Int)

    fun logout()
}
