/*
 * Stand-in for the Pinkfong ID sign-in service, which can't be had here. It keeps the signed-in
 * account in memory; the host's own sign-in screen, started by login(), calls signIn.
 */
package kr.co.sysavan.pinkfongid

import android.app.Activity
import android.content.Intent

class PinkfongId {
    var accessToken: String? = null
        private set
    var ownerId: Long? = null
        private set

    fun signIn(accessToken: String, ownerId: Long) {
        this.accessToken = accessToken
        this.ownerId = ownerId
    }

    fun logout() {
        accessToken = null
        ownerId = null
    }

    /** Starts the sign-in screen, which answers RESULT_OK after signIn. */
    fun login(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(ACTION_SIGN_IN).setPackage(activity.packageName), requestCode)
    }

    companion object {
        const val ACTION_SIGN_IN: String = "kr.co.sysavan.pinkfongid.action.SIGN_IN"
    }
}
