/*
 * Runs the home screen: three swipeable tabs, a search button and a watch-award popover. initView
 * looks up the views and builds the pages and their titles in initPages. It then builds the tab
 * strip in initIndicator from those same titles and binds it to the ViewPager, so swipes and taps
 * stay in step. The titles list is the state both sides share, and onDestroyView empties it so the
 * next view creation starts fresh. Tapping the popover parses the stored watch-award JSON and
 * posts its first entry on the EventBus for its subscribers to handle.
 */
package com.zalvidex.momo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videocontroller.StandardVideoController;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.SearchActivityMOMO;
import com.zalvidex.momo.adapter.TabPagerAdapter;
import com.zalvidex.momo.award.WatchAwardHolder;
import com.zalvidex.momo.bean.WatchAwardListBean;
import com.zalvidex.momo.data.WatchAwardHelper;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.widget.FreeView;
import com.zalvidex.momo.widget.MagicCommonTitleView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import org.greenrobot.eventbus.EventBus;

public class MainHomeFragment extends BaseFragment {

    MagicIndicator magicIndicator;

    ViewPager viewPager;

    /**
     * Tab titles, filled in page order by initPages; entry i names the page at pager position i,
     * and the navigator adapter reads this list for both its count and its labels.
     */
    private List<String> titles = new ArrayList<>();

    TabPagerAdapter pagerAdapter;

    private boolean pendingRefresh = false;
    /**
     * Destroyed with the fragment's context in onDestroy whenever it is non-null.
     */
    protected RewardedVideoAd rewardedVideoAd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    protected void initView(View view) {
        magicIndicator = view.findViewById(R.id.magic_indicator);
        ImageView searchView = view.findViewById(R.id.im_search);
        viewPager = view.findViewById(R.id.other_market_view_pager);
        FreeView popoversView = view.findViewById(R.id.im_popovers);
        // The popover offers the published watch award (a rewarded ad) while there is one.
        popoversView.setVisibility(TextUtils.isEmpty(LanguageUtils.getInstance().getString("WatchAward")) ? View.GONE : View.VISIBLE);
        // Both ids route to onClick below; the popover listener is registered even when that view
        // is hidden.
        setClickListeners(R.id.im_search, R.id.im_popovers);
        // Pages must be built first: initIndicator's adapter reads titles for its count and
        // labels, and it binds to the pager that initPages has just given an adapter.
        initPages();
        initIndicator();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_search) {
            // No result is expected back from the search screen.
            startActivity(new Intent(getActivity(), SearchActivityMOMO.class));
        } else if (v.getId() == R.id.im_popovers) {
            WatchAwardHolder holder = new WatchAwardHolder();
            // The same "WatchAward" string that decided the popover's visibility is parsed here,
            // and only the first award in its list is used, so a list with no entries makes get(0)
            // throw.
            holder.watchAward = new Gson().fromJson(LanguageUtils.getInstance().getString("WatchAward"),
                    WatchAwardListBean.class).getWatchAward().get(0);
            // The holder carries the award to EventBus subscribers; this fragment does nothing
            // further with it.
            EventBus.getDefault().post(holder);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not kept; only its construction matters here.
        new WatchAwardHelper();
    }

    @Override
    public void onDestroy() {
        MomoUtils.logMessage(0, "MainHomeFragment", "onDestroy");
        // The ad is destroyed before super.onDestroy and then nulled, so a repeated call skips it.
        if(rewardedVideoAd != null) {
            rewardedVideoAd.destroy(getContext());
            rewardedVideoAd = null;
        }
        super.onDestroy();
        pagerAdapter = null;
    }

    @Override
    public void onDestroyView() {
        // Pairs with initView: initPages appends three titles on every view creation, so without
        // clear() a recreated view would show six tabs.
        magicIndicator.setNavigator(null);
        titles.clear();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pendingRefresh) {
            pendingRefresh = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            StandardVideoController.I2 = null;
            onVisible();
        }
    }

    private void onVisible() {
    }

    /**
     * IndicatorTab切换
     */
    private void initIndicator() {
        final CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count follows titles, so it is 3 after initPages and 0 after onDestroyView.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives the line a fixed 40dp width; it is 4dp tall with corners
                // rounded by 3dp.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 40));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                // The start and end edges move with different interpolators (the end decelerating
                // with factor 2.0), so the line stretches and then contracts as a scroll passes
                // between two tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.color_FFC006));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                MagicCommonTitleView simplePagerTitleView = new MagicCommonTitleView(context);
                // index comes from the navigator and lies in 0..getCount()-1, so it is a valid
                // position in titles.
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setDeselectedColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.color_262626));
                simplePagerTitleView.setSelectedColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.color_FF00FF));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int oldItem = viewPager.getCurrentItem();
                            MomoUtils.logMessage(0, "simplePagerTitleView", "OnClick item:"+oldItem + " index = "+index);
                            // Tapping the current tab does nothing; otherwise the pager moves, and
                            // the ViewPagerHelper binding updates the indicator from that page
                            // change.
                            if (oldItem != index) {
                                viewPager.setCurrentItem(index);
                            }
                        } catch (Exception e) {
                            // Any exception from the switch is logged rather than propagated out
                            // of the click.
                            MomoUtils.logMessage(0, "simplePagerTitleView", e.getMessage());
                        }
                    }
                });
                return simplePagerTitleView;
            }
        });

        magicIndicator.setNavigator(navigator);
        // bind forwards the pager's scroll and selection events to the indicator, so swiping moves
        // the highlighted tab.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initPages() {
        // Fragments and titles are added in pairs: position 0 is HomeFragment with home_new, 1 is
        // PopularListFragment with home_popular, and 2 is RandomFragment with home_random.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        titles.add(getResources().getString(R.string.home_new));

        fragmentList.add(new PopularListFragment());
        titles.add(getResources().getString(R.string.home_popular));

        fragmentList.add(new RandomFragment());
        titles.add(getResources().getString(R.string.home_random));
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // With 3 titles the limit is 3, more than the 2 neighbours any page can have, so all three
        // pages stay alive once created instead of being rebuilt on swipe.
        viewPager.setOffscreenPageLimit(titles.size());
    }

    public void selectFirstPage() {
        // Needs the view to exist, since viewPager is only assigned in initView.
        viewPager.setCurrentItem(0);
    }

}
