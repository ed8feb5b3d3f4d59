/*
 * Shows a horizontally paged list of activity items with a row of page dots under it.
 * buildWithActivities splits the given list into pages of up to four items and stores them in the
 * activities map by page index. The inner pager adapter reads that map to report the page count
 * and to build one HomeActivitiesFragment per page. Page changes move the highlighted dot, and
 * item clicks come back from the fragments to this control, which passes them to listener.
 */
package com.solvaza.clarizen.controls.controls.home;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.dataObjects.ActivityItemData;
import com.solvaza.clarizen.fragments.home.HomeActivitiesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivitiesControl extends RelativeLayout implements HomeActivitiesFragment.HomeActivitiesFragmentListener{

    //region Vars
    public HomeActivitiesListener listener;

    private View view;
    private Context context;
    /**
     * Page index to the items on that page, at most four per page. Each new page is put at key
     * activities.size(), so keys run from 0 upward with no gaps.
     */
    private Map<Integer, List<ActivityItemData>> activities;
    private HomeSwipeIndicatorControl swipeIndicator;
    //endregion

    //region Init

    public HomeActivitiesControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_home_activities, this);

        activities = new HashMap<>();
        swipeIndicator = (HomeSwipeIndicatorControl)view.findViewById(R.id.activities_pager_indicator);
    }

    //endregion

    //region Public

    public void buildWithActivities(List<ActivityItemData> data, FragmentManager manager){
        {
            // Split the activities into pages of four items each
            List<ActivityItemData> items = new ArrayList<>();
            // For 10 items, the loop fills pages 0 and 1 with four items each and leaves the last
            // two in items for the tail step. For 8 items, the loop makes both pages and items is
            // empty afterwards.
            for (int i = 0, count = data.size(); i < count; i++) {

                items.add(data.get(i));
                if (items.size() == 4) {
                   activities.put(activities.size(), items);
                    items = new ArrayList<>();
                }
            }
            // A partial last page is added only if it is non-empty, so an empty data list gives
            // zero pages. Both branches store it at the next free key.
            if (items.size() > 0){
                if (activities.size() == 0) {
                    activities.put(0, items);
                }
                else {
                    activities.put(activities.size(), items);
                }
            }
        }

        ViewPager pager = (ViewPager)view.findViewById(R.id.activities_pager);
        // The map is filled before setAdapter because the pager then asks the adapter for getCount
        // and its pages.
        HomeActivitiesPagerAdapter adapter = new HomeActivitiesPagerAdapter(manager, this);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                swipeIndicator.markSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With the 10-item example this draws three dots with the first one selected. A single
        // page hides the indicator.
        swipeIndicator.initIndicator(activities.size(), 0);
    }

    //endregion

    //region Overrides

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //endregion

    //region HomeActivitiesFragmentDelegate

    @Override
    public void activityFragmentOnActivityItemClicked(ActivityItemData data) {
        // listener is used without a null check, so it must be assigned before any item can be
        // clicked.
        this.listener.homeActivityOnActivityClicked(data);
    }

    //endregion

    //region Pager

    class HomeActivitiesPagerAdapter extends FragmentStatePagerAdapter{

        private HomeActivitiesFragment.HomeActivitiesFragmentListener listener;

        public HomeActivitiesPagerAdapter(FragmentManager manager, HomeActivitiesFragment.HomeActivitiesFragmentListener listener){
            super(manager);
            this.listener = listener;
        }

        @Override
        public Fragment getItem(int position) {

            HomeActivitiesFragment fragment = new HomeActivitiesFragment();
            fragment.init(activities.get(position));
            fragment.listener = this.listener;
            return fragment;
        }

        @Override
        public int getCount() {
            return activities.size();
        }
    }

    //endregion

    //region Listener

    public interface HomeActivitiesListener{
        void homeActivityOnActivityClicked(ActivityItemData data);
    }

    //endregion
}
