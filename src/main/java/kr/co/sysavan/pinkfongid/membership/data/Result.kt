/*
 * Outcome of a server or market call: data on success, or a State on failure.
 */
package kr.co.sysavan.pinkfongid.membership.data

import kotlinx.coroutines.TimeoutCancellationException
import retrofit2.HttpException
import java.net.SocketTimeoutException

sealed class Result<out T> {
    data class Success<T>(val data: T) : Result<T>()

    data class Error(val error: State) : Result<Nothing>()

    companion object {
        fun <T> success(data: T): Result<T> = Success(data)

        fun error(state: State): Result<Nothing> = Error(state)

        /**
         * Coroutine and socket timeouts map to HttpRequestTimeout, HTTP status failures to
         * HttpError, and anything else to UnknownError.
         */
        fun asError(e: Exception): Result<Nothing> = error(
            when (e) {
                is TimeoutCancellationException, is SocketTimeoutException -> State.HttpRequestTimeout
                is HttpException -> State.HttpError
                else -> State.UnknownError
            }
        )
    }
}
