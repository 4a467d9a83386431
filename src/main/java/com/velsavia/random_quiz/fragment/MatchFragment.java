/*
 * Shows a simulated opponent search. onCreateView inflates the layout and schedules a delayed
 * reveal. The reveal hides the spinner, fills in the first user from Utils.userList and the
 * computer opponent from Utils, and shows the play button. Play starts TakeQuizActivity with no
 * extras, and onDestroyView cancels a reveal that has not yet run.
 */
package com.velsavia.random_quiz.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsavia.R;
import com.velsavia.random_quiz.activity.TakeQuizActivity;
import com.velsavia.random_quiz.model.User;
import com.velsavia.utils.Utils;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class MatchFragment extends Fragment {

    ImageView backButton;
    Context context;
    Button playButton;
    User user;
    ProgressBar progressBar;

    TextView username;
    TextView oppName;
    ImageView userImage;
    ImageView oppImage;
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_match, container, false);
        context = getActivity();
        // Assumes Utils.userList holds at least one user; get(0) throws on an empty list.
        user = Utils.userList.get(0);
        // Scheduled before the views below are found; this works because the earliest run is 15
        // seconds later, after onCreateView has returned.
        getUserRandomly();

        playButton = (Button) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, TakeQuizActivity.class);
                startActivity(intent);
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(context).colors(
                getResources()
                        .getIntArray(R.array.progressBarColor))
                .build());
        username = (TextView) rootView.findViewById(R.id.user_name);
        oppName = (TextView) rootView.findViewById(R.id.opp_name);

        userImage = (ImageView) rootView.findViewById(R.id.user_image);
        oppImage = (ImageView) rootView.findViewById(R.id.opp_image);

        return rootView;
    }

    public void getUserRandomly() {
        Random random = new Random();
        // Simulated matchmaking wait of 15 to 39 seconds
        int delay = random.nextInt(25) + 15;
        // delay is in seconds: a draw of 5 gives 20, and the post runs after 20000 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);

                // Empty links are skipped, leaving the layout's image in place; no placeholder or
                // error image is set for these loads.
                if (Utils.compImage.length() > 0) {
                    Picasso.with(context).load(Utils.compImage).into(oppImage);
                }
                if (user.image_link.length() > 0) {
                    Picasso.with(context).load(user.image_link).into(userImage);
                }
                username.setText(user.userName);
                oppName.setText(Utils.compName);
                playButton.setVisibility(View.VISIBLE);
            }
        }, delay * 1000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending reveal so it cannot touch views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
    }
}
