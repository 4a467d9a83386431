package com.velsavia.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velsavia.fragment.TodayQuestionFragment;

import java.util.ArrayList;

/**
 * Pages of a daily test, one TodayQuestionFragment per question.
 */
public class TodayQuestionPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<TodayQuestionFragment> fragments;

    public TodayQuestionPagerAdapter(FragmentManager fm, ArrayList<TodayQuestionFragment> fragments) {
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
