/*
 * Searches for a reachable VLC HTTP interface for a computer, first at its stored address and then
 * across every host of each local four-part address's subnet. scanNetwork runs as a background
 * task tied to the lifecycle owner and submits one probe per address to a 20-thread pool, with a
 * 20-permit semaphore pacing submission. All probes share the connected flag, and the first
 * success saves the address on the computer and halts further submission. Progress and results
 * reach the callback only through runIfAlive, and cancel suppresses the final result.
 */
package tuple.me.vlcremote.util

import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import com.orhanobut.logger.Logger

import me.tuple.lily.async.WeakLifecycleRef
import me.tuple.lily.async.AppContext
import me.tuple.lily.async.isCreated
import me.tuple.lily.async.launchInBackground
import me.tuple.lily.async.runIfAlive
import me.tuple.lily.toast.Toaster

import tuple.me.lily.util.NetworkUtils
import tuple.me.vlcremote.R
import tuple.me.vlcremote.data.Computer
import tuple.me.vlcremote.vlc.MediaFileFilter
import tuple.me.vlcremote.vlc.VlcController

class AutoConnectTask(private val lifecycleOwner: LifecycleOwner, val computer: Computer, private val callback: ConnectCallback) : LifecycleObserver {


    private val executor: ExecutorService = Executors.newFixedThreadPool(20)
    /**
     * Acquired on the scanning thread before each submit and released by the probe, so at most 20
     * probes are outstanding at once.
     */
    private val permits = Semaphore(20)
    private var cancelled = false;
    val timeoutMs = 10000

    /**
     * Start connecting
     */
    fun scanNetwork(){
        launchInBackground(lifecycleOwner) {
            // The stored address is tried first; success here ends the scan without reading the
            // local network list.
            if(computer.ipAddress != null){
                val ip = NetworkUtils.longToIp(computer.ipAddress!!)
                if(tryConnect(ip, timeoutMs)){
                    postResult(this, true)
                    return@launchInBackground
                }
            }
            //Local IP addresses
            val ips = NetworkUtils.getIpAddresses()

            runIfAlive(this) { callback.onProgress(0) }
            //Iterate over all IPs
            for ((index, possibleHost) in ips.withIndex()) {
                //Break down the IP into Array of segments
                val seg = possibleHost.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Only dotted four-part addresses are scanned; anything else is skipped.
                if (seg.size == 4) {
                    //Scan every address in the last segment
                    val batch = "${seg[0]}.${seg[1]}.${seg[2]}."

                    Logger.d("IP batch ::" + batch + "XXX")
                    //Iterate over IPs in the batch
                    var i = 0
                    // Covers last-segment values 0 through 255, checking shouldStop before each
                    // submit.
                    while (i <= 255) {
                        if(shouldStop()){
                            Logger.d("Early return")
                            break
                        }
                        // Progress is reported after i is incremented, as (i +
                        // index*255)*100/(ips.size*255). For example, with 2 addresses, index 1
                        // and i 128, this gives 38300/510 = 75.
                        executor.submit(createProbeTask(batch + i))
                        i++
                        runIfAlive(this) { callback.onProgress((i +  (index * 255)) * 100 / (ips.size * 255)) }
                    }
                }
            }
            Logger.d("Shut down")
            // shutdown lets the already-submitted probes finish; awaitTermination then blocks for
            // up to five minutes before the connected flag is read as the result.
            executor.shutdown()
            Logger.d("Waiting for shut down")
            executor.awaitTermination(5, TimeUnit.MINUTES)
            postResult(this, connected.get())
        }
    }

    /**
     * Post the result
     */
    private fun postResult(ref: WeakLifecycleRef, success: Boolean) {
        runIfAlive(ref) {
            // Checked inside the alive block, so a cancelled task reports neither success nor
            // failure.
            if (cancelled) {
                return@runIfAlive
            }
            if (success) {
                Toaster.showSuccess(R.string.conn_success)
                callback.onConnected(computer)
            } else {
                callback.onStatus(AppContext.getString(R.string.auto_connect_failed))
            }
        }
    }

    /**
     * Create a task for the IP address; waits for a free permit first
     */
    private fun createProbeTask(host: String): Runnable {
        // Blocks the caller while 20 probes are outstanding, which is what paces the submit loop
        // in scanNetwork.
        permits.acquire()
        return Runnable {
            tryConnect(host, timeoutMs)
            permits.release()
        }
    }

    /**
     * Update computer and try connect
     */
    private fun tryConnect(host: String, timeout: Int): Boolean {
        // Skips the network test once any probe has connected. The method returns true whenever
        // some probe has succeeded, not only when this host did.
        if(!connected.get() && VlcController.testConnection("http://" + host + ":" + computer.port, computer.password, timeout)){
            connected.set(true)
            computer.ipAddress = NetworkUtils.ipToLong(host)
            computer.setDefault()
            MediaFileFilter.setComputer(computer)
            return true
        }
        return connected.get()
    }

    /**
     * Have we stopped?
     */
    fun shouldStop(): Boolean {
        // Stops on success, on cancel, or once the lifecycle owner is no longer in a created
        // state.
        return connected.get() || !isCreated(lifecycleOwner) || cancelled
    }

    /**
     * Cancel this operation
     */
    fun cancel(){
        cancelled = true
    }

    /**
     * Shared by the scanning thread and all probe threads; set by a successful tryConnect and
     * never cleared.
     */
    private val connected = AtomicBoolean(false)
    interface ConnectCallback {
        fun onConnected(computer: Computer)
        fun onStatus(status: String)
        fun onProgress(progress: Int)
    }
}
