package app.ui

import com.nn.nnbdc.android.R
import org.json.JSONArray

/**
 * Fetches the newest app version code and name from the update URL.
 */
class VersionCheckTask(private val httpClient: HttpClient) {

    fun run(): Array<Any> {
        val updateUrl = httpClient.appContext.getString(R.string.updateUrl)
        val result = httpClient.request(updateUrl, null, "GET", 10000)

        // The response is a JSON array whose first element holds the version info
        val jsonArray = JSONArray(result)
        val versionObj = jsonArray.getJSONObject(0)

        // verCode is converted to text and then parsed. A non-integer value makes parseInt throw
        // NumberFormatException.
        val versionCode = Integer.parseInt(versionObj.get("verCode").toString())
        val versionName = versionObj.get("verName").toString()

        // The order is fixed: the Int code first, then the String name.
        return arrayOf(versionCode, versionName)
    }
}
