/*
 * Shows an AlertDialog for a product already owned: Close always calls back, and Login is added
 * only when preType says the user is signed out.
 */
package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.PreType

/** Tells that a product is owned already, offering to log in when signed out. */
object UnPurchasableDialogFactory {
    enum class Case { Login, Close }

    class Params(val activity: Activity, val preType: PreType, val callback: (Case) -> Unit)

    fun show(params: Params) {
        /**
         * Dismissing the dialog without a button sends no Case.
         */
        AlertDialog.Builder(params.activity)
            .setTitle(params.preType.product.name)
            .setMessage(R.string.membership_already_owned)
            .setNegativeButton(R.string.membership_close) { _, _ -> params.callback(Case.Close) }
            .apply {
                if (!params.preType.isLogin) {
                    setPositiveButton(R.string.membership_login) { _, _ -> params.callback(Case.Login) }
                }
            }
            .show()
    }
}
