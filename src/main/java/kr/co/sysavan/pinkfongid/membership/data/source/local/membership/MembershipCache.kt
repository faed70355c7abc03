/*
 * Local copy of the last owned-items answer, the rg token, and the hash of the last registered
 * receipt set.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.membership

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem

interface MembershipCache {
    var ownedItems: List<OwnedItem>?
    var rgToken: String?
    var tokenHash: String?
    var offlineExpiresDate: Long

    fun isRegister(tokenHash: String): Boolean

    fun clear()
}
