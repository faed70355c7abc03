package kr.co.sysavan.pinkfongid.membership.data

/**
 * @param expiresDate epoch seconds; null for an item that never expires
 */
data class OwnedItem(
    val sku: String,
    val purchaseToken: String,
    val expiresDate: Long?,
    val permissions: List<String>
)

fun List<OwnedItem>.filterActive(): List<OwnedItem> {
    val now: Long = System.currentTimeMillis() / 1000
    return filter { it.expiresDate == null || it.expiresDate >= now }
}

fun List<OwnedItem>.getPermission(): List<String> = flatMap { it.permissions }.distinct()
