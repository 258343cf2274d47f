/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per list entry.
 */
package com.zalvidex.momo.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvidex.momo.fragment.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept by reference and indexed directly, so positions must stay between 0 and
     * size minus 1.
     */
    private List<BaseFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Returning POSITION_NONE makes the ViewPager treat every page as changed when
        // notifyDataSetChanged is called, so all pages are rebuilt.
        return POSITION_NONE;
    }
}
