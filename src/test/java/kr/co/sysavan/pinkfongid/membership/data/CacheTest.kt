/*
 * Checks two caches that share one PreferenceStorage. The membership cache stores owned items but
 * only hands them back while the offline expiry has not passed, and a read drops items whose own
 * expiry is gone. Each product cache keeps the page of its own Config.Server apart from the
 * other's.
 */
package kr.co.sysavan.pinkfongid.membership.data

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.data.source.local.PreferenceStorage
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.google.MembershipCacheImpl
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCacheImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheTest {
    /**
     * One storage per test instance, because JUnit 4 makes a new instance for each test; both
     * caches of a test write into it.
     */
    private val storage by lazy { PreferenceStorage(RuntimeEnvironment.getApplication()) }

    @Test
    fun ownedItemsLiveUntilTheOfflineExpiryAndLoseTheirExpiredEntries() {
        val cache = MembershipCacheImpl(storage)
        // Well inside a second, so that "now" is the same second when the cache reads it.
        while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(10)
        // Seconds, the same unit as the expiry fields that the cache compares against.
        val now = System.currentTimeMillis() / 1000
        // This item expired one second ago; the active item has a null expiry, which the
        // assertions below treat as never expiring.
        val expired = OwnedItem("old", "t1", now - 1, listOf("a"))
        val active = OwnedItem("new", "t2", null, listOf("b"))

        cache.ownedItems = listOf(expired, active)
        // No offline expiry has been set yet, so the read gives null and nothing is left stored
        // under OWNED_ITEM.
        assertNull(cache.ownedItems)
        assertNull(storage.getString(MembershipCacheImpl.OWNED_ITEM, null))

        cache.ownedItems = listOf(expired, active)
        // An offline expiry equal to now still counts as live, so the bound is inclusive.
        cache.offlineExpiresDate = now
        assertEquals(listOf(active), cache.ownedItems)
        // Reading has rewritten the stored string without the expired item.
        assertFalse(storage.getString(MembershipCacheImpl.OWNED_ITEM, null)!!.contains("old"))
        assertEquals(listOf("b"), cache.ownedItems!!.getPermission())

        // One second past the offline expiry, the whole list reads as null again, even the
        // never-expiring item.
        cache.offlineExpiresDate = now - 1
        assertNull(cache.ownedItems)
    }

    @Test
    fun eachServerKeepsItsOwnPage() {
        val ptv = ProductCacheImpl(storage, Config.Server.Pinkfongtv)
        val interactive = ProductCacheImpl(storage, Config.Server.Interactive)
        val page = ProductPage.Ptv(listOf(Product.Ptv("ptv_monthly", "Monthly", null)))

        ptv.page = page
        // The Pinkfongtv write must not show up under the Interactive cache.
        assertNull(interactive.page)
        interactive.page = ProductPage.Interactive(listOf(Product.Interactive("songs", "Songs", "$1")))
        assertEquals(page, ptv.page)
        assertEquals("songs", (interactive.page as ProductPage.Interactive).products!!.single().sku)
    }
}
