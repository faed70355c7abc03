/*
 * Keeps membership state in a key-value Storage: a JSON list of owned items guarded by an offline
 * expiry time in epoch seconds, plus two token strings. Reading ownedItems first checks that
 * expiry; if it is unset (-1) or already past, the stored list is erased and null is returned.
 * Otherwise the JSON is decoded with Gson and filtered with filterActive, and the shorter list is
 * saved back when any entry was dropped. A decode failure also erases the entry. clear resets
 * every key through the property setters.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.membership.google

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.filterActive
import kr.co.sysavan.pinkfongid.membership.data.source.local.Storage
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.MembershipCache
import kr.co.sysavan.pinkfongid.membership.util.Common
import java.lang.reflect.Type

internal class MembershipCacheImpl(
    private val storage: Storage
) : MembershipCache {
    private val gson: Gson = Gson()

    override var ownedItems: List<OwnedItem>?
        get() {
            // The expiry check runs before the JSON is read, so a missing or past date erases the
            // list even when its JSON is valid.
            return if (isExpiredOwnedItem()) {
                storage.setString(OWNED_ITEM, null)
                null
            } else {
                storage.getString(OWNED_ITEM, null)?.let { json ->
                    val type: Type = TypeToken.getParameterized(List::class.java, OwnedItem::class.java).type
                    // A failure here is treated as corrupt data rather than passed to the caller.
                    val rtv: List<OwnedItem> = try {
                        gson.fromJson<List<OwnedItem>>(json, type).also {
                            Common.log("[Local owned item] $it")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        storage.setString(OWNED_ITEM, null)
                        // let is inline, so this return leaves the whole getter with null, not
                        // just the lambda.
                        return null
                    }

                    // Drop expired entries and write the trimmed list back
                    val activeItems: List<OwnedItem> = rtv.filterActive()
                    // Comparing sizes skips the write when nothing was filtered out. For example,
                    // 3 stored and 3 active means no write, while 3 stored and 2 active saves the
                    // 2.
                    if (rtv.size != activeItems.size) {
                        storage.setString(OWNED_ITEM, gson.toJson(activeItems))
                    }

                    activeItems
                } ?: kotlin.run {
                    Common.log("[Local owned item] is null")
                    null
                }
            }
        }
        set(value) {
            storage.setString(OWNED_ITEM, gson.toJson(value))
        }

    override var rgToken: String?
        get() = storage.getString(RG_TOKEN, null)
        set(value) {
            storage.setString(RG_TOKEN, value)
        }

    override var tokenHash: String?
        get() = storage.getString(TOKEN_HASH, null)
        set(value) {
            storage.setString(TOKEN_HASH, value)
        }

    override fun isRegister(tokenHash: String): Boolean {
        // Returns false when no hash is stored, and true only on an exact string match.
        return storage.getString(TOKEN_HASH, null)?.let { tokenHash == it } ?: kotlin.run { false }
    }

    /**
     * -1 marks "unset". The value is compared in seconds by isExpiredOwnedItem.
     */
    override var offlineExpiresDate: Long
        get() = storage.getLong(OFFLINE_EXPIRES_DATE, -1)
        set(value) {
            storage.setLong(OFFLINE_EXPIRES_DATE, value)
        }

    private fun isExpiredOwnedItem(): Boolean {
        // Milliseconds are divided down to seconds to match the stored expiry.
        val now: Long = System.currentTimeMillis() / 1000
        val expiredDate: Long = storage.getLong(OFFLINE_EXPIRES_DATE, -1)

        return if (expiredDate == -1L) {
            Common.log("[Is expired owned] null")
            true
        } else {
            // The comparison is strict: an expiry of 1000 with now at 1000 is still valid, and
            // with now at 1001 it is expired.
            val b: Boolean = expiredDate < now
            Common.log("[Is expired owned] owned item is expired? $b")
            b
        }
    }

    override fun clear() {
        ownedItems = null
        offlineExpiresDate = -1
        rgToken = null
        tokenHash = null
    }

    companion object {
        const val OFFLINE_EXPIRES_DATE: String = "offline_expires_date_v2"
        const val OWNED_ITEM: String = "owned_item_v2"
        const val RG_TOKEN: String = "rg_token_v2"
        const val TOKEN_HASH: String = "token_hash_v2"
    }
}
