/*
 * Serves pager pages from two parallel lists, fragments and title resource ids, which addFragment
 * keeps in step so one position indexes both. The pager asks getCount and getItem for pages and
 * getPageTitle for tab labels. The three listener callbacks are empty.
 */
package tuple.me.lily.adapter;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import me.tuple.lily.async.AppContext;

/**
 * Pages of a ViewPager, each a fragment with a title string; positions follow the order of
 * addFragment. Hosts add it as a page change listener as well.
 */
public class TutorialAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * String resource ids, resolved only when a title is asked for.
     */
    private final ArrayList<Integer> titles = new ArrayList<>();

    public TutorialAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * Pages must be added before the adapter is given to the pager.
     */
    public void addFragment(@StringRes int title, Fragment fragment)
    {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
        // that position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Looked up through the application context, so the label follows that context's
        // configuration.
        return AppContext.INSTANCE.getString(titles.get(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Nothing to do here: setPrimaryItem already gives the menu to the page in front, and the
     * hosts post their own tab events.
     */
    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
