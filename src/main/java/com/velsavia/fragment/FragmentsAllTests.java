/*
 * Lists paid tests that the parent PaidTestActivity holds, choosing on each resume between the
 * list and a message from the parent's code_of_alltests. The adapter calls upgrade() with a chosen
 * test, which stores its details in fields and posts them through InsertTest(). The reply then
 * resumes both the parent and this fragment, so the list is rebuilt from the parent's state. The
 * fragment also binds the in-app billing service into mService and unbinds it in onDestroy, and it
 * stops its Volley queue when the view is destroyed.
 */
package com.velsavia.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.adapter.CustomAdapterAllTests;
import com.velsavia.db.classes.AllTestDataClass;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentsAllTests extends Fragment {


    View root;
    ListView list = null;
    CustomAdapterAllTests adapter;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    String GetMyTest_URL = Utils.BaseURL+"/iq_contest/my_tests.php";
    String insert_data_url = Utils.BaseURL+"/iq_contest/insert_in_mytest.php";
    String GetAllTest_URL = Utils.BaseURL+"/iq_contest/all_paid_test_list.php";
    private MyCustomProgressDialog pDialog;
    /**
     * Set by addArrayList(); onResume builds the adapter from parentFragment.allTests, not from
     * this list.
     */
    public ArrayList<AllTestDataClass> allTests = new ArrayList<AllTestDataClass>();
    RequestQueue queue;
    /**
     * Looked up on every onResume; InsertTest() reads from it, so upgrade() works only after the
     * first resume has set it.
     */
    PaidTestActivity parentFragment;
    String FB_USER_ID;
    TextView no_data_found_text;
    RelativeLayout no_data_found_layout;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    public boolean all_test_fragment_again_call = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        queue = Volley.newRequestQueue(getActivity());
        pDialog = new MyCustomProgressDialog(getActivity());
        System.out.println("I AM IN ONCREATEVIEW ");
        root = inflater.inflate(R.layout.fragment_all_tests,container,false);
        list = (ListView) root.findViewById(R.id.list);
        no_data_found_text = (TextView) root.findViewById(R.id.no_data_found_text);
        no_data_found_layout = (RelativeLayout) root.findViewById(R.id.no_data_found_layout);
        // Unlike the practice-test screen, this fragment binds the billing service without first
        // checking connectivity.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("alltest on resume","alltest on resume");
        // The parent owns both the status code and the test list; this fragment only reads them.
        parentFragment = PaidTestActivity.of(this);
        Log.e("code", ":" + parentFragment.code_of_alltests);
        // 200 means tests are available, 5 means the user has already added every test, and any
        // other code is shown as a failure.
        if (parentFragment.code_of_alltests==200){
            list.setVisibility(View.VISIBLE);
            no_data_found_layout.setVisibility(View.INVISIBLE);
            // A new adapter on every resume, over the parent's list, with this fragment passed in
            // so the adapter can call upgrade().
            adapter = new CustomAdapterAllTests(getActivity(),parentFragment.allTests,this);
            list.setAdapter(adapter);
        }else if(parentFragment.code_of_alltests==5) {
                no_data_found_layout.setVisibility(View.VISIBLE);
                no_data_found_text.setText("You have added all tests, wait for new test to come.");
        }else{
            no_data_found_layout.setVisibility(View.VISIBLE);
            no_data_found_text.setText("Problem Occurred, Try Again");
        }
    }

    public String buy_test_id,total_questions,title,paid_test_id;
    /**
     * position_clicked must be an index into parentFragment.allTests, since InsertTest() reads the
     * description from that entry.
     */
    public void upgrade(String buy_test_id,String total_questions, String title, String paid_test_id,int position_clicked) {
        this.buy_test_id = "";this.total_questions = "";this.title = "";this.paid_test_id = "";
        // Kept in fields because InsertTest() takes no arguments and reads them from here.
        this.buy_test_id = buy_test_id;this.total_questions = total_questions;this.title = title;this.paid_test_id = paid_test_id;
        this.position_clicked = position_clicked;
        System.out.println("My Test ID "+this.buy_test_id+" "+this.total_questions+" "+this.title+" "+this.paid_test_id);
        InsertTest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers, so requests still queued are not dispatched; onCreateView
        // creates a new queue when the view is rebuilt.
        queue.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only once the connection has delivered a service; mService is null before
        // onServiceConnected and after a disconnect.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
    }

    private int PURCHASE = 200;
    int position_clicked;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void InsertTest(){
        // The spinner and the hidden list block further taps until a reply arrives; both listeners
        // dismiss the spinner.
        pDialog.show();
        list.setVisibility(View.INVISIBLE);
        // The literal "null" is sent as userid when no id is stored.
        FB_USER_ID = sharedPreferences.getString("FB_User_Id","null");
        Map<String,String> postParam= new HashMap<String, String>();
        postParam.put("userid",FB_USER_ID);
        postParam.put("testid",buy_test_id);
        postParam.put("totalquestions",total_questions);
        postParam.put("title",title);
        // The description comes from the parent's entry at the clicked position, not from the
        // upgrade() arguments.
        postParam.put("description",parentFragment.allTests.get(position_clicked).alltestdetails);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,insert_data_url,new JSONObject(postParam),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The screen has gone (e.g. it was rebuilt on rotation); nothing to show on it.
                if (!isAdded()) return;
                Log.e("response",response.toString());
                System.out.println("Response of data "+response.toString());
                pDialog.dismiss();
                try {
                    // 200 is success and 5 a server-side refusal; a missing or non-integer code
                    // throws into the catch below.
                    if(response.getInt("code")==200){
                        Toast.makeText(getActivity(),"Test added Successfully",Toast.LENGTH_SHORT).show();
                    }else if(response.getInt("code")==5){
                        Toast.makeText(getActivity(),"There was some problem",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(),"Problem Occurred with Server",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(getActivity(),"Problem Occurred During Fetching Data",Toast.LENGTH_SHORT).show();
                }
                // Calls the parent's onResume first and then this one's, so the list is rebuilt
                // from whatever state the parent holds after its resume.
                parentFragment.onResume();
                onResume();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                // The success path leaves visibility to onResume; here the list is shown again
                // directly because nothing is rebuilt.
                list.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(),"Problem Occurred",Toast.LENGTH_SHORT).show();
                Log.e("error Login","is Login:"+error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        // A single 20-second attempt with no retries, the same policy the practice-test screen
        // uses for its purchase update.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        queue.add(jsonRequest);
    }

    public void addArrayList(ArrayList<AllTestDataClass> allTests){
        // Keeps the caller's list reference rather than a copy.
        this.allTests = allTests;

    }

    public void notifyDataSetChanged(){
        // Does nothing until the first onResume has created the adapter.
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }
}
