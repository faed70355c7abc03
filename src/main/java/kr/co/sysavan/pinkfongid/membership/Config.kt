package kr.co.sysavan.pinkfongid.membership

/**
 * Where the membership and product servers are and which of them the product screens use.
 */
data class Config(
    val membershipUrl: String,
    val productUrl: String,
    val server: Server,
    val isTest: Boolean
) {
    enum class Server { Pinkfongtv, Interactive }

    companion object {
        /** Milliseconds, for the market calls and the HTTP connect and read timeouts. */
        var timeout: Long = 30_000
    }
}
