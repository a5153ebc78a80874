/*
 * Downloads a new APK through the system DownloadManager into the app's external downloads folder,
 * then starts the installer when the download completes. upgrade enqueues the request and keeps
 * its id in mReqId, which progress queries, cancel and the install step all use to pick out this
 * download. Between resume and onPause, a ContentObserver re-queries progress on every change to
 * the downloads provider, and a broadcast receiver handles completion. On Android O and later,
 * completion first checks the install-unknown-apps permission and, if it is missing, routes
 * installation through AndroidOPermissionActivity via a callback. The activity is held weakly and
 * asserted present with !! on each use, so calls must happen while it is alive.
 */
package com.nn.nnbdc.android

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import androidx.core.content.FileProvider
import android.text.TextUtils
import android.util.Log
import com.nn.nnbdc.android.util.ToastUtil
import java.io.File
import java.lang.ref.WeakReference

class AppUpgradeManager(activity: Activity) {

    /**
     * Held weakly so this manager does not keep the activity alive on its own.
     */
    private val activityReference = WeakReference(activity)

    private val downloadManager: DownloadManager = activityReference.get()!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * Stays 0 until upgrade runs, and each new upgrade overwrites it, so only the latest download
     * is tracked by progress, cancel and install.
     */
    private var mReqId: Long = 0
    private val downLoadProgressObserver: DownloadProgressObserver

    private val downloadReceiver: DownloadReceiver
    var upgradeFailedListener:UpgradeFailedListener?=null
    init {
        // Handler() binds to the looper of the constructing thread, so onChange and the progress
        // callback run on that thread.
        downLoadProgressObserver = DownloadProgressObserver(Handler())
        downloadReceiver = DownloadReceiver()
    }

    interface UpgradeFailedListener {
        fun onUpgradeFailed()
    }

