/*
 * Runs a started Android service that polls VLC for its status about once a second through an
 * RxJava Flowable, which works on an IO thread and delivers on the main thread. Each status is
 * stored in the companion's lastStatus. It then either updates a custom notification, when
 * BaseActivity is not resumed, or is posted on EventBus. After more than three errors in a row,
 * polling gives way to a single background check: if VLC answers, polling restarts; otherwise the
 * notification is removed, a disconnected event is posted and the service stops. The companion
 * state, including the notificationDismissed flag that pairs showNotification with
 * dismissNotification, is shared by all instances.
 */
package tuple.me.vlcremote.vlc

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews

import com.orhanobut.logger.Logger

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import me.tuple.lily.async.launchInBackground
import me.tuple.lily.async.runIfAlive

import tuple.me.lily.util.ThreadUtils
import tuple.me.vlcremote.AppSettings
import tuple.me.vlcremote.MainActivity
import tuple.me.vlcremote.R
import tuple.me.vlcremote.activity.BaseActivity
import tuple.me.vlcremote.events.VLCConnectedStatus
import tuple.me.vlcremote.model.status.PlayerStatus

/** 管理VLC状态订阅服务 */
class VLCService : Service() {
    /**
     * Both views are created in showNotification and reused by updateNotification, and they stay
     * null until a notification has been shown.
     */
    private var smallNotificationView: RemoteViews? = null
    private var bigNotificationView: RemoteViews? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Assigned only in showNotification; updateNotification rebuilds the notification from this
     * builder after editing the views.
     */
    private lateinit var mBuilder: NotificationCompat.Builder
    var statusSubscription: Disposable? = null
        private set
    /**
     * Counts consecutive stream errors; every onNext resets it, and a count above 3 hands over to
     * monitorConnection.
     */
    private var errorCount = 0
    private val binder = LocalBinder()

