/*
 * Sets up a tabbed home screen. Once the view exists, the pager from the horizontal_tabs layout
 * gets an adapter backed by the child fragment manager, and the SmartTabLayout is bound to that
 * pager. The adapter is set before the tab strip is bound, so the strip can read the page count
 * and titles when it builds its tabs.
 */
package com.xyz.rtmobi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.home.Best;
import com.xyz.rtmobi.home.Categories;
import com.xyz.rtmobi.home.Latest;
import com.xyz.rtmobi.home.Popular;

public class Home extends Fragment {


    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.horizontal_tabs, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) getView().findViewById(R.id.pager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) getView().findViewById(R.id.tabs);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);
        // With four pages, a limit of 3 keeps every page alive: from page 0, pages 1 to 3 all stay
        // in range, so switching tabs does not rebuild page views.
        mViewPager.setOffscreenPageLimit(3);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        Best best;
        Latest latest;
        Popular popular;
        Categories categories;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    if (best == null) {
                        best = Best.newInstance();
                    }
                    return best;
                case 1:
                    if (latest == null) {
                        latest = Latest.newInstance();
                    }
                    return latest;
                case 2:
                    if (popular == null) {
                        popular = Popular.newInstance();
                    }
                    return popular;
                case 3:
                    if (categories == null) {
                        categories = Categories.newInstance();
                    }
                    return categories;

                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and getPageTitle, which cover only positions 0
            // to 3.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Best";

                case 1:
                    return "Latest";
                case 2:
                    return "Popular";
                case 3:
                    return "Categories";
            }
            return null;
        }
    }
}
