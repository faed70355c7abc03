package kr.co.sysavan.pinkfongid.membership.ui.delegate

/** Binds a product screen's LiveData to toasts and dialogs. */
interface MembershipActivityLiveDataHelper {
    fun observeMessage()

    fun observeResMessage()

    fun observeRestoreError()

    fun observeRetry()

    fun observeError()

    fun observePurchasableDialog()

    fun observeUnPurchasableDialog()
}
