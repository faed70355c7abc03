/*
 * Stand-in for the membership and product servers, which can't be had here: a JDK HttpServer on
 * 127.0.0.1 at a free port serving the endpoints of MembershipApiService and ProductApiService.
 * Products come from products.json beside this file; receipts are kept in memory, per account
 * (an access token the host gave with addAccount) or, signed out, per rg token issued here.
 */
package kr.co.sysavan.pinkfongid.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class MembershipServer {
    private class Entry(val sku: String, val name: String, val type: String, val permissions: List<String>, val preLive: Boolean)

    private class Receipt(val sku: String, val registeredAt: Long, var rgToken: String, var ownerId: Long?)

    private class HttpError(val status: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val catalog: Map<String, List<Entry>> =
        MembershipServer::class.java.getResourceAsStream("products.json")!!.reader().use {
            gson.fromJson(it, object : TypeToken<Map<String, List<Entry>>>() {}.type)
        }
    private val accounts = mutableMapOf<String, Long>()
    private val receipts = mutableMapOf<String, Receipt>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL for Config's membershipUrl and productUrl. */
    val url: String
        get() = "http://127.0.0.1:${http.address.port}/"

    fun addAccount(accessToken: String, ownerId: Long) = synchronized(this) { accounts[accessToken] = ownerId }

    fun start(): MembershipServer = apply {
        http.createContext("/") { exchange -> respond(exchange) }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun respond(exchange: HttpExchange) {
        val (status, body) = try {
            200 to synchronized(this) { route(exchange) }
        } catch (e: HttpError) {
            e.status to mapOf("error" to e.message)
        } catch (e: Exception) {
            400 to mapOf("error" to e.toString())
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val owner = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { accounts[it] ?: throw HttpError(401, "unknown access token") }
        val route = "${exchange.requestMethod} $path"
        return when {
            route.startsWith("GET /products/") ->
                mapOf("products" to products(path.removePrefix("/products/"), query["pre_live"] == "true"))
            route == "GET /owned-items" -> OwnedItemResponse(ownedItems(owner, query["rg_token"]), offlineExpiresDate())
            route == "POST /receipts" ->
                register(owner, gson.fromJson(exchange.requestBody.reader(), IAPReceipts.Google::class.java))
            route == "DELETE /owned-items" -> delete(query["rg_token"], query["owner_id"]?.toLong())
            else -> throw HttpError(404, route)
        }
    }

    /** Pre-live products only when asked for. */
    private fun products(server: String, preLive: Boolean) =
        (catalog[server] ?: throw HttpError(404, server)).filter { preLive || !it.preLive }
            .map { mapOf("sku" to it.sku, "name" to it.name) }

    private fun entry(sku: String): Entry =
        catalog.values.flatten().firstOrNull { it.sku == sku } ?: throw HttpError(400, "unknown sku $sku")

    /** A signed-in owner's items, else those of the rg token; expired subscriptions are left out. */
    private fun ownedItems(owner: Long?, rgToken: String?): List<OwnedItem> {
        val now = now()
        return receipts.filter { (_, receipt) ->
            if (owner != null) receipt.ownerId == owner else rgToken != null && receipt.rgToken == rgToken
        }.map { (token, receipt) ->
            val entry = entry(receipt.sku)
            val expiresDate = if (entry.type == "subs") receipt.registeredAt + SUBSCRIPTION_PERIOD else null
            OwnedItem(receipt.sku, token, expiresDate, entry.permissions)
        }.filter { it.expiresDate == null || it.expiresDate >= now }
    }

    /** A receipt keeps the rg token it was first registered under; new ones get a new rg token. */
    private fun register(owner: Long?, body: IAPReceipts.Google): RegisterResponse {
        body.receipts.forEach { entry(it.sku) }
        val rgToken = body.receipts.firstNotNullOfOrNull { receipts[it.purchaseToken]?.rgToken }
            ?: UUID.randomUUID().toString()
        body.receipts.forEach {
            val receipt = receipts.getOrPut(it.purchaseToken) { Receipt(it.sku, now(), rgToken, owner) }
            receipt.rgToken = rgToken
            if (owner != null) receipt.ownerId = owner
        }
        return RegisterResponse(rgToken, ownedItems(owner, rgToken), offlineExpiresDate())
    }

    private fun delete(rgToken: String?, ownerId: Long?): DeleteOwnedItemsResponse {
        val before = receipts.size
        receipts.values.removeAll { (rgToken != null && it.rgToken == rgToken) || (ownerId != null && it.ownerId == ownerId) }
        return DeleteOwnedItemsResponse(before - receipts.size)
    }

    private fun now(): Long = System.currentTimeMillis() / 1000

    private fun offlineExpiresDate(): Long = now() + OFFLINE_PERIOD

    companion object {
        const val SUBSCRIPTION_PERIOD: Long = 30 * 24 * 3600
        const val OFFLINE_PERIOD: Long = 3 * 24 * 3600
    }
}
