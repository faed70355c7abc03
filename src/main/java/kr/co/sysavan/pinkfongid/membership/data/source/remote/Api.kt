/*
 * Builds the two Retrofit services the remote layer calls. init must run before MEMBERSHIP or
 * PRODUCT is read, or the lateinit access throws; calling it again replaces both. Each service
 * gets its own Retrofit builder and OkHttpClient, with full body logging, Config.timeout for
 * connect and read, and a Gson converter.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote

import kr.co.sysavan.pinkfongid.membership.Config
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object Api {
    lateinit var MEMBERSHIP: MembershipApiService
    lateinit var PRODUCT: ProductApiService

    fun init(config: Config) {

        MEMBERSHIP = createBaseRetrofitBuilder().baseUrl(config.membershipUrl).build()
            .create(MembershipApiService::class.java)

        PRODUCT = createBaseRetrofitBuilder().baseUrl(config.productUrl).build()
            .create(ProductApiService::class.java)
    }

    /**
     * A fresh builder per call lets each service take its own base URL without sharing builder
     * state.
     */
    private fun createBaseRetrofitBuilder() = Retrofit.Builder().apply {
        client(
            OkHttpClient.Builder().apply {
                addInterceptor(
                    HttpLoggingInterceptor().apply {
                        // BODY level logs the headers and bodies of both requests and responses.
                        level = HttpLoggingInterceptor.Level.BODY
                    }
                )
                // Config.timeout is read as milliseconds for both the connect and read limits.
                connectTimeout(Config.timeout, TimeUnit.MILLISECONDS)
                readTimeout(Config.timeout, TimeUnit.MILLISECONDS)
            }.build()
        )
        addConverterFactory(GsonConverterFactory.create())
    }
}
