/*
 * Lets the user buy or restore the single in-app product "vlc_stream_and_remote" and keeps
 * AppSettings' pro flag in step with the billing replies. onCreateView inflates the layout, builds
 * a BillingHelper around the listener from createBillingListener, draws the stored state and posts
 * a sticky TabChange. A purchase query sets the flag through updatePurchaseState. If nothing is
 * owned, a SKU-details query follows, which prices the buy button and wires it to launch the
 * billing flow. The restore button re-queries purchases, and onPause ends the billing connection.
 */
package tuple.me.vlcremote.module.purchase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.tuple.lily.toast.Toaster;
import me.tuple.lily.async.ViewKt;

import org.greenrobot.eventbus.EventBus;

import tuple.me.vlcremote.AppSettings;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.events.TabChange;
import tuple.me.vlcremote.util.BillingHelper;

public final class PurchaseFragment extends Fragment {
    private HashMap _$_findViewCache;
    private BillingHelper purchaseHelper;
    public View rootView;

    public final View getRootView() {
        return this.rootView;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_purchase, viewGroup, false);
        // Must be set before updatePurchaseState or any listener callback runs, since they all
        // find their views through getRootView.
        this.rootView = inflate;
        final Context context = this.getContext();
        // getContext is null when the fragment is not attached, so this fails before a
        // BillingHelper is built without a context.
        if (context == null) {
            throw new NullPointerException();
        }
        final BillingHelper.PurchaseListener billingListener = this.createBillingListener();
        this.purchaseHelper = new BillingHelper(context, (android.arch.lifecycle.LifecycleOwner) this, billingListener);
        // Draws the last stored state right away, before any billing reply arrives.
        this.updatePurchaseState(AppSettings.instance.isProVersion());
        // Posted sticky, so a subscriber that registers later still receives this TabChange.
        EventBus.getDefault().postSticky(new TabChange(8));
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause and relies on onCreateView having created purchaseHelper.
        this.purchaseHelper.endConnection();
    }

    private final BillingHelper.PurchaseListener createBillingListener() {
        return new BillingHelper.PurchaseListener() {
            @Override
            public void onError(final int n) {
                PurchaseFragment.this.showBillingError(n);
            }

            @Override
            public void onPurchaseQueryError(final int n) {
                // A failed purchase query simply asks for "inapp" purchases again.
                PurchaseFragment.this.purchaseHelper.queryPurchases("inapp");
            }

            @Override
            public void onPurchasesQueried(final List<? extends Purchase> list) {
                Toaster.showRes(R.string.refreshed_details);
                // Keeps only purchases of the product SKU, so among two purchases where one
                // matches, owned holds one and the flag becomes true.
                final List<Purchase> owned = new ArrayList<>();
                for (final Purchase purchase : list) {
                    if ("vlc_stream_and_remote".equals(purchase.getSku())) {
                        owned.add(purchase);
                    }
                }
                AppSettings.instance.setProVersion(!owned.isEmpty());
                PurchaseFragment.this.updatePurchaseState(AppSettings.instance.isProVersion());
                if (owned.isEmpty()) {
                    // Only when nothing is owned are the product's details fetched, so the buy
                    // button can show a price.
                    PurchaseFragment.this.purchaseHelper.querySkuDetails((List) kotlin.collections.CollectionsKt.listOf(new String[] { "vlc_stream_and_remote" }), "inapp");
                }
            }

            @Override
            public void onPurchasesUpdated(final int n, final List<? extends Purchase> list) {
                // Code 0 marks the purchase as done; every other code is shown as a message
                // instead.
                if (n == 0) {
                    PurchaseFragment.this.updatePurchaseState(true);
                    return;
                }
                PurchaseFragment.this.showBillingError(n);
            }

            @Override
            public void onSkuDetails(final List<? extends com.android.billingclient.api.SkuDetails> list) {
                List<com.android.billingclient.api.SkuDetails> matching;
                // A null list leaves matching null, so next stays null and no detail is read.
                if (list != null) {
                    matching = new ArrayList<>();
                    for (final com.android.billingclient.api.SkuDetails details : list) {
                        if ("vlc_stream_and_remote".equals(details.getSku())) {
                            matching.add(details);
                        }
                    }
                }
                else {
                    matching = null;
                }
                com.android.billingclient.api.SkuDetails next = null;
                if (matching != null) {
                    next = (com.android.billingclient.api.SkuDetails) kotlin.collections.CollectionsKt.firstOrNull(matching);
                }
                final AppCompatButton appCompatButton = (AppCompatButton)PurchaseFragment.this.getRootView().findViewById(R.id.purchaseButton);
                final StringBuilder sb = new StringBuilder();
                // A price of "1.99" produces the label "Buy (1.99)".
                sb.append("Buy (");
                String price;
                if (next != null) {
                    price = next.getPrice();
                }
                else {
                    price = null;
                }
                sb.append(price);
                sb.append(')');
                appCompatButton.setText((CharSequence)sb.toString());
                ((AppCompatButton)PurchaseFragment.this.getRootView().findViewById(R.id.purchaseButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        // Starts the purchase for the same SKU, and its result comes back through
                        // onPurchasesUpdated.
                        PurchaseFragment.this.purchaseHelper.launchBillingFlow("inapp", "vlc_stream_and_remote");
                    }
                });
            }
        };
    }

    // Maps billing response codes to user messages
    private void showBillingError(final int responseCode) {
        // Each branch groups response codes that share one message, and any code not listed here
        // falls through to the generic error_occurred text.
        if (responseCode == 3 || responseCode == -2) {
            Toaster.showRes(R.string.billing_not_supported);
        }
        else if (responseCode == -1 || responseCode == 2) {
            Toaster.showRes(R.string.serive_disconnected_try_again);
        }
        else if (responseCode == 1) {
            Toaster.showRes(R.string.user_cancelled);
        }
        else if (responseCode == 7) {
            Toaster.showRes(R.string.already_purchased);
        }
        else if (responseCode == 6 || responseCode == 5) {
            Toaster.showRes(R.string.billing_error_occurred);
        }
        else {
            Toaster.showRes(R.string.error_occurred);
        }
    }

    public void clearCachedViews() {
        // A null cache is skipped, so calling this when no view was ever cached does nothing.
        final HashMap mViewCache = this._$_findViewCache;
        if (mViewCache != null) {
            mViewCache.clear();
        }
    }

    private final void updatePurchaseState(final boolean purchased) {
        // Writes the flag every time, so the screen and AppSettings never disagree after a redraw.
        AppSettings.instance.setProVersion(purchased);
        // When owned, the button shows "purchased" and the restore section is hidden; otherwise
        // the button offers the purchase and the restore section is shown.
        if (purchased) {
            final AppCompatButton appCompatButton = (AppCompatButton)this.getRootView().findViewById(R.id.purchaseButton);
            appCompatButton.setText((CharSequence)this.getString(R.string.purchased));
            ViewKt.hide((RelativeLayout)this.getRootView().findViewById(R.id.restoreLayout));
        }
        else {
            final AppCompatButton appCompatButton2 = (AppCompatButton)this.getRootView().findViewById(R.id.purchaseButton);
            appCompatButton2.setText((CharSequence)this.getString(R.string.buy_pro));
            ViewKt.show((RelativeLayout)this.getRootView().findViewById(R.id.restoreLayout));
            ((AppCompatButton)this.getRootView().findViewById(R.id.restorePurchaseButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Restoring is just a fresh purchase query, whose result onPurchasesQueried
                    // turns into the stored flag and the redrawn buttons.
                    PurchaseFragment.this.purchaseHelper.queryPurchases("inapp");
                }
            });
        }
    }
}
