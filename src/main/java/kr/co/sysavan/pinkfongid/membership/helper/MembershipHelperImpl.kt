/*
 * Runs the use-case calls in a coroutine scope bound to the main dispatcher. The owned-items, sync
 * and logout work moves onto an IO dispatcher, while purchase stays on the main one. A
 * SupervisorJob is the parent of every launched call, so one failing call does not cancel the
 * others, and cancelAll cancels only those children.
 */
package kr.co.sysavan.pinkfongid.membership.helper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.getPermission
import kr.co.sysavan.pinkfongid.membership.data.param.OwnedItemParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams
import kr.co.sysavan.pinkfongid.membership.domain.MembershipUseCase
import kr.co.sysavan.pinkfongid.membership.domain.ProductUseCase

class MembershipHelperImpl(
        private val membershipUseCase: MembershipUseCase,
        private val productUseCase: ProductUseCase,
        private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

) : MembershipHelper, CoroutineScope {

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    override fun getOwnedItems(params: OwnedItemParams) {
        launch {
            withContext(ioDispatcher) {
                membershipUseCase.getOwnedItems(params)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, with no dispatcher switch.
     */
    override fun getOwnedItemsFromLocal(): List<OwnedItem> {
        return membershipUseCase.getOwnedItemsFromLocal()
    }

    override fun getPermissions(): List<String> {
        return membershipUseCase.getOwnedItemsFromLocal().getPermission()
    }

    override fun purchase(params: PurchaseParams) {
        // If the params are not the Google kind, this throws IllegalArgumentException to the
        // caller before anything is launched.
        require(params is PurchaseParams.Google)
        launch {
            membershipUseCase.purchase(params)
        }
    }

    override fun sync(params: SyncParams) {
        launch {
            withContext(ioDispatcher) {
                membershipUseCase.sync(params)
            }
        }
    }

    override fun logoutAndSync(onResult: (Result<List<OwnedItem>>) -> Unit) {
        launch {
            val result = withContext(ioDispatcher) {
                membershipUseCase.logoutAndSync()
            }
            // Called back on the main dispatcher once the IO work has returned.
            onResult(result)
        }
    }

    override fun cancelAll() {
        // The job itself is never cancelled here, so the scope stays usable and later calls can
        // still launch.
        if (job.isActive) {
            job.children.forEach { child ->
                if (child.isActive) {
                    child.cancel()
                }
            }
        }
    }

}
