package com.velsavia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a daily test, one TodayQuestionFragment per question; the random quiz's pagers page
 * their own fragments the same way.
 */
public class TodayQuestionPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<? extends Fragment> fragments;

    public TodayQuestionPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
