package com.velsavia.random_quiz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velsavia.random_quiz.fragment.QuizReportFragment;

import java.util.ArrayList;

/**
 * Pages of a quiz report, one QuizReportFragment per question.
 */
public class QuizReportPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<QuizReportFragment> fragments;

    public QuizReportPagerAdapter(FragmentManager fm, ArrayList<QuizReportFragment> fragments) {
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
