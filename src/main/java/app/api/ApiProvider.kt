/*
 * Gives callers the single Api instance that ApiRegistry builds.
 */
package app.api

import app.net.api.Api
import app.net.api.ApiRegistry

/**
 * Hands out ApiRegistry's Api.
 */
object ApiProvider {
    fun api(): Api = ApiRegistry.getApi2()
}
