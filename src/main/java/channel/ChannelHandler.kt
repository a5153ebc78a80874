/*
 * Answers Dart calls on the channel named by CHANNEL; the only method it answers is getAppVersion,
 * with the version code and name read from the package manager. register() can come before init():
 * until init() runs, the answer carries verCode 0 and verName null.
 */
package channel

import com.nn.nnbdc.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the Dart side's calls on the app's method channel. register() attaches it to an engine;
 * init() reads what needs the created activity.
 */
class ChannelHandler(private val activity: MainActivity) : MethodChannel.MethodCallHandler {
    private var verCode = 0
    private var verName: String? = null

    fun register(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).setMethodCallHandler(this)
    }

    fun init() {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        verCode = info.versionCode
        verName = info.versionName
    }

    /**
     * Any other method name answers notImplemented, so the Dart caller gets a
     * MissingPluginException rather than waiting for a reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // The same field names as the version file at updateUrl.
            "getAppVersion" -> result.success(mapOf("verCode" to verCode, "verName" to verName))
            else -> result.notImplemented()
        }
    }

    companion object {
        const val CHANNEL = "com.nn.nnbdc/channel"
    }
}