    inner class LocalBinder : Binder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Dismissing first sets notificationDismissed to true, which lets the showNotification call
     * below pass its gate, so each start rebuilds a fresh notification. START_STICKY asks the
     * system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        running = true
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        dismissNotification()
        if (!BaseActivity.isResumed()) {
            Logger.d("Notification started : ${showNotification()}")
        }
        // A second start replaces the polling, so the one before it is ended first.
        statusSubscription?.dispose()
        subscribeToStatus()
        return Service.START_STICKY
    }

    /** 显示通知栏到通知栏 */
    private fun showNotification(): Boolean {
        // getAndSet(false) succeeds only after a dismissal, so the notification is built at most
        // once per dismissal. Because && short-circuits, the flag is left unchanged when the
        // setting is off.
        if (AppSettings.instance.showNotification && notificationDismissed.getAndSet(false)) {
            val notificationIntent = Intent(this, MainActivity::class.java)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val intent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
            smallNotificationView = RemoteViews(packageName, R.layout.notification_small)
            bigNotificationView = RemoteViews(packageName, R.layout.notification_big)
            mBuilder = createNotificationChannel()
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(smallNotificationView)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setCustomBigContentView(bigNotificationView)
                    .setContentIntent(intent)
                    .setVibrate(longArrayOf(0L))
                    .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND)
            val notification = silenceNotification(mBuilder.build())

            // All four share request code 0 but differ by action, so they remain separate
            // PendingIntents; close also uses FLAG_CANCEL_CURRENT.
            val playIntent = PendingIntent.getService(this, 0,
                    Intent(this, NotificationActionService::class.java).setAction("play"), 0)
            val previousIntent = PendingIntent.getService(this, 0,
                    Intent(this, NotificationActionService::class.java).setAction("previous"), 0)
            val nextIntent = PendingIntent.getService(this, 0,
                    Intent(this, NotificationActionService::class.java).setAction("next"), 0)
            val closeIntent = PendingIntent.getService(this, 0,
                    Intent(this, NotificationActionService::class.java).setAction("close"), PendingIntent.FLAG_CANCEL_CURRENT)

            smallNotificationView!!.setOnClickPendingIntent(R.id.play_pause, playIntent)
            bigNotificationView!!.setOnClickPendingIntent(R.id.play_pause, playIntent)
            bigNotificationView!!.setOnClickPendingIntent(R.id.previous, previousIntent)
            bigNotificationView!!.setOnClickPendingIntent(R.id.next, nextIntent)
            bigNotificationView!!.setOnClickPendingIntent(R.id.close, closeIntent)

            // updateNotification and dismissNotification use this same id, so they replace or
            // cancel this notification.
            notificationManager!!.notify(4677323, notification)

            return true
        }
        return false
    }

    /** 创建通知渠道和通知构建器 */
    private fun createNotificationChannel(): NotificationCompat.Builder {
        // From Android O a channel is required; the id "default" must match the one passed to the
        // builder, and the channel is low importance with lights and vibration off.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: String = getString(R.string.app_name)
            val mChannel = NotificationChannel("default", name, NotificationManager.IMPORTANCE_LOW)
            mChannel.description = getString(R.string.notification_desc)
            val mNotificationManager = getSystemService(NotificationManager::class.java)
            mChannel.lightColor = Color.CYAN
            mChannel.enableVibration(false)
            mChannel.enableLights(false)
            mNotificationManager!!.createNotificationChannel(mChannel)
            NotificationCompat.Builder(this, "default")
        } else {
            NotificationCompat.Builder(this)
        }
    }

    /** 删除通知栏图标 */
    private fun dismissNotification() {
        // getAndSet(true) makes only the first call after a show cancel anything; later calls do
        // nothing until showNotification resets the flag.
        if (!notificationDismissed.getAndSet(true)) {
            notificationManager?.let {
                it.cancel(4677323)
                Logger.d("Dismissing notification")
            }
        }
    }


    /**
     * A "playing" state shows the pause icon and any other state shows the play icon; a missing
     * filename shows "None..". The views are edited and the notification is reposted under the
     * same id, and any exception is swallowed.
     */
    private fun updateNotification(status: PlayerStatus) {
        try {
            if (!AppSettings.instance.showNotification) return
            smallNotificationView?.let {
                val musicName = status.information?.category?.meta?.filename ?: "None.."
                it.setTextViewText(R.id.album_name, musicName)
                it.setImageViewResource(R.id.play_pause, if (status.state == "playing") R.drawable.ic_pause_bl else R.drawable.ic_play_bl)
            }
            bigNotificationView?.let {
                it.setTextViewText(R.id.album_name, status.information?.category?.meta?.filename ?: "None..")
                it.setImageViewResource(R.id.play_pause, if (status.state == "playing") R.drawable.ic_pause_bl else R.drawable.ic_play_bl)
            }
            notificationManager?.let {
                it.notify(4677323, silenceNotification(mBuilder.build()))
            }
        }
        catch (e: Exception) {

        }
    }

    private fun subscribeToStatus() {
        statusSubscription = createStatusFlowable().subscribeWith(object : io.reactivex.subscribers.DisposableSubscriber<PlayerStatus>() {
            override fun onNext(status: PlayerStatus) {
                errorCount = 0
                // While the connected flag is false, the status is stored and routed. While it is
                // true, this status is dropped and the flag is cleared, so the next one is
                // handled.
                if (!isConnected()) {
                    setLastStatus(status)
                    if (!BaseActivity.isResumed()) {
                        // A false return means the notification is already up or the setting is
                        // off, so the existing views are updated instead.
                        if (!showNotification()) {
                            updateNotification(status)
                        }
                    } else {
                        dismissNotification()
                        org.greenrobot.eventbus.EventBus.getDefault().post(getLastStatus())
                    }
                }
                else {
                    setConnected(false)
                }
            }

            // Errors 1 to 3 resubscribe at once; the fourth consecutive error (count 4 > 3)
            // switches to monitorConnection. The count is not reset there, so after a restart only
            // an onNext clears it.
            override fun onError(e: Throwable) {
                errorCount++
                statusSubscription?.dispose()
                if (errorCount > 3) {
                    monitorConnection()
                } else {
                    subscribeToStatus()
                }
            }

            override fun onComplete() {

            }
        })

    }

    /** 检查VLC是否开启 */
    private fun monitorConnection() {
        // Queries the status once; a non-null reply is recorded as connStatus.isRunning.
        launchInBackground(this) {
            val connStatus = VLCConnectedStatus(false)
            val status = VlcController.getStatus()
            if (status != null) {
                connStatus.isRunning = true
            }
            // running is checked both before and inside runIfAlive, and onDestroy clears it, so a
            // result that arrives after destruction does nothing.
            if (isRunning()) {
                runIfAlive {
                    if (isRunning()) {
                        if (connStatus.isRunning) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(connStatus)
                            subscribeToStatus()
                        }
                        else {
                            dismissNotification()
                            org.greenrobot.eventbus.EventBus.getDefault().post(VLCConnectedStatus(false))
                            this@VLCService.stopSelf()
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing running stops a pending monitorConnection from acting, and disposing cancels the
     * emitter that StatusPoller's loop watches.
     */
    override fun onDestroy() {
        super.onDestroy()
        running = false
        Logger.d("App service destroyed")
        statusSubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        dismissNotification()
    }

    /** 关闭通知栏声音  */
    private fun silenceNotification(notification: Notification): Notification {
        // Clears the sound and vibration that the builder set and removes the DEFAULT_SOUND bit,
        // leaving DEFAULT_LIGHTS in defaults.
        notification.sound = null
        notification.vibrate = null
        notification.defaults = (notification.defaults and 0.inv())
        notification.defaults = (notification.defaults and  Notification.DEFAULT_SOUND.inv())
        return notification
    }

    companion object {
        val TAG = "VLC_SERVICE"
        /**
         * Starts false, so the first dismissNotification in a process cancels the id once and sets
         * it to true.
         */
        private val notificationDismissed = AtomicBoolean(false)
        private var running = false
        /**
         * Volatile because it is written and read outside the main-thread stream callbacks.
         */
        @kotlin.jvm.Volatile
        private var connected: Boolean = false

        @kotlin.jvm.Volatile
        private var lastStatus: PlayerStatus? = null

        fun isRunning(): Boolean {
            return running
        }
        fun isConnected(): Boolean = connected
        fun setConnected(value: Boolean) { connected = value }
        fun getLastStatus(): PlayerStatus? = lastStatus
        fun setLastStatus(value: PlayerStatus?) { lastStatus = value }

        /**
         * Blocks its subscribing thread, the IO scheduler, in a loop that queries once, emits only
         * non-null results and sleeps 1000 ms, until the subscription is cancelled. If VLC is
         * unreachable, nothing is emitted and the downstream timeout raises the error.
         */
        private object StatusPoller : FlowableOnSubscribe<PlayerStatus> {
            override fun subscribe(emitter: FlowableEmitter<PlayerStatus>) {
                while (!emitter.isCancelled) {
                    val status = VlcController.getStatus()
                    if (status != null) {
                        // Checked again because getStatus may take time, during which the
                        // subscription can be cancelled.
                        if (!emitter.isCancelled)
                            emitter.onNext(status)
                    }
                    ThreadUtils.sleep(1000L)
                }
            }
        }

        /**
         * LATEST keeps only the newest status if the main thread falls behind. The timeout sends
         * an error to onError whenever no item arrives within one second of subscription or of the
         * previous item.
         */
        fun createStatusFlowable() : Flowable<PlayerStatus> {
            return Flowable
                    .create(StatusPoller, BackpressureStrategy.LATEST)
                    .timeout(1, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
