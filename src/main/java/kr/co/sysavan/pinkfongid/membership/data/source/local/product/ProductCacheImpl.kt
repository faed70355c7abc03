/*
 * Caches one product page as JSON in Storage, under a key picked by the configured server, along
 * with a pre-live flag. The getter decodes into the concrete page subtype for that server and
 * erases the entry when decoding throws. The setter writes under the same key. clear resets only
 * the page, so the pre-live flag survives it.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.product

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.source.local.Storage
import java.lang.reflect.Type

internal class ProductCacheImpl(
    private val storage: Storage,
    private val server: Config.Server
) : ProductCache {
    private val gson: Gson = Gson()

    override var page: ProductPage?
        get() {
            // Pinkfongtv uses PTV_PAGE and every other server uses INTERACTIVE_PAGE. The setter
            // must repeat the same rule so that reads and writes share a key.
            val key: String = if (server == Config.Server.Pinkfongtv) PTV_PAGE else INTERACTIVE_PAGE

            return storage.getString(key, null)?.let { json ->
                val dataClass: Class<out ProductPage> = when (server) {
                    Config.Server.Pinkfongtv -> ProductPage.Ptv::class.java
                    Config.Server.Interactive -> ProductPage.Interactive::class.java
                }
                // With no type arguments, getParameterized yields the plain class type of the
                // chosen subtype.
                val type: Type = TypeToken.getParameterized(dataClass).type

                try {
                    gson.fromJson(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Erasing unreadable JSON stops every later read from failing on it again.
                    storage.setString(key, null)
                    null
                }
            }
        }
        set(value) {
            val key: String = if (server == Config.Server.Pinkfongtv) PTV_PAGE else INTERACTIVE_PAGE
            storage.setString(key, gson.toJson(value))
        }

    override var isPreLive: Boolean
        get() = storage.getBoolean(PRE_LIVE_MODE, false)
        set(value) {
            storage.setBoolean(PRE_LIVE_MODE, value)
        }

    /**
     * isPreLive is deliberately untouched here.
     */
    override fun clear() {
        page = null
    }

    companion object {
        private const val PTV_PAGE: String = "ptv_page_v4"
        private const val INTERACTIVE_PAGE: String = "interactive_page_v4"

        private const val PRE_LIVE_MODE: String = "pre_live_mode_v3"
    }
}