    /**
     * 下载进度观察对象
     */
    inner class DownloadProgressObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // onChange carries no download id, so every change triggers a fresh query filtered by
            // mReqId.
            updateProgress()
        }
    }

    private var downloadProgressListener: DownloadProgressListener? = null

    /**
     * 下载进度
     */
    interface DownloadProgressListener {
        /**
         * @param currentByte 当前下载量
         * @param totalByte   总量
         */
        fun onDownloadProgress(currentByte: Int, totalByte: Int)
    }

    /**
     * 设置下载进度监听器
     */
    fun setDownloadProgressListener(listener: DownloadProgressListener?) {
        this.downloadProgressListener = listener
    }

    /**
     * 升级应用
     * @param apkUrl 新版本apk下载路径
     * @param title  通知标题
     * @param desc   通知描述
     */
    fun upgrade(apkUrl: String?, title: String?, desc: String?) {
        val downloadPath: File? = activityReference.get()!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val desFile = File(downloadPath, "nnbdc.apk")
        // An existing file would make DownloadManager pick a different name, but installApk on
        // Android N and later looks for exactly nnbdc.apk.
        if (desFile.exists())
            desFile.delete()
        val uri = Uri.parse(apkUrl)
        val apkRequest = DownloadManager.Request(uri)
        apkRequest.setTitle(title)
        apkRequest.setDescription(desc)
        // The notification stays visible while downloading and after completion.
        apkRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        apkRequest.setDestinationInExternalFilesDir(activityReference.get(), Environment.DIRECTORY_DOWNLOADS, "nnbdc.apk")
        apkRequest.setMimeType("application/vnd.android.package-archive")
        // enqueue returns at once; the transfer runs in the system service.
        mReqId = downloadManager.enqueue(apkRequest)
    }

    /**
     * 取消下载
     */
    fun cancel() {
        // Removing by id stops the download and deletes its file.
        downloadManager.remove(mReqId)
    }


    /**
     * 注册下载进度监听器以及下载完成广播接收者
     * 应在activity或者fragment的生命周期内的onResume方法中调用
     */
    fun resume() {
        // Descendant matching on the my_downloads URI covers this download's row; must be paired
        // with onPause, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        activityReference.get()!!.contentResolver.registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downLoadProgressObserver)
        activityReference.get()!!.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * 注销下载进度监听器以及下载完成广播接收者
     * 应在activity或者fragment的生命周期内的onPause方法中调用
     */
    fun onPause() {
        activityReference.get()!!.contentResolver.unregisterContentObserver(downLoadProgressObserver)
        activityReference.get()!!.unregisterReceiver(downloadReceiver)
    }

    /**
     * 主动查询下载进度，回调给下载进度监听器
     */
    private fun updateProgress() {
        // Slots hold bytes so far, total bytes and status; when no row matches, all stay 0, so the
        // listener gets 0/0. With 512000 of 2048000 bytes done, the listener receives
        // 512000/2048000.
        val bytesAndStatus = intArrayOf(0, 0, 0)
        val query = DownloadManager.Query().setFilterById(mReqId)
        var c: Cursor? = null
        try {
            c = downloadManager.query(query)
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
            }
        } finally {
            // Closing in finally releases the cursor even if a column lookup throws.
            c?.close()
        }
        downloadProgressListener?.onDownloadProgress(bytesAndStatus[0], bytesAndStatus[1])
        Log.i(TAG, "下载进度：${bytesAndStatus[0]}/${bytesAndStatus[1]}")
    }

    /**
     * 安装apk
     */
    internal fun installApk(context: Context, intent: Intent) {
        //获取下载的Apk文件描述
        val downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val install = Intent()
        // NEW_TASK is needed because the context may be a receiver context, not an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        install.action = Intent.ACTION_VIEW
        // Broadcasts for other ids, or -1 when the extra is absent, start nothing.
        if (downloadApkId == mReqId) {
            val downloadFileUri: Uri
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below M, DownloadManager supplies a usable URI for the finished file directly.
                downloadFileUri = downloadManager.getUriForDownloadedFile(downloadApkId)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // On M, the path is read from the completed row's local URI.
                val downloadFileLocalUri = queryDownloadedApk(context, downloadApkId)
                downloadFileUri = Uri.fromFile(downloadFileLocalUri)
            } else {
                //从N开始的行为变更
                val downloadFileLocalUri = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nnbdc.apk")
                // From N, file URIs cannot be handed to other apps, so a FileProvider content URI
                // is used; the manifest must declare a provider with authority packageName +
                // ".provider" covering the external downloads folder.
                downloadFileUri = FileProvider.getUriForFile(context, context.packageName + ".provider", downloadFileLocalUri)
                // Lets the installer read the content URI it receives.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive")
            context.startActivity(install)
        }

    }

    /**
     * Implemented by the callback in DownloadReceiver: success installs, failure reports.
     */
    interface AndroidOInstallPermissionListener {
        fun permissionSuccess()
        fun permissionFail()
    }

    /**
     * 下载广播接收者
     */
    inner class DownloadReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                    // canRequestPackageInstalls exists only from O, hence the version gate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //检查是否允许安装未知应用
                        if (!context.packageManager.canRequestPackageInstalls()) {
                            //弹出弹窗让用户允许应用安装
                            AndroidOPermissionActivity.sListener = object : AndroidOInstallPermissionListener {
                                override fun permissionSuccess() {
                                    //安装应用
                                    installApk(context, intent)
                                }

                                override fun permissionFail() {
                                    ToastUtil.error(context, "授权失败，无法升级应用")
                                    // Requires upgradeFailedListener to be set beforehand, since
                                    // the call asserts it non-null.
                                    upgradeFailedListener!!.onUpgradeFailed()
                                }
                            }
                            context.startActivity(Intent(context, AndroidOPermissionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        } else {
                            //安装应用
                            installApk(context, intent)
                        }
                    } else {
                        //安装应用
                        installApk(context, intent)
                    }

                }
            }
        }

    }


    companion object {
        const val TAG = "AppDownloadManager"
        /**
         * 通过downLoadId查询下载的apk，解决6.0以后安装的问题
         */
        fun queryDownloadedApk(context: Context, downloadId: Long): File? {
            // Stays null when the id is -1, no successful row exists, or the local URI is empty.
            var targetApkFile: File? = null
            val downloader = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            if (downloadId != -1L) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                // The status filter means only finished downloads match.
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                val cur = downloader.query(query)
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        val uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        if (!TextUtils.isEmpty(uriString)) {
                            val fileUri = Uri.parse(uriString)
                            // The path of a file URI is its filesystem path.
                            val filePath = fileUri.path
                            targetApkFile = File(filePath)
                        }
                    }
                    cur.close()
                }
            }
            return targetApkFile
        }

    }
}
