/*
 * Forwards every user operation to the remote source and keeps no state of its own.
 */
package kr.co.sysavan.pinkfongid.membership.repository.user

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.PidUserInfo
import kr.co.sysavan.pinkfongid.membership.data.source.remote.user.UserRemote

class UserRepositoryImpl(private val remote: UserRemote) : UserRepository {

    override val accessToken: String?
        get() = remote.accessToken

    /**
     * Derived on each read, so it follows the remote token without caching: signed in exactly when
     * the token is non-null.
     */
    override val isLogin: Boolean
        get() = remote.accessToken != null

    override fun getInfo(accessToken: String?): PidUserInfo? = remote.getInfo(accessToken)

    override fun login(activity: Activity, requestCode: Int) = remote.login(activity, requestCode)

    override fun logout() = remote.logout()
}
