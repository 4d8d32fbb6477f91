/*
 * Builds a two-page tab view, a folder browser followed by a video list, and reports the active
 * page by posting sticky TabChange events on the default EventBus. A TabChange(1) is posted when
 * the view is created, which matches page 0, the page the pager shows first. onPageSelected then
 * posts 1 for page 0 and 2 for page 1.
 */
package tuple.me.vlcremote.module.video;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import tuple.me.lily.Settings;
import tuple.me.lily.adapter.TutorialAdapter;
import tuple.me.vlcremote.R;
import tuple.me.vlcremote.events.TabChange;
import tuple.me.vlcremote.module.video.adapter.VideoListFragment;
import tuple.me.vlcremote.module.video.browser.BrowserFragment;

public final class MediaTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private TabLayout tabLayout;
    private TutorialAdapter adapter;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        this.viewPager = rootView.findViewById(R.id.pager);
        this.tabLayout = rootView.findViewById(R.id.tabs);
        this.tabLayout.setBackgroundColor(Settings.backgroundColor);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        this.adapter = new TutorialAdapter(getChildFragmentManager());
        this.adapter.addFragment(R.string.folders, new BrowserFragment());
        this.adapter.addFragment(R.string.videos, new VideoListFragment());
        // A sticky post keeps the latest TabChange, so subscribers that register later still
        // receive the current tab.
        EventBus.getDefault().postSticky(new TabChange(1));
        this.viewPager.setAdapter(this.adapter);
        // Called after setAdapter so the tabs are built from the adapter's pages and follow the
        // pager's selection.
        this.tabLayout.setupWithViewPager(this.viewPager);
        // The adapter also listens to page changes and is added before this fragment, so it is
        // notified first on each change.
        this.viewPager.addOnPageChangeListener(this.adapter);
        this.viewPager.addOnPageChangeListener(this);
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
        // Only positions 0 and 1 exist, one for each fragment added above. Any other position
        // posts nothing.
        if (position != 0) {
            if (position == 1) {
                EventBus.getDefault().postSticky(new TabChange(2));
                return;
            }
            return;
        }
        EventBus.getDefault().postSticky(new TabChange(1));
    }
}
