/*
 * Each read of api asks ApiRegistry again instead of caching the instance.
 */
package com.nn.nnbdc.android.remote

import app.net.api.Api
import app.net.api.ApiRegistry

/**
 * The API client under its other name: api is ApiRegistry's Api.
 */
object RetrofitClient {
    val api: Api
        get() = ApiRegistry.getApi2()
}
