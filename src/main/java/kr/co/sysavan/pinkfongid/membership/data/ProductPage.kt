/*
 * Server product pages; an Interactive page may come back without a list.
 */
package kr.co.sysavan.pinkfongid.membership.data

sealed class ProductPage {
    data class Ptv(val products: List<Product.Ptv>) : ProductPage()

    data class Interactive(val products: List<Product.Interactive>?) : ProductPage()
}
