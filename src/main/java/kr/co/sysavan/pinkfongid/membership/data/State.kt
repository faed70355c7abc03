/*
 * Failure reasons carried by Result.Error.
 */
package kr.co.sysavan.pinkfongid.membership.data

enum class State {
    HttpError,
    HttpRequestTimeout,
    UnknownError,
    GoogleItemNotOwned,
    InvalidItem,
    GoogleBillingUnavailable,
    PurchaseUserCanceled,
    RetryOver;

    /**
     * Timeouts count as HTTP errors too; every other state does not.
     */
    fun isHttpError(): Boolean = this == HttpError || this == HttpRequestTimeout
}
