/*
 * Products offered on the two product pages. Price is mutable so that market prices can be merged
 * in after the server list arrives.
 */
package kr.co.sysavan.pinkfongid.membership.data

sealed class Product {
    abstract val sku: String
    abstract val name: String
    abstract var price: String?

    data class Ptv(override val sku: String, override val name: String, override var price: String?) : Product()

    data class Interactive(override val sku: String, override val name: String, override var price: String?) : Product()
}

fun List<Product>.allSkus(): List<String> = map { it.sku }.distinct()

/** Sets the market price of each product found in details, in place. */
fun List<Product>?.mergePrice(details: List<SkuDetail>) {
    // A null list is left as it is, and a product with no matching detail keeps its previous
    // price.
    this?.forEach { product ->
        details.firstOrNull { it.sku == product.sku }?.let { product.price = it.price }
    }
}
