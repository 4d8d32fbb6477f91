/*
 * Robolectric test of the pro purchase. The drawer's buy button opens the purchase tab, buy and
 * restore go through the billing client's test purchase records, and a recorded purchase switches
 * the app to pro. setUp wipes purchases, the stored pro flag, the ad turn and the ad counters so
 * each run starts unpaid. The activity is then reopened to check what pro removes.
 */
package tuple.me.vlcremote

import android.view.View
import android.widget.Button
import android.widget.ListView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.InterstitialAd
import me.tuple.lily.font.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tuple.me.lily.util.Trial
import tuple.me.vlcremote.module.purchase.PurchaseFragment

/** J15: PurchaseFragment and BillingHelper over the billing stand-in, and what pro changes. */
@RunWith(RobolectricTestRunner::class)
class BuyProTest {

    @Before
    fun setUp() {
        Home.device()
        // An unpaid install: nothing bought, no pro flag stored, the daily ad turn not yet taken.
        BillingClient.clearTestPurchases()
        PrefStore.getDefault().remove("sku_status")
        PrefStore.getInstance("Lily").remove("tr_show_ad")
        InterstitialAd.resetCallsForTest()
    }

    private fun buyProButton(home: MainActivity): Button {
        val list = home.findViewById<ListView>(R.id.navigationListView)
        // The buy button lives in row 0 of the drawer list; getView inflates a fresh copy of that
        // row so its state can be read.
        return list.adapter.getView(0, null, list).findViewById(R.id.buy_pro_btn)
    }

    @Test
    fun drawerButtonShowsThePriceBuyLaunchesTheFlowAndARecordedPurchaseMakesPro() {
        val first = Home.open()
        val home = first.get()
        // An unpaid start requests one interstitial ad.
        assertEquals(1, InterstitialAd.getLoadAdCallsForTest())
        val offer = buyProButton(home)
        assertEquals(View.VISIBLE, offer.visibility)
        offer.performClick()
        Home.idle()
        assertTrue(Home.tab(home) is PurchaseFragment)
        assertEquals(home.getString(R.string.buy_pro), home.supportActionBar!!.title)
        val buy = home.findViewById<Button>(R.id.purchaseButton)
        // The price appears only once product details have loaded, hence the wait.
        assertTrue(TestHost.idleUntil { buy.text == "Buy (\$0.99)" })

        buy.performClick()
        // With no purchase recorded, buying ends in the user-cancelled toast and restore only
        // refreshes details, so pro stays off.
        assertTrue(TestHost.idleUntil { Home.toast() == home.getString(R.string.user_cancelled) })
        home.findViewById<Button>(R.id.restorePurchaseButton).performClick()
        assertTrue(TestHost.idleUntil { Home.toast() == home.getString(R.string.refreshed_details) })
        assertFalse(AppSettings.instance.isProVersion)

        // Restore now finds this product, so the button reads purchased, the restore row is hidden
        // and sku_status is stored as true.
        BillingClient.recordTestPurchase("vlc_stream_and_remote")
        home.findViewById<Button>(R.id.restorePurchaseButton).performClick()
        assertTrue(TestHost.idleUntil { buy.text == home.getString(R.string.purchased) })
        assertEquals(View.GONE, home.findViewById<View>(R.id.restoreLayout).visibility)
        assertTrue(PrefStore.getDefault().get("sku_status", false))
        // The activity is destroyed before reopening, so the new one reads pro from storage.
        first.pause().stop().destroy()

        // Pro: no ad is asked for, no offer in the drawer, the exit takes no daily ad turn.
        InterstitialAd.resetCallsForTest()
        val pro = Home.open().get()
        assertEquals(0, InterstitialAd.getLoadAdCallsForTest())
        assertEquals(View.GONE, buyProButton(pro).visibility)
        pro.onBackPressed()
        pro.onBackPressed()
        assertTrue(pro.isFinishing)
        assertTrue(Trial.isDue("show_ad"))
    }
}
