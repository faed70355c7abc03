package kr.co.sysavan.pinkfongid.membership.data.request

/** Marks what a remote accepts as a request. */
interface Request

sealed class SkuDetailRequest : Request {
    data class Google(val skuList: List<String>, val type: String) : SkuDetailRequest()
}

sealed class DeleteOwnedItemsRequest : Request {
    /** An owner id of 0 stands for no signed-in owner. */
    data class Google(val rgToken: String?, val ownerId: Long) : DeleteOwnedItemsRequest()
}
