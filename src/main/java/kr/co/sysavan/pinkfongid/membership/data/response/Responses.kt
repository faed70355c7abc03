package kr.co.sysavan.pinkfongid.membership.data.response

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem

/** @param offlineExpiresDate epoch seconds until which the items may be served from the cache */
data class OwnedItemResponse(val ownedItems: List<OwnedItem>, val offlineExpiresDate: Long)

data class RegisterResponse(val rgToken: String, val ownedItems: List<OwnedItem>, val offlineExpiresDate: Long)

data class DeleteOwnedItemsResponse(val deleted: Int)
