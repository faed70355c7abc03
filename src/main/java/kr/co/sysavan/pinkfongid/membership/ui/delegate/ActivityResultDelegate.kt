/*
 * Keeps the sku waiting for sign-in in a field that is saved to and restored from the instance
 * state. It starts sign-in with REQUEST_LOGIN when a login request arrives and turns the sign-in
 * result into a reload.
 */
package kr.co.sysavan.pinkfongid.membership.ui.delegate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Starts the sign-in a screen asks for and, once it succeeds, reloads the page and purchases the
 * sku that waited for it.
 */
class ActivityResultDelegate(private val helper: ActivityResultHelper) {
    private var waitingSku: String? = null

    fun init(activity: FragmentActivity, savedInstanceState: Bundle?) {
        waitingSku = savedInstanceState?.getString(KEY_WAITING_SKU)
        helper.observeLoginRequest(activity) { sku ->
            waitingSku = sku
            helper.login(activity, REQUEST_LOGIN)
        }
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putString(KEY_WAITING_SKU, waitingSku)
    }

    fun performActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_LOGIN) return
        val sku = waitingSku
        // Cleared before the result is checked, so a cancelled sign-in also drops the waiting sku.
        waitingSku = null
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK a waiting sku is reloaded and offered again, and without one the page
            // is only refreshed; any other result does nothing.
            sku?.let { helper.refreshAndPurchase(it) } ?: helper.refreshPage()
        }
    }

    companion object {
        const val REQUEST_LOGIN: Int = 7001
        private const val KEY_WAITING_SKU: String = "waiting_sku"
    }
}
