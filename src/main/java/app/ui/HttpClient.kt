/*
 * Sends one plain HTTP request through HttpURLConnection and returns the body decoded as UTF-8. A
 * Map of parameters is encoded once, then goes into the URL for GET or into the request body for
 * any other method. The connection is disconnected in finally, whether the body was read or an
 * exception was thrown.
 */
package app.ui

import android.content.Context
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Plain HTTP requests outside the Retrofit API, such as fetching the version file at updateUrl.
 * One instance is kept on the application (BaseActivity.getHttpClient).
 */
class HttpClient(val appContext: Context) {

    /**
     * Sends the request and returns the response body as text. A Map of params is sent
     * form-encoded: in the query for GET, in the body otherwise. A connection failure or an HTTP
     * error status throws IOException.
     */
    fun request(url: String, params: Any?, method: String, timeoutMs: Int): String {
        // Only a Map produces a form. Null or any other params leave form null, so nothing is
        // added. Keys and values are URL-encoded as UTF-8 and a null value becomes empty, e.g.
        // {q=a b, n=null} gives "q=a+b&n=".
        val form = (params as? Map<*, *>)?.entries?.joinToString("&") {
            URLEncoder.encode(it.key.toString(), "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        val isGet = method.equals("GET", ignoreCase = true)
        // An existing query is extended with "&" rather than a second "?", e.g. "x?a=1" plus "b=2"
        // gives "x?a=1&b=2".
        val fullUrl = if (isGet && !form.isNullOrEmpty()) url + (if (url.contains("?")) "&" else "?") + form else url
        val conn = URL(fullUrl).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method.uppercase()
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            if (!isGet && form != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            // Any status from 400 up throws before the body is read.
            if (code >= 400) {
                throw IOException("HTTP $code: $fullUrl")
            }
            return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }
}
