package tuple.me.vlcremote.module.audio;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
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
import tuple.me.vlcremote.module.audio.albums.AlbumsFragment;
import tuple.me.vlcremote.module.audio.artists.ArtistsFragment;
import tuple.me.vlcremote.module.audio.songs.SongsFragment;

public final class AudioTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TutorialAdapter adapter;
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The layout must contain views with ids pager and tabs; both are cast without a type
        // check.
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        View found = rootView.findViewById(R.id.pager);
        Intrinsics.checkExpressionValueIsNotNull(found, "rootView.findViewById(R.id.pager)");
        this.viewPager = (ViewPager) found;
        found = rootView.findViewById(R.id.tabs);
        Intrinsics.checkExpressionValueIsNotNull(found, "rootView.findViewById(R.id.tabs)");
        this.tabLayout = (TabLayout) found;
        TabLayout tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
        }

        // The colour is read once here, so later changes to it show only when the view is rebuilt.
        tabs.setBackgroundColor(Settings.primaryColor);
        this.adapter = new TutorialAdapter(this.getChildFragmentManager());
        TutorialAdapter pagesAdapter = this.adapter;
        if (pagesAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // Pages are added as albums, songs, artists, giving positions 0, 1 and 2, which b maps to
        // tabs 3, 4 and 5; reordering them shifts those numbers.
        int titleRes = R.string.albums;
        Fragment page = (Fragment) (new AlbumsFragment());
        pagesAdapter.addFragment(titleRes, (Fragment) page);
        pagesAdapter = this.adapter;
        if (pagesAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        titleRes = R.string.songs;
        page = (Fragment) (new SongsFragment());
        pagesAdapter.addFragment(titleRes, (Fragment) page);
        pagesAdapter = this.adapter;
        if (pagesAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        titleRes = R.string.artists;
        page = (Fragment) (new ArtistsFragment());
        pagesAdapter.addFragment(titleRes, (Fragment) page);
        ViewPager pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        pagesAdapter = this.adapter;
        if (pagesAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        pager.setAdapter((PagerAdapter) pagesAdapter);
        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        pagesAdapter = this.adapter;
        if (pagesAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }

        // Both the adapter and this fragment are passed to the pager.
        pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) pagesAdapter);
        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
        }

        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        // Runs after setAdapter so the tabs are built from the adapter's page titles.
        tabs.setupWithViewPager(pager);
        // Matches what onPageSelected sends for position 0, so the first report agrees with the first page.
        EventBus.getDefault().postSticky(new TabChange(3));
        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    // Pages 0..2 are reported as tabs 3..5.
    @Override
    public void onPageSelected(int position) {
        // Any position outside 0..2 reports nothing.
        switch(position) {
            case 0:
                EventBus.getDefault().postSticky(new TabChange(3));
                break;
            case 1:
                EventBus.getDefault().postSticky(new TabChange(4));
                break;
            case 2:
                EventBus.getDefault().postSticky(new TabChange(5));
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * viewCache is never filled in this class; the null check covers it never being created.
     */
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }
}
