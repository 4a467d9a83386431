package com.velsavia.random_quiz.adapter;

import androidx.fragment.app.FragmentManager;

import com.velsavia.random_quiz.fragment.TodayQuestionFragment;

import java.util.ArrayList;

/**
 * Pages of a random quiz, one TodayQuestionFragment per question.
 */
public class TodayQuestionPagerAdapter extends com.velsavia.adapter.TodayQuestionPagerAdapter {

    public TodayQuestionPagerAdapter(FragmentManager fm, ArrayList<TodayQuestionFragment> fragments) {
        super(fm, fragments);
    }
}
