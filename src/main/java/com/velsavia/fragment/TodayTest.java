/*
 * Shows a list of recent daily tests and a question-of-the-day card, both filled from one POST to
 * get_today_data.php. onResume starts that fetch, or, when the static homeScreenData already holds
 * a handled response, rebuilds the list from it without a network call. The response listener
 * fills homeScreenData, pushes rank, wins and participations into ActivityHomeSub's static fields,
 * and marks each test done by looking up a "test_<date>" preference. Tapping the question row
 * opens a four-option dialog that grades the tapped option against correctOption, stores the
 * question's date in preferences and links to a second dialog with the solution. Tapping the error
 * layout reruns the fetch.
 */
package com.velsavia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.adapter.TodayTestAdapter;
import com.velsavia.db.classes.HomeScreenData;
import com.velsavia.db.classes.Test;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.Utils;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayTest extends Fragment  {

	RecyclerView recyclerView;
	TodayTestAdapter adapter;
	RecyclerView.LayoutManager layoutManager;
	TextView tvQuestionOfDay,tvTitle;
	ProgressBar progressBar;
	LinearLayout linearLayout;
	SharedPreferences preferences;
	/**
	 * Shared by the four option click handlers in the question dialog, which write and commit
	 * through it.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Holds the view with id "view" that is shown together with tvTitle, not the fragment's root
	 * view.
	 */
	View view;
	CardView cardView;
	MyCustomErrorLayout errorLayout;
	RelativeLayout parentLayout;

	Context context;

	Calendar calendar = Calendar.getInstance();
	/**
	 * Static, so it is shared by every instance of this fragment and outlives the views. A
	 * non-null value makes onResume reuse it instead of fetching again.
	 */
	public static HomeScreenData homeScreenData;


	@Override
	public void onResume() {
		super.onResume();

		// homeScreenData is set as soon as a response arrives, even one whose parsing then failed
		// part way, so in either case the list is rebuilt from what was stored.
		if(homeScreenData == null){
			getTodayTest();
		}else{
			try{
				tvQuestionOfDay.setText(homeScreenData.question);
			}catch (Exception e){
				tvQuestionOfDay.setText("");
			}

			// The RecyclerView found in onCreateView has no adapter of its own, so on every resume
			// it is wired to a new adapter over the cached list.
			adapter=new TodayTestAdapter(context, homeScreenData.data_list);
			layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(adapter);
			// As after a fetch: the title shows only with tests, the card only with a question.
			if(homeScreenData.data_list.size() > 0) {
				tvTitle.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
			}
			if(homeScreenData.question != null)
				cardView.setVisibility(View.VISIBLE);

		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This local shadows the view field; the field is set below through this.view.
		View view = inflater.inflate(R.layout.fragment_today_test, container, false);


		context = getActivity();

		parentLayout = view.findViewById(R.id.parentLayout);
		// The retry tap hides the error layout and runs the whole fetch again.
		errorLayout = new MyCustomErrorLayout(getActivity(), parentLayout, "Problem Occurred\nTap to retry", R.drawable.error_in_comment, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				errorLayout.dismiss();
				getTodayTest();
			}
		});

		cardView = view.findViewById(R.id.cardview);
		// Stays hidden until a question of the day has been parsed, either in the response
		// listener or in onResume from cached data.
		cardView.setVisibility(View.GONE);

		tvQuestionOfDay = view.findViewById(R.id.tv_question);
		progressBar = view.findViewById(R.id.progressBar);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The editor is created once here and is reused by each option tap to save the question
		// date.
		editor = preferences.edit();

		progressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(context)
				.colors(getResources().getIntArray(R.array.progressBarColor))
				.build());
		linearLayout =  view.findViewById(R.id.ll_questionOfDay);

		// Opens the question dialog. That method does nothing unless the question and all four
		// options are non-null.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestionOfDayPopup();
			}
		});
		tvTitle =  view.findViewById(R.id.title);
		// this.view is needed because the local inflated layout above hides the field of the same
		// name.
		this.view = view.findViewById(R.id.view);


		recyclerView = view.findViewById(R.id.today_test_recyclerview);



		return view;
	}

	/**
	 * Builds a second dialog that shows homeScreenData.solution, which the response listener has
	 * already turned from HTML into plain text.
	 */
	private void showQuestionExplainPopup() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.question_explanation_dialog, null);

		TextView tv_explainText = view.findViewById(R.id.explanation_text);
		Button btn_back = view.findViewById(R.id.backButt);

		// If reading the solution throws, the dialog still opens with its text left empty.
		try{
			tv_explainText.setText(homeScreenData.solution);
		}catch (Exception e){

		}

		builder.setView(view);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The size is set after show(), once the window exists with its default attributes, so
		// that the dialog fills the screen width.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows the question with options A to D. A tap first highlights the correct option, then
	 * paints the tapped one green or red and reveals the explanation icon, the status text and the
	 * heading.
	 */
	private void showQuestionOfDayPopup() {

		// Any missing field leaves the method without showing a dialog.
		if(homeScreenData.question == null || homeScreenData.optionA == null || homeScreenData.optionB == null || homeScreenData.optionC == null || homeScreenData.optionD == null){
			//Not Available to show
		}else {

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			View view = LayoutInflater.from(context).inflate(R.layout.question_of_day_dialog, null);

			TextView tv_question =  view.findViewById(R.id.question_text);
			final TextView explanationHeading =  view.findViewById(R.id.explanation_heading);
			tv_question.setText(homeScreenData.question);
			final TextView tv_choiceAtext =  view.findViewById(R.id.choiceAText);
			// The options still hold the server's HTML and are decoded here. The question was
			// already converted to plain text when parsed.
			tv_choiceAtext.setText(Html.fromHtml(homeScreenData.optionA));
			final TextView tv_choiceBtext = view.findViewById(R.id.choiceBText);
			tv_choiceBtext.setText(Html.fromHtml(homeScreenData.optionB));
			final TextView tv_choiceCtext =  view.findViewById(R.id.choiceCText);
			tv_choiceCtext.setText(Html.fromHtml(homeScreenData.optionC));
			final TextView tv_choiceDtext = view.findViewById(R.id.choiceDText);
			tv_choiceDtext.setText(Html.fromHtml(homeScreenData.optionD));

			final TextView answerStatus = view.findViewById(R.id.answer_status);

			final ImageView iv_explain =  view.findViewById(R.id.quesExplainImage);

			// One bounce animation is loaded once and attached to whichever option is tapped.
			final Animation optionClickAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);

			tv_choiceAtext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Stores the question's TestDate under "question_of_day". commit() writes it
					// synchronously before the dialog changes.
					editor.putString("question_of_day",homeScreenData.todayQuestionDate );
					editor.commit();
					try {
						// The other three options stop taking taps. The tapped one stays
						// clickable, so tapping it again repeats the same result.
						tv_choiceDtext.setClickable(false);
						tv_choiceBtext.setClickable(false);
						tv_choiceCtext.setClickable(false);

						// correctOption 1 to 4 maps to options A to D. Any other value highlights
						// nothing. Example: with correctOption 3, C gets the correct colour here.
						if(homeScreenData.correctOption==1)
						{
							tv_choiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						}
						else if(homeScreenData.correctOption==2)
						{
							tv_choiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						}
						else if(homeScreenData.correctOption==3)
						{
							tv_choiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						}
						else if(homeScreenData.correctOption==4)
						{
							tv_choiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						}


						tv_choiceAtext.setAnimation(optionClickAnimation);

						iv_explain.setVisibility(View.VISIBLE);
						answerStatus.setVisibility(View.VISIBLE);
						explanationHeading.setVisibility(View.VISIBLE);


						// Painting the tapped option comes after the highlight, so a wrong pick
						// shows red beside the green correct one. Example: correctOption 3 and a
						// tap on A leaves C green, A red, and "Your Answer is Wrong".
						if(homeScreenData.correctOption==1)
						{
							tv_choiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
							answerStatus.setText("Your Answer is Correct");
							answerStatus.setTextColor(getResources().getColor(R.color.green));
						}
						else{
							tv_choiceAtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
							answerStatus.setText("Your Answer is Wrong");
							answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
						}
					}catch (Exception e)
					{
					}
				}
			});

			// Same steps as option A, with B as the tapped option. Here the disabling and the
			// animation run before the highlight, outside the try.
			tv_choiceBtext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					editor.putString("question_of_day",homeScreenData.todayQuestionDate );
					editor.commit();

					tv_choiceDtext.setClickable(false);
					tv_choiceCtext.setClickable(false);
					tv_choiceAtext.setClickable(false);

					tv_choiceBtext.setAnimation(optionClickAnimation);

					try {
						if (homeScreenData.correctOption == 1) {
							tv_choiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						} else if (homeScreenData.correctOption == 2) {
							tv_choiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						} else if (homeScreenData.correctOption == 3) {
							tv_choiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						} else if (homeScreenData.correctOption == 4) {
							tv_choiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						}
					}catch (Exception e){

					}
					iv_explain.setVisibility(View.VISIBLE);
					answerStatus.setVisibility(View.VISIBLE);
					explanationHeading.setVisibility(View.VISIBLE);



					// Correct only when correctOption is 2. Otherwise B turns red, and the option
					// already highlighted above stays green.
					if(homeScreenData.correctOption==2)
					{
						tv_choiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						answerStatus.setText("Your Answer is Correct");
						answerStatus.setTextColor(getResources().getColor(R.color.green));
					}
					else{
						tv_choiceBtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
						answerStatus.setText("Your Answer is Wrong");
						answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
					}
				}


			});

			// Same steps for option C, whose pick counts as correct when correctOption is 3.
			tv_choiceCtext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					editor.putString("question_of_day",homeScreenData.todayQuestionDate );
					editor.commit();

					tv_choiceDtext.setClickable(false);
					tv_choiceAtext.setClickable(false);
					tv_choiceBtext.setClickable(false);

					if(homeScreenData.correctOption==1)
					{
						tv_choiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
					}
					else if(homeScreenData.correctOption==2)
					{
						tv_choiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
					}
					else if(homeScreenData.correctOption==3)
					{
						tv_choiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
					}
					else if(homeScreenData.correctOption==4)
					{
						tv_choiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
					}

					tv_choiceCtext.setAnimation(optionClickAnimation);

					iv_explain.setVisibility(View.VISIBLE);
					answerStatus.setVisibility(View.VISIBLE);
					explanationHeading.setVisibility(View.VISIBLE);

					if(homeScreenData.correctOption==3)
					{
						tv_choiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						answerStatus.setText("Your Answer is Correct");
						answerStatus.setTextColor(getResources().getColor(R.color.green));
					}
					else{
						tv_choiceCtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
						answerStatus.setText("Your Answer is Wrong");
						answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
					}
				}
			});

			// Same steps for option D, whose pick counts as correct when correctOption is 4.
			tv_choiceDtext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					editor.putString("question_of_day",homeScreenData.todayQuestionDate );
					editor.commit();
					tv_choiceAtext.setClickable(false);
					tv_choiceBtext.setClickable(false);
					tv_choiceCtext.setClickable(false);

					try {
						if (homeScreenData.correctOption == 1) {
							tv_choiceAtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						} else if (homeScreenData.correctOption == 2) {
							tv_choiceBtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						} else if (homeScreenData.correctOption == 3) {
							tv_choiceCtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						} else if (homeScreenData.correctOption == 4) {
							tv_choiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						}
					}catch (Exception e){

					}
					tv_choiceDtext.setAnimation(optionClickAnimation);

					iv_explain.setVisibility(View.VISIBLE);
					answerStatus.setVisibility(View.VISIBLE);
					explanationHeading.setVisibility(View.VISIBLE);

					if(homeScreenData.correctOption==4)
					{
						tv_choiceDtext.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
						answerStatus.setText("Your Answer is Correct");
						answerStatus.setTextColor(getResources().getColor(R.color.green));
					}
					else{
						tv_choiceDtext.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
						answerStatus.setText("Your Answer is Wrong");
						answerStatus.setTextColor(getResources().getColor(R.color.wrongAnswer));
					}
				}
			});


			// The explanation icon fades in as feedback, then opens the solution dialog on top of
			// this one.
			iv_explain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));

					showQuestionExplainPopup();

				}
			});


			builder.setView(view);
			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Button btn_cancel = view.findViewById(R.id.btn_cancel);
			// The cancel button only closes the dialog. The answer saved under "question_of_day"
			// stays.
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Sends userId as a POST parameter and handles the reply on Volley's callbacks. On success it
	 * rebuilds homeScreenData and the list. On failure it shows the error layout.
	 */
	public void getTodayTest() {


	// Clears an error shown by an earlier attempt, so a retry starts from the loading state.
	errorLayout.dismiss();

		progressBar.setVisibility(View.VISIBLE);

		// A final local is used so the response listener can read test completion flags from it.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// userId is "0" when the user is not logged in. When logged in, it is the stored
		// FB_User_Id, or "" if none is stored.
		boolean loggedIn = preferences.getBoolean(getResources().getString(R.string.pref_logged_in), false);
		String userId = "0";
		if(loggedIn)
			userId = preferences.getString("FB_User_Id","");


		Log.e("my user id",":"+userId);

		final Map<String,String> params = new HashMap<>();
		params.put("userId",userId);

		StringRequest stringRequest=new StringRequest(Request.Method.POST, Utils.url+"get_today_data.php",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {

						Log.e("js",response);

						try
						{
							// A new object replaces the cache before parsing starts, so tests from
							// an earlier fetch are not mixed in and a failed parse still leaves a
							// non-null cache.
							homeScreenData = new HomeScreenData();

							JSONObject jsonObject = new JSONObject(response);
							JSONArray array = jsonObject.getJSONArray("tests");
							JSONArray quesOfDayArray = jsonObject.getJSONArray("questionOfDay");

							// optInt yields 0 for a missing or non-numeric key, so these three
							// never throw. updateRankWins then shows the new values.
							ActivityHomeSub.rank = jsonObject.optInt("rank");
							ActivityHomeSub.wins = jsonObject.optInt("wins");
							ActivityHomeSub.participations = jsonObject.optInt("participations");


							Log.e("reached here 1","reached here 1");



							((ActivityHomeSub) getActivity()).updateRankWins();

							Log.e("reached here 2","reached here 2");


							// The title and the "view" divider appear only when at least one test
							// came back.
							if(array.length() > 0) {
								tvTitle.setVisibility(View.VISIBLE);
								view.setVisibility(View.VISIBLE);

							for(int i = 0 ; i < array.length() ; i++)
							{

								progressBar.setVisibility(View.INVISIBLE);

								JSONObject object = array.getJSONObject(i);
								// getString and getInt throw if a key is missing, which ends the
								// loop and sends control to the catch below. Tests already added
								// stay in the list.
								String date = object.getString("TestDate");
								String dateText = object.getString("DateDescription");
								int testId = object.getInt("TestId");

								SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
								// TestDate must be in yyyy-MM-dd form, or parse throws and the
								// catch below runs.
								Date date1=formatter.parse(date);
								SimpleDateFormat formatter1 =
										new SimpleDateFormat("MMMM dd, yyyy");
								String formattedDate = formatter1.format(date1);

								// org.json's getString returns the text "null" for a JSON null,
								// and that text is shown as an empty description.
								if(dateText.equals("null"))
									dateText = "";

								Log.e("finding","test_"+date);

								Calendar c = Calendar.getInstance();

								String testDay = "";
								// A test counts as done when the preference "test_" plus its
								// TestDate holds "done". Both branches build the same label and
								// differ only in that flag.
								if(preferences.getString("test_"+date,"").equals("done")){
									//Test already done

									if(i == 0){
										testDay = "Today";
									}else{
										if(i == 1){
											testDay = "Yesterday";
										}else{
											int days = i * -1;
											c.add(Calendar.DATE,days);
											testDay = (String) DateFormat.format("EEEE",c);
										}
									}

									Test t = new Test(testDay,dateText,testId,true,date);
									homeScreenData.data_list.add(t);

								}else{
									if(i == 0){
										testDay = "Today";
									}else{
										if(i == 1){
											testDay = "Yesterday";
										}else{
											int days = i * -1;
											c.add(Calendar.DATE,days);
											testDay = (String) DateFormat.format("EEEE",c);
										}
									}
									Test t = new Test(testDay,dateText,testId,false,date);
									homeScreenData.data_list.add(t);

								}


							}

						}

						// Only the first entry of questionOfDay is used. An empty array leaves the
						// card hidden and the question fields null, so the row tap shows nothing.
						if(quesOfDayArray.length() > 0){

							JSONObject object = quesOfDayArray.getJSONObject(0);

							// QuestionId arrives as a string and is parsed to an int. A
							// non-numeric value throws NumberFormatException, which the catch
							// below handles.
							homeScreenData.qId = Integer.parseInt(object.getString("QuestionId"));
							homeScreenData.todayQuestionDate = object.getString("TestDate");
							cardView.setVisibility(View.VISIBLE);
							homeScreenData.question = object.getString("QuestionText");
							homeScreenData.optionA = object.getString("Option1");
							homeScreenData.optionB = object.getString("Option2");
							homeScreenData.optionC = object.getString("Option3");
							homeScreenData.optionD = object.getString("Option4");
							// The value is compared with 1 to 4 in the dialog to find the correct
							// option.
							homeScreenData.correctOption = object.getInt("CorrectOption");
							homeScreenData.solution = object.getString("Solution");

							// Question and solution are kept as plain text from here on, and are
							// shown as they are, not decoded a second time.
							homeScreenData.solution = Html.fromHtml(homeScreenData.solution).toString();
							homeScreenData.question = Html.fromHtml(homeScreenData.question).toString();

							tvQuestionOfDay.setText(homeScreenData.question);
						}

						}catch (Exception e){
							Log.e("caught in error","caught in error");
							e.printStackTrace();
							// The error layout appears over whatever was parsed. Its retry tap
							// calls this method again.
							errorLayout.show();
						}

						// Runs on success and after a caught parse failure, so the spinner stops
						// and the list shows whatever tests were parsed before the failure.
						progressBar.setVisibility(View.INVISIBLE);
						adapter = new TodayTestAdapter(context, homeScreenData.data_list);
						layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
						recyclerView.setLayoutManager(layoutManager);
						recyclerView.setHasFixedSize(true);
						recyclerView.setAdapter(adapter);


					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Runs on network failure or timeout. Nothing from this attempt is stored,
						// so homeScreenData keeps its earlier value.
						error.printStackTrace();
						Log.e("volley error",error.toString());
						progressBar.setVisibility(View.INVISIBLE);
						errorLayout.show();
						// The toast is guarded so that a failure to build it, for example when
						// getActivity() returns null after the fragment has detached, does not
						// escape the callback.
						try {
							Toast.makeText(getActivity(),"Internet Connection Problem",Toast.LENGTH_SHORT).show();
						}catch (Exception e){

						}
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		int socketTimeout = 20000;//20 seconds
		// Zero retries with a 20-second timeout: one attempt, then the error listener.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
		stringRequest.setRetryPolicy(policy);
		// Each call creates a new request queue, stopped once its request finishes.
		RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(getActivity()));
		requestQueue.add(stringRequest);
	}

}
