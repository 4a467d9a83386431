package com.velsavia.random_quiz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velsavia.random_quiz.fragment.TodayQuestionFragment;

import java.util.ArrayList;

/**
 * Pages of a random quiz, one TodayQuestionFragment per question.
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
