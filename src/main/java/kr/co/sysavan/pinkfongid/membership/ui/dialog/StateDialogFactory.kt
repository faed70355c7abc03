/*
 * Maps a State to a message resource and shows it in an AlertDialog with a close button, plus a
 * retry button when a callback is given.
 */
package kr.co.sysavan.pinkfongid.membership.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import kr.co.sysavan.pinkfongid.membership.R
import kr.co.sysavan.pinkfongid.membership.data.State

/** Tells of a failed state; with a callback, it offers to retry. */
object StateDialogFactory {
    enum class Case { Retry }

    class Params(val activity: Activity, val state: State, val callback: ((Case) -> Unit)? = null)

    fun show(params: Params) {
        /**
         * HTTP error and timeout share the network message; any state not listed falls back to the
         * unknown error text.
         */
        val message = when (params.state) {
            State.HttpError, State.HttpRequestTimeout -> R.string.membership_network_error
            State.RetryOver -> R.string.membership_retry_over
            State.InvalidItem -> R.string.membership_item_unavailable
            State.GoogleBillingUnavailable -> R.string.membership_googleplay_disconnected
            else -> R.string.membership_unknown_error
        }
        AlertDialog.Builder(params.activity)
            .setMessage(message)
            .setNegativeButton(R.string.membership_close, null)
            .apply {
                // Without a callback only close is offered, and it just dismisses.
                params.callback?.let { callback ->
                    setPositiveButton(R.string.membership_retry) { _, _ -> callback(Case.Retry) }
                }
            }
            .show()
    }
}
