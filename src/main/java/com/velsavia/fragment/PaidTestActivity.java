/*
 * Hosts three tabs (all tests, my tests, results) in a ViewPager and downloads their shared data
 * in one JSON POST on every onResume. The response fills three public lists and three status codes
 * that the tabs read through of(). The first good response after a view is created builds the
 * pager; later responses make the tabs that are currently resumed render again. A failed or
 * malformed response shows a toast and a retry layout, and tapping that layout starts the download
 * again. image_clicked swaps the bottom icons and opens other activities.
 */
package com.velsavia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.velsavia.R;
import com.velsavia.activity.ActivityContestSub;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.activity.ActivityPractiseTest;
import com.velsavia.activity.Forum;
import com.velsavia.adapter.ViewPagerAdapter;
import com.velsavia.db.classes.AllTestDataClass;
import com.velsavia.db.classes.MyTestDataClass;
import com.velsavia.db.classes.TestResultsDataClass;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaidTestActivity extends Fragment {

	
String FB_USER_ID;
	
	ViewPagerAdapter adapter = null;
	/**
	 * These lists are the same instances for the whole life of this object and are only cleared
	 * and refilled, so tabs holding a reference to them always see the latest data.
	 */
	public ArrayList<AllTestDataClass> allTests = new ArrayList<AllTestDataClass>();
	/**
	 * Status of the matching section, copied from the last response; it stays 1 until a response
	 * arrives, so it matches neither 200 nor any other code the tabs test for.
	 */
	public int code_of_alltests = 1;
	public ArrayList<MyTestDataClass> myTests = new ArrayList<MyTestDataClass>();
	public int code_of_mytests = 1;
	public ArrayList<TestResultsDataClass> testResults= new ArrayList<TestResultsDataClass>();
	public int code_of_results = 1;
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	RequestQueue queue;
	RelativeLayout parentLayout;
	ImageView ImgView_Preparation,ImgView_Practice_Tests,ImgView_Daily_Contest,ImgView_Contest_Result,ImgView_Discussion_Forum;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	FragmentsAllTests allTestsfragment;
	FragmentsMyTests myTestsfragment;
	FragmentResults resultsfragment;
	String Update_Purchase_URL = Utils.BaseURL+"/iq_contest/purchase_info_save.php";
	String GetMyTest_URL = Utils.BaseURL+"/iq_contest/my_tests.php";
	String GetAllTest_URL = Utils.BaseURL+"/iq_contest/all_paid_test_list.php";
	public static String GetAllResults_URL =Utils.BaseURL+ "/iq_contest/results.php";
	public String GetAllPaidFragmentsData = Utils.BaseURL+"/iq_contest/fetch_all_paid_fragments_data.php";
	MyCustomErrorLayout myCustomErrorLayout;
	View root;
	private MyCustomProgressDialog pDialog;
	
	private int PURCHASE = 200;
    private int SUB_CATEGORY=100;
    int purchaseInfo;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    System.out.println("BUY 5");
	    if (requestCode == PURCHASE) {
	    	// Falls back to 9 when the result has no RESPONSE_CODE; the value is only printed.
	    	int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
	    	System.out.println("BUY 6 "+responseCode);
	    }
	}
	
	
	/**
	 * Works only after onCreateView has created all three fragments. Each resumed tab renders
	 * again, as its status code may have changed (e.g. the first bought test or result); a tab
	 * that is not resumed renders in its own onResume.
	 */
	void reloadFragmentsData() {
		if (allTestsfragment.isResumed())
			allTestsfragment.onResume();
		if (myTestsfragment.isResumed())
			myTestsfragment.onResume();
		if (resultsfragment.isResumed())
			resultsfragment.onResume();
	}

	/**
	 * The tabs' data when they are hosted straight by activity.PaidTestActivity, which is no
	 * parent fragment; that activity fills it from its downloads.
	 */
	public static PaidTestActivity activityTabsData;

	/**
	 * The tab's parent fragment, or activityTabsData for the tabs of activity.PaidTestActivity.
	 */
	static PaidTestActivity of(Fragment tab) {
		// A parent of any other type makes the cast throw ClassCastException.
		return tab.getParentFragment() != null ? (PaidTestActivity) tab.getParentFragment() : activityTabsData;
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
		
		 // Inflate the layout for this fragment
		root = inflater.inflate(R.layout.paid_activity, container, false);
		
		parentLayout = (RelativeLayout) root.findViewById(R.id.parentLayout);
		// Tapping the retry layout hides it and repeats the whole download.
		myCustomErrorLayout = new MyCustomErrorLayout(getActivity(), parentLayout, "Problem Occurred\nTap to retry", R.drawable.error_in_comment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myCustomErrorLayout.dismiss();
				downloadAllpaidtests();
			}
		});
		
		 sharedPreferences = PreferenceManager.
		                 getDefaultSharedPreferences(getActivity());
		 editor =   sharedPreferences.edit();
		 queue = Volley.newRequestQueue(getActivity());
		
		 pDialog = new MyCustomProgressDialog(getActivity());
		 
		 viewPager = (ViewPager) root.findViewById(R.id.viewpager);
			tabLayout = (TabLayout) root.findViewById(R.id.tabs);
		 
		 ImgView_Contest_Result = (ImageView)root.findViewById(R.id.iv_contest_result);
			ImgView_Daily_Contest = (ImageView)root.findViewById(R.id.iv_contest);
			ImgView_Discussion_Forum = (ImageView)root.findViewById(R.id.iv_discussion_forum);
			ImgView_Preparation = (ImageView)root.findViewById(R.id.iv_preparation);
			ImgView_Practice_Tests = (ImageView)root.findViewById(R.id.iv_practice_test);
		 
			Log.e("me activity", "yes this is me activity");
		 // The tab fragments are created fresh with each view; the all-tests tab is handed the
		 // shared allTests list.
		 allTestsfragment = new FragmentsAllTests();
		 allTestsfragment.addArrayList(allTests);
		 
		 myTestsfragment = new FragmentsMyTests();
		 
		 resultsfragment = new FragmentResults();
		 // New pages for a new view, so the next response sets up this view's pager again.
		 adapter = null;
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		queue.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back from a test or another screen refreshes all three
		// tabs.
		downloadAllpaidtests();
	
	}
	/**
	 * Uses the child fragment manager so that the tabs get this fragment as their parent, which is
	 * what of() depends on.
	 */
	private void setupViewPager(ViewPager viewPager) {
		adapter = new ViewPagerAdapter(getChildFragmentManager());
		
		
		adapter.addFragment(allTestsfragment, "All Tests");
		adapter.addFragment(myTestsfragment, "My Tests");
		adapter.addFragment(resultsfragment, "Results");
		
		// With three pages, a limit of two keeps every page attached, whichever tab is selected.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
	}
	
	public void downloadAllpaidtests() {
		 // Dismissed in both the response and the error listener.
		 pDialog.show();
		 
		 // Sends the literal "null" when no id is stored.
		 FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
			//........................Creating Json Object and add details into Json......................................
			Map<String, String> map = new HashMap<String, String>();
			map.put("UserId", FB_USER_ID);
			

			// request the data of all paid test tabs for this user
					JsonObjectRequest jsObjRequest = new JsonObjectRequest(
							Request.Method.POST, 
							GetAllPaidFragmentsData, 
							new JSONObject(map), 
							new Response.Listener<JSONObject>() 
							{
										//.........................Response for webservice..........................
						
								    @Override
				 					public void onResponse(JSONObject response) {
				 						pDialog.dismiss();
				 						Log.e("response", response.toString());
				 						System.out.println("Response of data "+response.toString());
				 						try {
				 							
				 						 // Only an overall code of 200 touches the lists and
				 						 // codes; any other code leaves the previous data in place
				 						 // and shows the error UI.
				 						 if (response.getInt("code") == 200) {
				 							
				 							// Clearing first stops repeated downloads from
				 							// appending duplicate rows.
				 							allTests.clear();
				 							myTests.clear();
				 							testResults.clear();
				 							
				 							// Each section has its own code, and a non-200 section
				 							// leaves its list empty after the clear. For example,
				 							// code_my_tests 5 leaves myTests empty, and the My
				 							// Tests tab shows its "no purchases" text.
				 							code_of_alltests = response.getInt("code_all_tests");
				 							
				 							if (code_of_alltests == 200) {
				 							JSONArray allTestsArray = response.getJSONArray("result_all");
				 							if (allTestsArray.length() > 0) {
												for (int i = 0; i < allTestsArray.length(); i++) {
													JSONObject jsonobject = allTestsArray.getJSONObject(i);
													AllTestDataClass atdc = new AllTestDataClass();
													atdc.alltestid = jsonobject
															.getString("TestId");
													atdc.alltestprice = jsonobject
															.getString("full_price");
													atdc.alltestdiscount = jsonobject
															.getString("discount_price");
													atdc.alltesttotal = jsonobject
															.getString("total_questions");
													atdc.alltestTitle = jsonobject
															.getString("title");
													atdc.alltestinapppurchaseid = jsonobject
															.getString("paid_test_purchase_id");

													atdc.alltestdetails = jsonobject.getString("DateDescription");
													
													allTests.add(atdc);
												}
											}

											Log.e("total all tests", ":" + allTests.size());
				 							}
				 							code_of_mytests = response.getInt("code_my_tests");
				 							if (code_of_mytests == 200) {
												JSONArray myTestsArray = response.getJSONArray("result_my");
												if (myTestsArray.length() > 0) {
													for (int i = 0; i < myTestsArray.length(); i++) {
														JSONObject jsonobject = myTestsArray
																.getJSONObject(i);
														MyTestDataClass mtdc = new MyTestDataClass();
														mtdc.allid = jsonobject.getString("id");
														mtdc.alluserid = jsonobject.getString("user_id");
														mtdc.alltestidmytest = jsonobject
																.getString("test_id");
														mtdc.allquestions = jsonobject
																.getString("total_questions");
														mtdc.alltitle = jsonobject.getString("title");
														mtdc.alltestdetails_mytest = jsonobject
																.getString("description");

														myTests.add(mtdc);

													}
												}
											}
				 							
				 							code_of_results = response.getInt("code_results");
				 							if (code_of_results == 200) {
					 							JSONArray resultsArray = response.getJSONArray("result_results");
												if (resultsArray.length() > 0) {
													for (int i = 0; i < resultsArray.length(); i++) {
														JSONObject jsonobject = resultsArray
																.getJSONObject(i);
														TestResultsDataClass trdc = new TestResultsDataClass();
														trdc.alltestid_results = jsonobject.getString("TestId");
														trdc.alltitle_results = jsonobject.getString("title");
														trdc.alluser_id_results = jsonobject
																.getString("FBUserId");
														trdc.allcorrect_results = jsonobject
																.getString("Correct");
														trdc.allwrong_results = jsonobject.getString("Wrong");
														trdc.allsolvingtime_results = jsonobject
																.getString("SolvingTime");
														trdc.allresultsidresults = jsonobject
																.getString("ResultId");

														trdc.alltestdetails_results = jsonobject.getString("DateDescription");

														testResults.add(trdc);

													}
												}
				 							}
				 							
											// A null adapter means this view's pager has not been
											// set up yet. Building it a second time would attach
											// new fragment pages.
											if (adapter == null) {
												Log.e("set tabs", "called");
												setTabs();
											} else {
												Log.e("reload fragments", "called");
												reloadFragmentsData();
											}
				 							
				 							
				 						} else {
				 							Log.e("else in all tests", "else in all tests");
				 							Toast.makeText(getActivity(), "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
				 							
				 							myCustomErrorLayout.show();
				 						}
				 						} catch (Exception e) {
				 							if (adapter != null) {
				 								reloadFragmentsData();
				 							}
				 							
				 							Log.e("caught in all tests", "caught in all tests");
				 							// Any exception from showing the toast or the error
				 							// layout is swallowed.
				 							try {
				 								Toast.makeText(getActivity(), "Problem occurred, please try again", Toast.LENGTH_SHORT).show();
				 								
				 								myCustomErrorLayout.show();
											} catch (Exception e2) {
											}
										}
				 					}
							}, 
							new Response.ErrorListener()
							{

								 //...........Call this method if there are error in response from api.............
								 
								 
								 
								 @Override
									public void onErrorResponse(VolleyError error) {
									 
									 pDialog.dismiss();
										Log.e("error all tests", "error all tests:" + error.getMessage());
										try {
											Toast.makeText(getActivity(), "Internet Connection Problem", Toast.LENGTH_SHORT).show();
										} catch (Exception e) {}
										// Unlike in the catch above, this call is not guarded.
										myCustomErrorLayout.show();
									}
								 
							}
							) 
					{

						/**
						 * Passing some request headers */
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							HashMap<String, String> headers = new HashMap<String, String>();
							// Declares the body as JSON and forwards the platform's http.agent
							// property as the user agent.
							headers.put("Content-Type", "application/json; charset=utf-8");
							headers.put("User-agent", System.getProperty("http.agent"));
							return headers;
						}
					};
					
					// Uses a 20000 ms timeout and 0 retries, so there is one attempt, and a
					// timeout goes straight to the error listener.
					jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
							0,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					queue.add(jsObjRequest);
	        
	}
	
	/**
	 * Called only when adapter is null, which guards against attaching a second set of pages to
	 * the same pager.
	 */
	public void setTabs() {
		Log.e("set tabs called", "set tabs called");
		pDialog.dismiss();
		setupViewPager(viewPager);
		
		tabLayout.setupWithViewPager(viewPager);
		// The first colour is for unselected tab text, the second for the selected tab.
		tabLayout.setTabTextColors(Color.parseColor("#A8A8A8"), Color.parseColor("#C4302C"));
	}
	
	/**
	 * Each case sets the clicked icon's own drawable and resets the other four. The launching
	 * cases start their activity 200 ms after the icons change. The contest-result case only
	 * changes the icons.
	 */
	public void image_clicked(View v)
	{
		switch (v.getId()) {
		case R.id.iv_contest:
			
			Handler handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(getActivity(), ActivityContestSub.class);
					startActivity(intent);
				}
			}, 200);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon3);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			break;

		case R.id.iv_preparation:
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					Intent intent = new Intent(getActivity(), ActivityHomeSub.class);
		        	startActivity(intent);
					}
			}, 200);
			ImgView_Preparation.setImageResource(R.drawable.icon1);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			
			break;

		case R.id.iv_discussion_forum:
			
			Handler handler3 = new Handler();
			handler3.postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(getActivity(), Forum.class);
					startActivity(intent);
				}
			}, 200);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preparation.setImageResource(R.drawable.icon01);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon5);
			
			break;

		case R.id.iv_contest_result:
			
			ImgView_Contest_Result.setImageResource(R.drawable.icon4);
				ImgView_Preparation.setImageResource(R.drawable.icon01);
				ImgView_Practice_Tests.setImageResource(R.drawable.icon02);
				ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
				ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			break;

		case R.id.iv_practice_test:
			
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(getActivity(), ActivityPractiseTest.class);
					startActivity(intent);
				 }
					}, 200);
			ImgView_Practice_Tests.setImageResource(R.drawable.icon2);
			ImgView_Contest_Result.setImageResource(R.drawable.icon04);
			ImgView_Preparation.setImageResource(R.drawable.icon01);
			ImgView_Daily_Contest.setImageResource(R.drawable.icon03);
			ImgView_Discussion_Forum.setImageResource(R.drawable.icon05);
			
			break;

		default:
			break;
		}
	}
	
	
}
