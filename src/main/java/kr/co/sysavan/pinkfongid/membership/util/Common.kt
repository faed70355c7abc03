/*
 * Gathers small helpers: debug logging under one fixed tag, short toasts from text or a string
 * resource, and resource string lookup.
 */
package kr.co.sysavan.pinkfongid.membership.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes

object Common {
    fun log(message: String) {
        Log.d("PinkfongIdMembership", message)
    }
}

fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun toast(context: Context, @StringRes id: Int) {
    Toast.makeText(context, id, Toast.LENGTH_SHORT).show()
}

fun getString(context: Context, @StringRes id: Int): String = context.getString(id)
