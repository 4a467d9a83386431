/*
 * Builds the contest screen, where daily, weekly and monthly buttons start a contest or show its
 * results, and a find-opponent panel pairs the user with an opponent chosen by the server for a
 * quiz. Participate buttons start their activity only when the login flag read at view creation is
 * true; otherwise they show a login prompt. Each contest button first writes the static
 * report_value and test_type fields, so these hold the last mode chosen when the launched screen
 * starts. The opponent flow runs from a tap on find-opponent, through getMatchUser storing a name
 * and image in Utils.compName and Utils.compImage, through getUserRandomly revealing the match
 * after a random pause, to the play button, which starts the quiz and resets the panel.
 */
package com.velsavia.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.Contest;
import com.velsavia.activity.ContestResultDates;
import com.velsavia.activity.MonthlyContest;
import com.velsavia.activity.MonthlyContestResult;
import com.velsavia.activity.SliderActivity;
import com.velsavia.db.classes.User;
import com.velsavia.random_quiz.activity.TakeQuizActivity;
import com.velsavia.utils.Utils;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.json.JSONObject;

public class Fragment_Contest extends Fragment {

    /**
     * Static, so these values outlive this fragment and are shared by every instance; each contest
     * button sets both before starting its activity, e.g. daily gives contest/d, weekly gives
     * monthly/w and monthly gives monthly/m.
     */
    public static String report_value,test_type;TextView username,oppName;
    String fb_user_id;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreateView, so a login made while this view exists is not seen until the view
     * is created again.
     */
    boolean user_logged_in = false;
    TextView tv_find_opponent;ScrollView scrollView;
    Context context;
    RelativeLayout layout_random_views;
    ImageView userImage,oppImage;
    ProgressBar progressBar;
    User user = new User();
    View root;
    Button dailyParticipate,dailyViewPositions,weeklyParticipate,weeklyViewPositions,monthlyParticipate,monthlyViewPositions,playButton;
    ImageView backButton;
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      root =  inflater.inflate(R.layout.fragment__contest, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        editor = sharedPreferences.edit();
        // Defaults to false, so a missing preference counts as logged out.
        user_logged_in = (sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false));

