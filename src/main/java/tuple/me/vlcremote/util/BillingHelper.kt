/*
 * Wraps a Play Billing client so callers get connection handling and lifecycle-guarded results
 * through one PurchaseListener. Construction builds the client and starts connecting at once. Each
 * public query or purchase call goes through ensureConnected, which runs the request on a ready
 * client or rebuilds the client and runs the request after setup. Every listener callback is
 * posted to the main thread through runWhenStarted, and setup failures and disconnects arrive as
 * onError.
 */
package tuple.me.vlcremote.util

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.orhanobut.logger.Logger
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import me.tuple.lily.async.AppExecutors
import me.tuple.lily.async.isCreated

class BillingHelper(private val context: Context, private val lifecycleOwner: LifecycleOwner, private val listener: PurchaseListener) {

    interface PurchaseListener {
        fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)

        fun onPurchasesQueried(purchaseList: List<Purchase>)

        fun onPurchaseQueryError(responseCode: Int)

        fun onSkuDetails(skuDetails: List<SkuDetails>)

        fun onError(responseCode: Int)
    }

    private var billingClient: BillingClient
    /**
     * Set true on an OK setup and false on disconnect or endConnection; the calls here check
     * billingClient.isReady instead.
     */
    private var connected = false
    private var responseCode: Int = 0

    init {
        billingClient = initBillingClient()
    }

    /**
     * Assigns the field as well as returning it, because startConnection reads billingClient. The
     * callback runs only after an OK setup.
     */
    private fun initBillingClient(): BillingClient {
        billingClient = BillingClient.newBuilder(context)
                .setListener({ responseCode, purchases ->
                    runWhenStarted { listener.onPurchasesUpdated(responseCode, purchases) }
                })
                .build()

        startConnection({ runWhenStarted { listener.onPurchaseQueryError(responseCode) } })

        return billingClient
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    // Posts the action to the main thread, but only while the lifecycle owner is still created.
    private fun runWhenStarted(action: () -> Unit) {
        if (!lifecycleOwner.isCreated()) return
        AppExecutors.INSTANCE.mainPoster.post(action)
    }

    /**
     * onConnected runs on a successful setup only; a failed setup or a later disconnect goes to
     * onError, and the pending action is not run.
     */
    private fun startConnection(onConnected: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                Logger.d("onBillingSetupFinished: $responseCode")
                if (responseCode == BillingClient.BillingResponse.OK) {
                    setConnected(true)
                    this@BillingHelper.responseCode = responseCode
                    onConnected()
                } else runWhenStarted { listener.onError(responseCode) }
            }

            override fun onBillingServiceDisconnected() {
                setConnected(false)
                Logger.d("onBillingServiceDisconnected: ")
                runWhenStarted { listener.onError(BillingClient.BillingResponse.ERROR) }
            }
        })
    }

    fun endConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
            connected = false
        }
    }

    fun queryPurchases(@BillingClient.SkuType skuType: String) {
        ensureConnected {
            val purchasesResult = billingClient.queryPurchases(skuType)
            // A null purchase list is passed on as an empty list.
            runWhenStarted { listener.onPurchasesQueried(purchasesResult.purchasesList ?: emptyList()) }
        }
    }

    fun querySkuDetails(skuList: List<String>, @BillingClient.SkuType skuType: String) {
        ensureConnected {
            val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList).build()
            billingClient.querySkuDetailsAsync(params) { responseCode, skuDetails ->
                Logger.d("getSkuDetailsAsync: $responseCode")
                // Details are forwarded only when the code is OK and the list is non-null; any
                // other result reaches onError with that code.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetails != null)
                    runWhenStarted { listener.onSkuDetails(skuDetails) }
                else runWhenStarted { listener.onError(responseCode) }
            }
        }
    }

    fun launchBillingFlow(@BillingClient.SkuType skuType: String, productId: String) {
        ensureConnected {
            val flowParams = BillingFlowParams.newBuilder().setSku(productId).setType(skuType).build()
            // The cast needs the helper to be built with an Activity context; any other Context
            // throws here.
            billingClient.launchBillingFlow(context as Activity, flowParams)
        }
    }

    private fun ensureConnected(action: () -> Unit) {
        // A client that is not ready is replaced by a fresh one with the same purchase listener,
        // and the action waits for its setup; if setup fails, the action is dropped.
        if (billingClient.isReady) action()
        else {
            billingClient = BillingClient.newBuilder(context)
                    .setListener({ responseCode, purchases ->
                        runWhenStarted { listener.onPurchasesUpdated(responseCode, purchases) }
                    })
                    .build()
            startConnection(action)
        }
    }
}
