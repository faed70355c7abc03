/*
 * Key-value store for strings, longs and booleans; each getter returns defaultValue when the key
 * is absent.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local

interface Storage {
    fun getString(key: String, defaultValue: String?): String?

    /** A null value removes the key. */
    fun setString(key: String, value: String?)

    fun getLong(key: String, defaultValue: Long): Long

    fun setLong(key: String, value: Long)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun setBoolean(key: String, value: Boolean)
}
