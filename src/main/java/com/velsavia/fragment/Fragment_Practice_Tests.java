/*
 * Shows four practice-test tiles. Each tile records a static title and index, and the timed ones
 * also set a limit through Utils, then opens a test screen for a result. When the device is online
 * it also binds the in-app billing service and keeps the binder in mService for upgrade(), which
 * asks that service for a purchase intent and launches it. A successful purchase result writes a
 * flag into the "in_app_purchase_info" preferences, reports it to the server through
 * updatePurchaseValue(), and closes the hosting activity.
 */
package com.velsavia.fragment;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.velsavia.activity.ShapesIQ;
import com.velsavia.activity.Test;
import com.velsavia.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fragment_Practice_Tests extends Fragment {

    /**
     * Static, so the preferences handle and its editor are shared by every instance of this
     * fragment and are replaced on each onCreateView.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * Null until onServiceConnected delivers the binder, and null again after a disconnect; it
     * stays null when the view was created offline, since no bind happens then.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    View root;
    /**
     * Request code for launching the test screens; onActivityResult acts only on PURCHASE, so
     * results under this code go no further than super.
     */
    int SUB_CATEGORY = 100;
    /**
     * Public and static, so any reader sees the values from the most recent tile click, shared
     * across instances rather than held per fragment.
     */
    public static String header_title;
    public static int header_value;
    int resumeCalled = 0;
    private TransparentProgressDialog pDialog;
    /**
     * Server endpoint that updatePurchaseValue() posts the user id to after a successful purchase.
     */
    String Update_Purchase_URL = Utils.BaseURL + "/iq_contest/purchase_info_save.php";
    String FB_USER_ID;
    RequestQueue queue;
    AlertDialog dlgAlert;
    /**
     * Request code passed to startIntentSenderForResult in upgrade() and matched in
     * onActivityResult.
     */
    private int PURCHASE = 200;
    /**
     * 0 when the key is absent, or 1, the value onActivityResult writes after a successful
     * purchase.
     */
    int purchaseInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment__practice__tests,container,false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        queue = Volley.newRequestQueue(getActivity());
        pDialog = new TransparentProgressDialog(getActivity(), R.drawable.spinner);
        // Only a connected active network leads to binding the billing service; otherwise a toast
        // is shown and mService stays null for this view.
        ConnectivityManager conMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()){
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
            // The bind intent names its package explicitly, as Android does not allow binding a
            // service through an implicit intent on newer versions.
            serviceIntent.setPackage("com.android.vending");
            getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }else{
            Toast.makeText(getActivity(),"Opps No Internet Connection",Toast.LENGTH_LONG).show();
        }
        SharedPreferences pref1 = getActivity().getSharedPreferences("in_app_purchase_info",0);
        purchaseInfo = pref1.getInt("info",0);
        System.out.println("Info value " + purchaseInfo);

        final RelativeLayout five_minutes_test_layout = (RelativeLayout) root.findViewById(R.id.five_minutes_test_layout);
        final RelativeLayout ten_minutes_test_layout = (RelativeLayout) root.findViewById(R.id.ten_minutes_test_layout);
        final RelativeLayout twenty_minutes_test_layout = (RelativeLayout) root.findViewById(R.id.twenty_minutes_test_layout);
        final RelativeLayout visual_pattern_test_layout =(RelativeLayout) root.findViewById(R.id.visual_pattern_test_layout);
        five_minutes_test_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                header_title = "5 Minutes Test";
                // Indexes 0 to 3 follow the tile order: five, ten, twenty minutes, then visual
                // pattern.
                header_value = 0;
                Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
                five_minutes_test_layout.startAnimation(animation);
                // 300 is five minutes counted in seconds (5 × 60); the other timed tiles pass 600
                // and 1200, in line with their 10 and 20 minute titles.
                Utils.setTime(300);
                Intent intent = new Intent(getActivity(), Test.class);
                startActivityForResult(intent, SUB_CATEGORY);
            }
        });

        ten_minutes_test_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                header_title = "10 Minutes Test";
                header_value = 1;
                Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
                ten_minutes_test_layout.startAnimation(animation);
                Utils.setTime(600);
                sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in),false);
                Intent intent = new Intent(getActivity(), Test.class);
                startActivityForResult(intent, SUB_CATEGORY);
            }
        });

        twenty_minutes_test_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                header_title = "20 Minutes Test";
                header_value = 2;
                Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
                twenty_minutes_test_layout.startAnimation(animation);
                Utils.setTime(1200);
                sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in),false);
                Intent intent = new Intent(getActivity(), Test.class);
                startActivityForResult(intent, SUB_CATEGORY);
            }
        });

        visual_pattern_test_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                header_title = "Visual Pattern Test";
                header_value = 3;
                Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in);
                visual_pattern_test_layout.startAnimation(animation);
                sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in),false);
                // Unlike the timed tiles, this one sets no time through Utils and opens ShapesIQ
                // instead of Test.
                Intent intent = new Intent(getActivity(), ShapesIQ.class);
                startActivityForResult(intent, SUB_CATEGORY);

            }
        });

        return root;
    }

    public void upgrade()  {
        Bundle buyIntentBundle = null;
        try {
            // Billing API version 3, product id "upgrade", type "inapp"; the returned bundle
            // carries the PendingIntent under the "BUY_INTENT" key.
            buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    "upgrade", "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Launched through the activity, so the framework delivers the result to the
            // activity's onActivityResult with request code PURCHASE; the three zeros leave the
            // intent flags and extra flags unchanged.
            getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                    PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE) {
            // A missing RESPONSE_CODE reads as 9, so only an explicit 0 is taken as a successful
            // purchase.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 9);
            if(responseCode==0){
                SharedPreferences pref1 = getActivity().getSharedPreferences("in_app_purchase_info",0);
                SharedPreferences.Editor editor1 = pref1.edit();
                editor1.putInt("info",1);
                // commit() writes synchronously, so the getInt a few lines below already reads
                // back 1.
                editor1.commit();
                // Only queues the server update; the activity is finished right after, without
                // waiting for the reply.
                updatePurchaseValue();
                purchaseInfo = pref1.getInt("info",0);
                getActivity().finish();
            }
        }
    }

    public void updatePurchaseValue(){
        // Falls back to the literal string "null" when no id is stored, and that string is then
        // sent as UserId.
        FB_USER_ID = sharedPreferences.getString("FB_User_Id","null");
        Map<String,String> postParam= new HashMap<String, String>();
        postParam.put("UserId",FB_USER_ID);
        // The request body is the map turned into JSON, {"UserId": id}.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,Update_Purchase_URL,new JSONObject(postParam),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response",response.toString());
                System.out.println("response of json"+response.toString());
                try {
                    if(response.getInt("code")==200){

                    }else if(response.getInt("code")==5){

                    } else {

                    }
                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error Login","is Login:"+error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8");
                // User agent string is taken from the JVM's http.agent system property.
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        // 20000 ms timeout with zero retries, so the backoff multiplier of 1.0 never applies and a
        // slow server leads straight to onErrorResponse after one attempt.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        queue.add(jsonRequest);

    }


    /**
     * Non-cancelable dialog showing a continuously rotating image.
     */
    public class TransparentProgressDialog extends Dialog {

        private ImageView iv;

        /**
         * The dialog window is built on the fragment's activity, while the layout and ImageView
         * use the context argument; onCreateView passes that same activity, so both match there.
         */
        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            super(getActivity(), R.style.TransparentProgressDialog);
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            // Centres the dialog window horizontally.
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            // Not cancelable, so the back key does not close it; only dismiss() does.
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, lp);
            addContentView(layout, lp);
        }

        @Override
        public void show() {
            // A fresh animation is built on every show, after the dialog is on screen.
            super.show();
            // One full turn about the image's own centre (pivot 0.5, 0.5 relative to itself); with
            // the linear interpolator the speed is even, 360° over 3000 ms being 120° per second,
            // repeated without end.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }
    }
}
