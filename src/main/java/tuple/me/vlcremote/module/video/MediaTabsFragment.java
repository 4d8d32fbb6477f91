package tuple.me.vlcremote.module.video;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import tuple.me.lily.Settings;
import tuple.me.lily.adapter.TutorialAdapter;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.events.TabChange;
import tuple.me.vlcremote.module.video.adapter.VideoListFragment;
import tuple.me.vlcremote.module.video.browser.BrowserFragment;

/**
 * Holds two tabs: folders at position 0 and videos at position 1. onPageSelected relies on that
 * order.
 */
public final class MediaTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private HashMap _$_findViewCache;
    private TabLayout tabLayout;
    private TutorialAdapter adapter;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        View findViewById = rootView.findViewById(R.id.pager);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "rootView.findViewById(R.id.pager)");
        this.viewPager = (ViewPager) findViewById;
        View findViewById2 = rootView.findViewById(R.id.tabs);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "rootView.findViewById(R.id.tabs)");
        this.tabLayout = (TabLayout) findViewById2;
        TabLayout tabLayout2 = this.tabLayout;
        if (tabLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
        }
        // The colour is read once, when the view is created.
        tabLayout2.setBackgroundColor(Settings.backgroundColor);
        this.adapter = new TutorialAdapter(getChildFragmentManager());
        TutorialAdapter tutorialAdapter = this.adapter;
        if (tutorialAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        // The add order fixes tab positions. Swapping these two calls would invert the events
        // posted in onPageSelected.
        tutorialAdapter.addFragment((int) R.string.folders, (Fragment) new BrowserFragment());
        TutorialAdapter tutorialAdapter2 = this.adapter;
        if (tutorialAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        tutorialAdapter2.addFragment((int) R.string.videos, (Fragment) new VideoListFragment());
        // The listener is added only after the adapter is set, so the starting page 0 never
        // reaches onPageSelected. Its event is posted here instead.
        EventBus.getDefault().postSticky(new TabChange(1));
        ViewPager viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        TutorialAdapter tutorialAdapter3 = this.adapter;
        if (tutorialAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        viewPager2.setAdapter(tutorialAdapter3);
        TabLayout tabLayout3 = this.tabLayout;
        if (tabLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
        }
        ViewPager viewPager3 = this.viewPager;
        if (viewPager3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        tabLayout3.setupWithViewPager(viewPager3);
        ViewPager viewPager4 = this.viewPager;
        if (viewPager4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        TutorialAdapter tutorialAdapter4 = this.adapter;
        if (tutorialAdapter4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        // The adapter is added before this fragment, so it gets page changes first.
        viewPager4.addOnPageChangeListener((ViewPager.OnPageChangeListener) tutorialAdapter4);
        ViewPager viewPager5 = this.viewPager;
        if (viewPager5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }
        viewPager5.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position != 0) {
            if (position == 1) {
                EventBus.getDefault().postSticky(new TabChange(2));
                return;
            }
            return;
        }
        EventBus.getDefault().postSticky(new TabChange(1));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so views from the destroyed hierarchy are not handed out after the view is
        // recreated.
        clearViewCache();
    }

    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }
}
