package com.velsavia.random_quiz.adapter;

import androidx.fragment.app.FragmentManager;

import com.velsavia.random_quiz.fragment.QuizReportFragment;

import java.util.ArrayList;

/**
 * Pages of a quiz report, one QuizReportFragment per question.
 */
public class QuizReportPagerAdapter extends com.velsavia.adapter.TodayQuestionPagerAdapter {

    public QuizReportPagerAdapter(FragmentManager fm, ArrayList<QuizReportFragment> fragments) {
        super(fm, fragments);
    }
}
