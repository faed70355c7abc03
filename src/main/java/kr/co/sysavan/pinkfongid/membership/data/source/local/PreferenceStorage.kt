/*
 * A Storage backed by one private SharedPreferences file, shared by every instance, so a value
 * written through one instance can be read through any other.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local

import android.content.Context
import android.content.SharedPreferences

class PreferenceStorage(context: Context) : Storage {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("pinkfongid_membership", Context.MODE_PRIVATE)

    override fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /**
     * apply writes asynchronously and reports no failure; a null value removes the key, as Storage
     * requires.
     */
    override fun setString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /**
     * Reading a key that was stored under another type throws ClassCastException.
     */
    override fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    override fun setLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
