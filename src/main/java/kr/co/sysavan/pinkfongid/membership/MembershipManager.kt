/*
 * Holds the membership settings that init sets once: the config, the PinkfongId client, and the
 * package name used as the app id on server calls. Reading any member before init throws, because
 * the lateinit fields are unset.
 */
package kr.co.sysavan.pinkfongid.membership

import android.content.Context
import kr.co.sysavan.pinkfongid.PinkfongId
import kr.co.sysavan.pinkfongid.membership.data.source.remote.Api

/**
 * Must be initialized by the host before GoogleHelperFactory or a ProductActivity is used.
 */
object MembershipManager {
    private lateinit var config: Config
    private lateinit var pinkfongId: PinkfongId

    lateinit var applicationId: String
        private set

    val server: Config.Server
        get() = config.server

    fun init(context: Context, config: Config, pinkfongId: PinkfongId) {
        this.config = config
        this.pinkfongId = pinkfongId
        applicationId = context.packageName
        Api.init(config)
    }

    fun isTest(): Boolean = config.isTest

    fun getPinkfongId(): PinkfongId = pinkfongId
}
