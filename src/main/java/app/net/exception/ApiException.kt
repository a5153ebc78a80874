package app.net.exception

import java.io.IOException

/**
 * A call to the API server that got no usable answer, with a message that can be shown to the
 * user. OfflineInterceptor throws it when there is no network and no cached answer.
 */
class ApiException(message: String) : IOException(message)
