/*
 * Sends a HEAD request for HTTP URLs so no body is downloaded, and returns the reported content
 * length.
 */
package app.ui

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

// 用HEAD请求获取文件大小
fun getFileSize(url: String): Int {
    var conn: URLConnection? = null;
    try {
        conn = URL(url).openConnection();
        if (conn is HttpURLConnection) {
            conn.setRequestMethod("HEAD");
        }
        // Opening the input stream sends the request; the length is -1 if unknown.
        conn!!.getInputStream();
        return conn.getContentLength();
    } catch (e: IOException) {
        throw RuntimeException(e);
    } finally {
        if (conn is HttpURLConnection) {
            conn.disconnect();
        }
    }
}
