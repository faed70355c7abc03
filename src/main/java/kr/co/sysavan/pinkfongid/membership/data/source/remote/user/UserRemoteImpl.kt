/*
 * Passes the token, login and logout straight to PinkfongId and builds user info from its owner
 * id. getInfo gives null when there is no owner id. It also gives null for a token other than the
 * current one, even while signed in, so only the current or a null token yields info.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.user

import android.app.Activity
import kr.co.sysavan.pinkfongid.PinkfongId
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo

internal class UserRemoteImpl(private val pinkfongId: PinkfongId) : UserRemote {

    override val accessToken: String?
        get() = pinkfongId.accessToken

    /** The account signed in with accessToken, or the current one when it is null. */
    override fun getInfo(accessToken: String?): PidUserInfo? =
        pinkfongId.ownerId?.takeIf { accessToken == null || accessToken == pinkfongId.accessToken }
            ?.let { PidUserInfo(it) }

    override fun login(activity: Activity, requestCode: Int) = pinkfongId.login(activity, requestCode)

    override fun logout() = pinkfongId.logout()
}
