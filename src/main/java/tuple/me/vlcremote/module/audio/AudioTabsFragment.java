/*
 * Builds the audio screen as a ViewPager of three child fragments with a TabLayout bound to it,
 * and reports the visible page through sticky TabChange events on the default EventBus. The
 * adapter and this fragment both listen for page changes, the adapter being registered first.
 * Because the events are sticky, the bus keeps the latest TabChange and hands it to subscribers
 * that register later.
 */
package tuple.me.vlcremote.module.audio;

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
import tuple.me.vlcremote.module.audio.albums.AlbumsFragment;
import tuple.me.vlcremote.module.audio.artists.ArtistsFragment;
import tuple.me.vlcremote.module.audio.songs.SongsFragment;

public final class AudioTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TutorialAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio, container, false);
        this.viewPager = rootView.findViewById(R.id.pager);
        this.tabLayout = rootView.findViewById(R.id.tabs);

        // The color is read once when the view is created; a later change to Settings.primaryColor
        // shows only after the view is rebuilt.
        this.tabLayout.setBackgroundColor(Settings.primaryColor);
        // The child fragment manager is used because the pages are nested inside this fragment.
        this.adapter = new TutorialAdapter(this.getChildFragmentManager());

        // Pages are added as albums, songs, artists, giving positions 0, 1 and 2, which
        // onPageSelected maps to tabs 3, 4 and 5; reordering them shifts those numbers.
        this.adapter.addFragment(R.string.albums, new AlbumsFragment());
        this.adapter.addFragment(R.string.songs, new SongsFragment());
        this.adapter.addFragment(R.string.artists, new ArtistsFragment());
        this.viewPager.setAdapter(this.adapter);
        // TutorialAdapter is itself registered as a page-change listener, so it sees page
        // selections as well.
        this.viewPager.addOnPageChangeListener(this.adapter);
        this.viewPager.addOnPageChangeListener(this);
        // Tabs are generated from the adapter's pages, one per page, after the adapter has been
        // set.
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Matches what onPageSelected sends for position 0, so the first report agrees with the first page.
        EventBus.getDefault().postSticky(new TabChange(3));
        return rootView;
    }

    /**
     * Required by the listener interface; scrolling alone posts no event.
     */
    @Override
    public void onPageScrollStateChanged(int state) { }

    // Pages 0..2 are reported as tabs 3..5.
    @Override
    public void onPageSelected(int position) {
        // There is no default branch, so a position outside 0 to 2 posts nothing.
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
}
