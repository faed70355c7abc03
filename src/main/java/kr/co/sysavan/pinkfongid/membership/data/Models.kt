package kr.co.sysavan.pinkfongid.membership.data

import java.security.MessageDigest

sealed class InApp {
    enum class GoogleType(val value: String) { InApp("inapp"), Subs("subs") }
}

data class SkuDetail(val sku: String, val type: String, val price: String)

data class ConsumeResult(val sku: String)

data class PidUserInfo(val ownerId: Long)

/** What a purchase dialog offers: the product, the owned item it replaces, and whether the user is signed in. */
data class PreType(val product: Product, val oldItem: OwnedItem?, val isLogin: Boolean)

sealed class IAPReceipts {
    /** Identifies a set of receipts, so the same set is not registered twice. */
    abstract val tokenHash: String

    data class Google(val receipts: List<Receipt>) : IAPReceipts() {
        data class Receipt(val sku: String, val purchaseToken: String)

        override val tokenHash: String
            get() = MessageDigest.getInstance("SHA-256")
                .digest(receipts.map { it.purchaseToken }.sorted().joinToString("\n").toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