        RelativeLayout weekly_contest_layout = (RelativeLayout)root.findViewById(R.id.weekly_contest_layout);
        RelativeLayout  daily_contest_layout = (RelativeLayout)    root.findViewById(R.id.dalicontest_layout);
        RelativeLayout monthly_contest_layout = (RelativeLayout)    root.findViewById(R.id.monthly_contest_layout);
        tv_find_opponent = root.findViewById(R.id.tv_find_opponent);
        layout_random_views=root.findViewById(R.id.layout_random_views);
        scrollView= root.findViewById(R.id.scrollView);
        dailyParticipate= root.findViewById(R.id.daily_participate_button);
        dailyViewPositions= root.findViewById(R.id.daily_view_positions);
        weeklyParticipate= root.findViewById(R.id.weekly_participate_button);
        weeklyViewPositions= root.findViewById(R.id.weekly_view_positions);
        monthlyParticipate= root.findViewById(R.id.monthly_participate_button);
        monthlyViewPositions= root.findViewById(R.id.monthly_view_positions);
        // Hiding the text before the request stops a second tap from starting a parallel match;
        // the failure paths in getMatchUser show it again.
        tv_find_opponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                getMatchUser();
            }
        });

        dailyParticipate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));

                if (user_logged_in == true) {
                    // The id falls back to an empty string here, while the weekly and monthly
                    // buttons fall back to the text "null".
                    fb_user_id = sharedPreferences.getString("FB_User_Id", "");

                    report_value = "contest";
                    test_type="d";
                    Intent rankingIntent = new Intent(getActivity(), Contest.class);
                    rankingIntent.putExtra("FBUserId", fb_user_id);
                    System.out.println("FB USER ID " + user.FBUserId);
                    startActivity(rankingIntent);

                } else {
                    // Not logged in: a dialog layout is relabelled at runtime, with the rate_us
                    // button becoming Cancel and later_dialog becoming Login.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialoguebox);
                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.textView_offer);
                    TextView dialogMessage = (TextView) dialog.findViewById(R.id.description);
                    dialogTitle.setText("Alert!");
                    dialogMessage.setText("Please login to participate in contest.");
                    final Button cancel = (Button) dialog.findViewById(R.id.rate_us);
                    cancel.setText("Cancel");
                    Button login = (Button) dialog.findViewById(R.id.later_dialog);
                    login.setText("Login");
                    login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any exception from dismiss is swallowed so that the move to the
                            // login screen still happens.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {

                            }
                            Intent intent = new Intent(getActivity(), SliderActivity.class);
                            startActivity(intent);
                            // Finishing the host activity after starting SliderActivity means back
                            // from that screen does not return here.
                            getActivity().finish();


                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                }
            }

        });

        dailyViewPositions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));

                    // Results need no login, so unlike the participate button this handler has no
                    // login check.
                    report_value="contest";
                    test_type="d";
                     Intent intent = new Intent(getActivity(), ContestResultDates.class);
                    startActivity(intent);

            }
        });

        monthlyParticipate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));
                if (user_logged_in == true) {
                    // Monthly and weekly participation both open MonthlyContest; only test_type
                    // ("m" here, "w" for weekly) tells them apart, while report_value is "monthly"
                    // for both.
                    test_type = "m";
                    report_value = "monthly";
                    fb_user_id = sharedPreferences.getString("FB_User_Id", "null");
                    Intent rankingIntent = new Intent(getActivity(), MonthlyContest.class);
                    rankingIntent.putExtra("FBUserId", fb_user_id);
                    startActivity(rankingIntent);

                }
                else {
                    // Same login prompt as the daily button, but here dismiss is called without a
                    // try block.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialoguebox);
                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.textView_offer);
                    TextView dialogMessage = (TextView) dialog.findViewById(R.id.description);
                    dialogTitle.setText("Alert!");
                    dialogMessage.setText("Please login to participate in contest");
                    final Button cancel = (Button) dialog.findViewById(R.id.rate_us);
                    cancel.setText("Cancel");
                    Button login = (Button) dialog.findViewById(R.id.later_dialog);
                    login.setText("Login");
                    login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), SliderActivity.class);
                            startActivity(intent);
                            getActivity().finish();


                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                }
            }
        });

        monthlyViewPositions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));

                report_value="monthly";
                test_type="m";
                // Monthly and weekly results both open MonthlyContestResult, told apart only by
                // test_type.
                Intent intent = new Intent(getActivity(), MonthlyContestResult.class);
                startActivity(intent);

            }
        });

        weeklyParticipate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));
                if (user_logged_in == true) {
                    test_type = "w";
                    report_value = "monthly";
                    fb_user_id = sharedPreferences.getString("FB_User_Id", "null");
                    Intent rankingIntent = new Intent(getActivity(), MonthlyContest.class);
                    rankingIntent.putExtra("FBUserId", fb_user_id);
                    startActivity(rankingIntent);

                }
                else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialoguebox);
                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.textView_offer);
                    TextView dialogMessage = (TextView) dialog.findViewById(R.id.description);
                    dialogTitle.setText("Alert!");
                    dialogMessage.setText("Please login to participate in contest");
                    final Button cancel = (Button) dialog.findViewById(R.id.rate_us);
                    cancel.setText("Cancel");
                    Button login = (Button) dialog.findViewById(R.id.later_dialog);
                    login.setText("Login");
                    login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), SliderActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        weeklyViewPositions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_in));

                test_type="w";
                report_value="monthly";
                Intent intent = new Intent(getActivity(), MonthlyContestResult.class);
                startActivity(intent);

            }
        });

        // Stored here for the play button's intent, the Picasso loads and the progress drawable
        // builder below.
        context=getActivity();

        playButton= root.findViewById(R.id.play);
        // Shown only after getUserRandomly has filled in both players; it passes the player names
        // and image links from preferences and Utils to TakeQuizActivity.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
                String user_image= sharedPreferences.getString("pref_user_Link","");
                // Falls back to "You" when no name is stored, and to an empty image link when no
                // link is stored.
                String user_name= sharedPreferences.getString("pref_user_Name","You");
                Intent intent= new Intent(context, TakeQuizActivity.class);
                intent.putExtra("user_image",user_image);
                intent.putExtra("user_name",user_name);
                intent.putExtra("oppo_name",Utils.compName);
                intent.putExtra("oppo_image",Utils.compImage);
                startActivity(intent);
                // After 3000 ms, with the quiz already on top, the panel goes back to its first
                // state so that returning here shows the find-opponent text again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_random_views.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        tv_find_opponent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                },3000);

            }
        });

        // Found after the play listener is set; the listener reads progressBar only on a click,
        // and by then this assignment has run.
        progressBar=    root.findViewById(R.id.progressBar);
        // Replaces the indeterminate drawable with folding circles coloured from the
        // progressBarColor array.
        progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(context)
                .colors(getResources().getIntArray(R.array.progressBarColor))
                .build());

        username=root.findViewById(R.id.user_name);
        oppName=root.findViewById(R.id.opp_name);
        userImage=root.findViewById(R.id.user_image);
        oppImage=root.findViewById(R.id.opp_image);

        return  root;
    }

    /**
     * Waits a random pause, then shows both players and the play button; getMatchUser calls it
     * only after setting Utils.compName and Utils.compImage.
     */
    public  void getUserRandomly() {
        Random r = new Random();
        // nextInt(7) gives 0 to 6, so the delay is 3 to 9 seconds; e.g. 4 gives 7, which is posted
        // below as 7000 ms.
        long delay = r.nextInt(7)+3;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // The user may leave during the pause; with no activity there are no views worth
                // updating, so the run stops.
                if (activity == null)
                    return;

                SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(activity);
                String user_image= sharedPreferences.getString("pref_user_Link","");
                String user_name= sharedPreferences.getString("pref_user_Name","You");

                // The progress bar has been visible since getMatchUser began and is hidden only
                // now, after the pause.
                progressBar.setVisibility(View.GONE);
                // The opponent image loads only for a non-empty link; both loads show
                // empty_profile_pic while loading and on failure.
                if (Utils.compImage.length() > 0) {
                    Picasso.with(context).load(Utils.compImage).placeholder(R.drawable.empty_profile_pic)
                            .error(R.drawable.empty_profile_pic).into(oppImage);
                }
                // With no stored link, the user's own picture is set straight to empty_profile_pic
                // instead of going through Picasso.
                if (user_image.length() > 0) {
                    Picasso.with(context).load(user_image).error(R.drawable.empty_profile_pic)
                            .placeholder(R.drawable.empty_profile_pic).into(userImage);
                } else {
                    userImage.setImageResource(R.drawable.empty_profile_pic);
                }

                username.setText(user_name);
                oppName.setText(Utils.compName);
                layout_random_views.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                // Posting defers the scroll until the views just made visible have been laid out,
                // so FOCUS_DOWN reaches the new bottom that includes the play button.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                // Only an ActivityHomeSub host is asked to show an ad here; other hosts skip this
                // step.
                if (activity instanceof ActivityHomeSub) ((ActivityHomeSub) activity).showAdIfLoaded();
            }
        }, delay*1000);
    }

    /**
     * Requests one opponent from the server and then hands off to getUserRandomly. The progress
     * bar stays visible until a success or a failure path hides it.
     */
    public void getMatchUser(){
        progressBar.setVisibility(View.VISIBLE);
        // A plain GET with no parameters to match_user_info.php under Utils.url.
        StringRequest request = new StringRequest(Request.Method.GET, Utils.url+"match_user_info.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("js","respo");
                        Log.e("comp",response);
                        // Nothing to show once the user has left the screen.
                        if (!isAdded()) return;
                        try {
                            JSONObject js=new JSONObject(response);
                            // Expects a JSON object whose message is "Success" and whose result
                            // array holds the opponent as its first element; any other message
                            // takes the else branch.
                            if (js.getString("message").equals("Success")) {
                                JSONObject jo=js.getJSONArray("result").getJSONObject(0);
                                Utils.compName=jo.getString("Name");
                                // ImageUrl is treated as a path under Utils.BaseURL, joined with a
                                // slash; e.g. a base B and a path p/x.jpg give B/p/x.jpg.
                                Utils.compImage=Utils.BaseURL + "/"+jo.getString("ImageUrl");
                                Log.e("image url",Utils.compImage );
                                getUserRandomly();
                            }else {
                                Toast.makeText(getActivity(), "Problem Occurred\nTry Again Later", Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                tv_find_opponent.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Problem Occurred\nTry Again Later", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            tv_find_opponent.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("error response","in error response");
                e.printStackTrace();
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(), "Problem Occurred\nTry Again Later", Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
                tv_find_opponent.setVisibility(View.VISIBLE);
            }
        });
        // A 20000 ms timeout with zero retries, so one failed or slow attempt goes straight to the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on every call and stopped once its request finishes;
        // getActivity() must be non-null here.
        RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(getActivity()));
        requestQueue.add(request);
    }

}
