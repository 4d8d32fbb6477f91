/*
 * Drives a VLC player over its HTTP interface from a single shared object, holding one Retrofit
 * client that connect(computer) builds and that later calls reuse. Playback buttons go through
 * sendCommand, which fetches status in the background with the given query pairs, and
 * getStatus(pairs) stores each answer via VLCService.setLastStatus. Volume and seek read that
 * stored status to work out absolute values, so they do nothing until a status has been received.
 * Until a client exists, getApi returns null and starts VLCService in the background. streamFile
 * serves a local file over HTTP and asks VLC to play its URL.
 */
package tuple.me.vlcremote.vlc

import android.content.Intent
import android.util.Base64
import com.orhanobut.logger.Logger
import com.crashlytics.android.Crashlytics
import java.io.File
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.TimeUnit
import me.tuple.lily.async.launchInBackground
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.async.runInBackground
import me.tuple.lily.async.runInSerialBackground
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import me.tuple.lily.async.AppContext
import tuple.me.lily.util.IoUtils
import tuple.me.lily.util.NetworkUtils
import tuple.me.lily.views.toast.ToastHelper
import tuple.me.vlcremote.R
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.model.PlaylistItem
import tuple.me.vlcremote.model.status.PlayerStatus
import tuple.me.vlcremote.util.FileServer

object VlcController {

    @Volatile
    private var api: tuple.me.vlcremote.vlc.VlcApi? = null

    /**
     * The file server of the latest streamFile call; a new stream stops the running one before
     * replacing it.
     */
    private var streamSession: FileServer? = null

    private val lock = Any()

    /**
     * Returns the current client, or null at once when none exists yet. In that case it queues
     * work in the background: it updates MediaFileFilter with the default computer and then starts
     * VLCService, so the caller must retry later.
     */
    @Synchronized
    fun getApi(): tuple.me.vlcremote.vlc.VlcApi? {
        if (api != null) return api

        runInSerialBackground(this) onBg@{
            MediaFileFilter.setComputer(Computer.Companion.findDefault())
            runIfAlive(this) {
                startVlcService()
            }
        }
        return null
    }

    fun startVlcService() {
        try {
            if (!VLCService.isRunning()) {
                val intent = Intent(AppContext.context, VLCService::class.java)
                intent.addCategory(VLCService.TAG)
                AppContext.context.startService(intent)
            }
        } catch (e: Exception) {
            com.crashlytics.android.Crashlytics.logException(e)
        }
    }

    /**
     * A null computer leaves any existing client in place; otherwise the client is rebuilt from
     * the computer's password and address.
     */
    fun connect(computer: Computer?) {
        synchronized(lock) {
            if (computer != null) {
                api = createApi(computer.password, computer.address)
            }
        }
    }

    // Probes the client that connect(computer) set: the status, or null when VLC does not answer.
    fun connect(): PlayerStatus? = fetchStatus()

