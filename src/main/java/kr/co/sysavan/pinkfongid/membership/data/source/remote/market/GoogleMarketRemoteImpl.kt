/*
 * Turns the callback-based MarketManager into suspend functions. Each method builds a Google
 * params object whose callback resumes a suspended coroutine with the market's Result, then passes
 * that object to the manager. Restore, non-consumable purchase, SKU detail loading and consume run
 * inside withTimeout(Config.timeout), and any exception there is logged and returned as
 * Result.error(State.HttpRequestTimeout). Subscription purchase has neither a timeout nor a catch.
 * Each method checks its parameter's variant with require, so a wrong variant throws
 * IllegalArgumentException to the caller instead of becoming an error Result.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import androidx.annotation.WorkerThread

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.MarketManager
import kr.co.sysavan.pinkfongid.membership.data.ConsumeResult
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.SkuDetail
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.param.SkuDetailParams
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.SkuDetailRequest
import kr.co.sysavan.pinkfongid.membership.util.Common

/**
 * The only state is the injected manager, and every market call is delegated to it.
 */
class GoogleMarketRemoteImpl(private val marketManager: MarketManager) : MarketRemote {

    @WorkerThread
    override suspend fun restore(): Result<IAPReceipts> {
        Common.log("[Restore from market] start")
        return try {
            // When Config.timeout elapses, withTimeout cancels the suspended block and throws
            // TimeoutCancellationException, which the catch below handles.
            withTimeout(Config.timeout) {
                suspendCancellableCoroutine<Result<IAPReceipts>> { continuation ->
                    RestoreParams.Google.Builder()
                        .setCallback {
                            Common.log("[Restore from market] result :" + it)
                            // A callback that arrives after the timeout has cancelled this
                            // continuation does not change the error result that was already
                            // returned.
                            continuation.resume(it)
                        }
                        .build().also { restoreParams ->
                            marketManager.restoreInappPurchases(restoreParams)
                        }

                }
            }
        } catch (e: Exception) {
            // The catch takes any Exception, including one thrown by the manager itself, so every
            // failure is reported as HttpRequestTimeout.
            e.printStackTrace()
            Common.log("[Restore from market] time out! " + Config.timeout)
            Result.error(State.HttpRequestTimeout)
        }
    }

    @WorkerThread
    override suspend fun purchaseSubs(params: PurchaseParams): Result<IAPReceipts> {
        // After this check, params is smart-cast to the Subs variant, which is what lets sku and
        // oldReceipt be read below.
        require(params is PurchaseParams.Google.Subs)
        Common.log("[Purchase subs] start")
        // With no withTimeout here, the caller stays suspended until the callback fires or the
        // caller's own scope is cancelled.
        return suspendCancellableCoroutine { continuation ->

            params.let { purchaseParams ->
                MarketPurchaseParams.Google.Subs.Builder(purchaseParams.activity)
                        .setCallback {
                            // The callback's Result is passed to the caller unchanged and is not
                            // logged.
                            continuation.resume(it)
                        }
                        .setSku(params.sku)
                        .setOldReceipt(purchaseParams.oldReceipt)
                        .build().let { googleParams ->
                            marketManager.purchaseInapp(googleParams)
                        }
            }
        }
    }

    @WorkerThread
    override suspend fun purchaseInApp(params: PurchaseParams): Result<IAPReceipts> {
        // Checks only that params belongs to the Google in-app family; the when below then selects
        // the actual variant.
        require(params is PurchaseParams.Google.GoogleInApp)
        // Only the NonConsume variant is handled. Any other in-app variant throws
        // NotImplementedError, which is an Error, so no catch in this class stops it.
        return when (params) {
            is PurchaseParams.Google.NonConsume -> purchaseNonConsume(params)
            else -> throw NotImplementedError()
        }
    }

    @WorkerThread
    private suspend fun purchaseNonConsume(params: PurchaseParams.Google.NonConsume): Result<IAPReceipts> {
        Common.log("[Purchase nc-item] start")
        return try {
            // Uses the same timeout and error mapping as restore.
            withTimeout(Config.timeout) {
                suspendCancellableCoroutine<Result<IAPReceipts>> { continuation ->
                    MarketPurchaseParams.Google.NonConsume.Builder(params.activity)
                        .setCallback {
                            Common.log("[Purchase nc-item] result : " + it)
                            continuation.resume(it)
                        }
                        .setSku(params.sku)
                        .build().let {
                            marketManager.purchaseInapp(it)
                        }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Common.log("[Purchase nc-item] time out! " + Config.timeout)
            Result.error(State.HttpRequestTimeout)
        }
    }

    @WorkerThread
    override suspend fun <T : Request> getSkuDetails(request: T): Result<List<SkuDetail>> {
        // The smart cast to SkuDetailRequest.Google is what lets skuList and type be passed to the
        // builder.
        require(request is SkuDetailRequest.Google)
        Common.log("[Load sku details] start")
        return try {
            withTimeout(Config.timeout) {
                suspendCancellableCoroutine<Result<List<SkuDetail>>> {continuation ->
                    SkuDetailParams.Google.Builder()
                            .setCallback {
                                Common.log("[Load sku details] result : " + it)
                                // The list inside the Result comes from the market manager as it
                                // is, and nothing here filters or reorders it.
                                continuation.resume(it)

                            }
                            .setSkuList(request.skuList)
                            .setType(request.type)
                            .build()
                            .let {
                                marketManager.getSkuDetails(it)
                            }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Common.log("[Load sku details] time out! " + Config.timeout)
            Result.error(State.HttpRequestTimeout)
        }
    }

    @WorkerThread
    override suspend fun consume(sku: String): Result<ConsumeResult> {
        // The sku is written into the log lines, so the start and result entries for one item can
        // be matched up.
        Common.log("[Consume] " + sku + " start")
        return try {
            withTimeout(Config.timeout) {
                suspendCancellableCoroutine<Result<ConsumeResult>> { continuation ->
                    ConsumeParams.Google.Builder(sku)
                        .setCallback {
                            Common.log("[Consume] " + sku + " result : " + it)
                            continuation.resume(it)
                        }
                        .build().let {
                            // The manager receives only the params object. The result reaches this
                            // coroutine solely through the callback set above.
                            marketManager.consume(it)
                        }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Common.log("[Consume] time out! " + Config.timeout)
            Result.error(State.HttpRequestTimeout)
        }
    }
}