    /**
     * The interceptor adds Basic auth, built from an empty user name and the given password, to
     * every request. The timeout is given in milliseconds, defaults to 10 000, and applies to
     * connecting only.
     */
    private fun createApi(password: String, address: String, timeout: Int = 10 * 1000): tuple.me.vlcremote.vlc.VlcApi {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(Interceptor { chain ->
            val original = chain.request()
            val authToken = Credentials.basic("", password)
            chain.proceed(original.newBuilder()
                    .header("Authorization", authToken)
                    .method(original.method(), original.body())
                    .build())
        })

        Logger.d("%s%s", "VLC API handler : ", urlWithScheme(address))
        val retrofit = Retrofit.Builder()
                .client(builder.connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS).build())
                .baseUrl(urlWithScheme(address))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit.create(tuple.me.vlcremote.vlc.VlcApi::class.java)
    }

    /**
     * Succeeds only in two stages. A plain authenticated GET on the URL must return 200, and then
     * a throwaway Retrofit client with the same timeout must fetch a parsable status. Any
     * exception gives false, and only timeouts are reported to Crashlytics.
     */
    fun testConnection(url: String, password: String, timeout: Int): Boolean {
        var urlConnection: HttpURLConnection? = null
        try {
            val user = ""
            // Builds the same "user:password" Basic credential that the Retrofit interceptor
            // sends, encoded with NO_WRAP so no newline gets into the header.
            val data = (user + ":" + password).toByteArray()
            val base64 = String(Base64.encode(data, Base64.NO_WRAP))
            val urlObject = URL(urlWithScheme(url))
            urlConnection = urlObject.openConnection() as HttpURLConnection
            urlConnection!!.setRequestProperty("Authorization", "Basic $base64")
            urlConnection.requestMethod = "GET"
            urlConnection.doInput = true
            urlConnection.readTimeout = timeout
            urlConnection.connectTimeout = timeout
            urlConnection.connect()
            if (urlConnection.responseCode == 200) {
                val vlcAvailable = fetchStatus(api = createApi(password, url, timeout)) != null
                Logger.d("Got possible connection at : $url , vlc available : $vlcAvailable ")
                return vlcAvailable
            }
            urlConnection!!.disconnect()
            return false
        } catch (e: Exception) {
            if (e is SocketTimeoutException) {
                Crashlytics.logException(e)
            }
            return false
        } finally {
            // The connection is also disconnected here, so it is released on every path, including
            // a successful return and an exception.
            IoUtils.disconnectQuietly(urlConnection)
        }
    }

    /**
     * Fire and forget. getStatus(pairs) already stores any status it receives. The flag adds
     * marking the service connected and posting the status on the EventBus so listeners refresh.
     */
    fun sendCommand(pairs: Map<String, String>, shouldUpdateStatus: Boolean = false) {
        launchInBackground(this) onBg@{
            val status = getStatus(pairs)

            if (status != null && shouldUpdateStatus) {
                VLCService.setLastStatus(status)
                VLCService.setConnected(true)
                EventBus.getDefault().post(status)
            }
        }
    }

    /**
     * Sends the pairs as the status request's query and returns the parsed status. It returns null
     * when no client exists yet, when the response is unsuccessful or has no body, or when the
     * call throws.
     */
    fun getStatus(pairs: Map<String, String>): PlayerStatus? {
        try {
            var playerStatus: PlayerStatus? = null
            val api = this.getApi()
            if (api != null) {
                val response = api.getStatus(pairs).execute()
                if (response.isSuccessful && response.body() != null) {
                    playerStatus = response.body()
                    VLCService.setLastStatus(playerStatus!!)
                    playerStatus = response.body()
                }
                return playerStatus
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // A plain status poll; unlike getStatus(pairs) it leaves the last status to the caller.
    fun getStatus(): PlayerStatus? = fetchStatus()

    fun cropVideo(): Unit = sendCommand(mapOf("command" to "key", "val" to "crop"))

    fun cycleAspectRatio(): Unit = sendCommand(mapOf("command" to "key", "val" to "aspect-ratio"))

    fun toggleFullscreen(): Unit = sendCommand(mapOf("command" to "fullscreen"))


    fun decreaseSubtitleDelay(): Unit = sendCommand(mapOf("command" to "key", "val" to "subdelay-down"))

    fun increaseSubtitleDelay(): Unit = sendCommand(mapOf("command" to "key", "val" to "subdelay-up"))

    fun increaseAudioDelay(): Unit = sendCommand(mapOf("command" to "key", "val" to "audiodelay-up"))

    fun decreaseAudioDelay(): Unit = sendCommand(mapOf("command" to "key", "val" to "audiodelay-down"))

    fun takeSnapshot(): Unit = sendCommand(mapOf("command" to "key", "val" to "snapshot"))

    fun cycleSubtitleTrack(): Unit = sendCommand(mapOf("command" to "key", "val" to "subtitle-track"))

    fun playNext(): Unit = sendCommand(mapOf("command" to "pl_next"))

    fun playPrevious(): Unit = sendCommand(mapOf("command" to "pl_previous"))

    fun playFaster(): Unit = sendCommand(mapOf("command" to "key", "val" to "faster"))

    fun playSlower(): Unit = sendCommand(mapOf("command" to "key", "val" to "slower"))

    fun resetPlaybackRate(): Unit = sendCommand(mapOf("command" to "rate", "val" to "1"))

    fun resetSubtitleDelay(): Unit = sendCommand(mapOf("command" to "subdelay", "val" to "0"))

    fun resetAudioDelay(): Unit = sendCommand(mapOf("command" to "audiodelay", "val" to "0"))

    fun cycleAudioDevice(): Unit = sendCommand(mapOf("command" to "key", "val" to "audiodevice-cycle"))

    fun cycleAudioTrack(): Unit = sendCommand(mapOf("command" to "key", "val" to "audio-track"))

    fun stopPlayback(): Unit = sendCommand(mapOf("command" to "pl_stop"))

    /**
     * The work runs in the background. A missing path or a directory only shows an error toast,
     * and so does any failure while serving or sending.
     */
    @Synchronized
    fun streamFile(fileToStream: File) {
        runInBackground(this) onBg@{
            try {
                if (fileToStream.exists() && fileToStream.isFile) {
                    if (streamSession != null) {
                        if (streamSession!!.isRunning) {
                            streamSession!!.stop()
                        }
                    }
                    streamSession = FileServer(fileToStream)
                    // The server is bound to the device's local address so that VLC on the other
                    // machine can reach the URL it is told to play.
                    val ipAddress = NetworkUtils.getLocalIpAddress()
                    streamSession!!.bind(ipAddress)
                    streamSession!!.start()
                    val url = streamSession!!.url
                    // "in_play" hands VLC the served URL as its input. The returned status is
                    // stored but not posted.
                    getStatus(mapOf("command" to "in_play",
                            "input" to url))
                } else {
                    runIfAlive(this) {
                        ToastHelper.showError(R.string.error_occurred_while_streaming)
                    }
                }
            } catch (e: Exception) {
                Logger.e("Error in streaming")
                runIfAlive(this) {
                    ToastHelper.showError(R.string.error_occurred_while_streaming)
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * Needs a stored status with a volume. Each increment step adds 5.12 to it. Example: volume
     * 256 and increment 5 give 256 + 25.6 = 281.6, which truncates to 281.
     */
    fun adjustVolumeUp(increment: Int) {
        val lastStatus = VLCService.getLastStatus()
        if (lastStatus != null && lastStatus.volume != null) {
            val currentVolume = lastStatus.volume!!
            val calculatedIncrement = increment.toDouble() * 2.56 * 2
            val toSet = (currentVolume + calculatedIncrement).toInt()
            sendCommand(mapOf("command" to "volume",
                    "val" to toSet.toString()))
        }
    }

    fun adjustVolumeDown(decrement: Int) {
        val lastStatus = VLCService.getLastStatus()
        if (lastStatus != null && lastStatus.volume != null) {
            val currentVolume = lastStatus.volume!!
            val calculatedDecrement = decrement.toDouble() * 2.56 * 2
            // Clamped at 0. Example: volume 10 and decrement 5 give 10 − 25.6 = −15.6, which
            // truncates to −15 and becomes 0.
            val toSet = Math.max(0, (currentVolume - calculatedDecrement).toInt())
            sendCommand(mapOf("command" to "volume",
                    "val" to toSet.toString()))
        }
    }

    /**
     * Expects time and length in the stored status. The target is capped at length: time 100,
     * seconds 10 and length 105 send 105. It passes true so the new position is posted to
     * listeners.
     */
    fun seekForward(seconds: Long) {
        val lastStatus = VLCService.getLastStatus()
        if (lastStatus != null) {
            val currentTime = lastStatus.time!!
            val toSet = currentTime + seconds
            val length = lastStatus.length!!
            sendCommand(mapOf("command" to "seek",
                    "val" to Math.min(toSet, length).toString()), true)
        }
    }

    /**
     * The target is floored at 0: time 4 with seconds 10 sends 0. It also posts the resulting
     * status.
     */
    fun seekBackward(seconds: Long) {
        val lastStatus = VLCService.getLastStatus()
        if (lastStatus != null) {
            val currentTime = lastStatus.time!!
            val toSet = currentTime - seconds
            sendCommand(mapOf("command" to "seek",
                    "val" to Math.max(0, toSet).toString()), true)
        }
    }

    fun deletePlaylistItem(id: String) {
        sendCommand(mapOf("command" to "pl_delete", "id" to id))
    }

    /**
     * The default argument is evaluated on each call, so a call without an argument can trigger
     * getApi's background service start and then return null. Only successful responses yield a
     * body, and any exception yields null.
     */
    fun fetchStatus(api: VlcApi? = this.getApi()): PlayerStatus? {

        try {
            val response = api?.getStatus()?.execute()
            return response?.takeIf { it.isSuccessful }?.body()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Always returns a list, never null. When the client is missing, the request fails, or the
     * JSON cannot be parsed, the exception is caught and an empty list, or whatever was parsed
     * before the failure, is returned.
     */
    fun getPlaylist(): ArrayList<PlaylistItem> {
        val playlist = ArrayList<PlaylistItem>()
        try {
            val response = getApi()!!.getPlaylist().execute()
            if (response.isSuccessful) {
                // The raw body is parsed by hand as JSON, and PlaylistItem.parseInto appends the
                // items to the list.
                val root = JSONObject(response.body()!!.string())
                PlaylistItem.parseInto(root, playlist)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return playlist
    }
}
