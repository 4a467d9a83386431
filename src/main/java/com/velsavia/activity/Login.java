/*
 * Signs a user in by email and password, then syncs the local purchase flag with the server's.
 * After fields are checked, a JSON POST goes through Volley to the login endpoint. A code 200
 * reply stores the user's name, a logged-in flag and the email in default preferences, then opens
 * ActivityHomeSub. If the device's flag is 0, it takes the server's purchase value. If the device
 * is 1 and the server says 0, it posts the user id to the purchase endpoint. An inner dialog class
 * shows a spinning image.
 */
package com.velsavia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    EditText et_enter_email, et_enter_password;
    RequestQueue queue;
    String email, password, FB_USER_ID;
    /**
     * Default preferences, shared with the login response handler and read back by
     * updatePurchaseValue.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private MyCustomProgressDialog pDialog;
    String LogIn_URL_APP = Utils.BaseURL + "/iq_contest/login_app.php";
    String Update_Purchase_URL= Utils.BaseURL + "/iq_contest/purchase_info_save.php";

    /**
     * Filled from the login "result" array; only element 0 is used.
     */
    public ArrayList<String> name = new ArrayList<>();
    public ArrayList<String> purchase_info= new ArrayList<>();
    /**
     * Local purchase flag as read in onCreate, compared against the server's value after login.
     */
    int purchaseInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_with_email);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        pDialog=new MyCustomProgressDialog(this);

        SharedPreferences refresh = getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE);
        purchaseInfo = refresh.getInt("info", 0);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // One request queue per activity, used by both network calls.
        queue = Volley.newRequestQueue(this);

        et_enter_email = (EditText) findViewById(R.id.et_signin_enter_email);
        et_enter_password = (EditText) findViewById(R.id.et_signin_enter_password);
    }

    @Override
    public void onBackPressed() {
        // Back goes to SliderActivity and closes this screen instead of returning to the previous
        // one.
        Intent intent = new Intent(Login.this, SliderActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The empty-field check runs first so that is_Ok, which reads the email and password fields,
     * sees the values just typed.
     */
    public void signinWithEmailLoginClick(View view) {
        // Validating all fields if are empty or not

        email = et_enter_email.getText().toString();
        password = et_enter_password.getText().toString();
        if (!email.isEmpty() && !password.isEmpty()) {
            if (is_Ok()) {
                LoginFromApp(email, password);
            }
        } else {
            displayToast("All Fields Required");
        }
    }

    /**
     * Clears the lists from any earlier attempt, so index 0 always comes from this reply.
     */
    public void LoginFromApp(final String email, String Password) {
        pDialog.show();
        name.clear();
        purchase_info.clear();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("pass", Password);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, LogIn_URL_APP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();

                System.out.println("Response from server " + response);
                try {
                        // Only codes 200 and 1 get handling; any other code just closes the
                        // progress dialog.
                        if (response.getInt("code") == 200) {
                            JSONArray school = response.getJSONArray("result");
                            if (school.length() > 0) {
                                for (int i = 0; i < school.length(); i++) {
                                    JSONObject c = school.getJSONObject(i);
                                    String Name = c.getString("Name");
                                    String MobileNumber = c.getString("purchase");
                                    name.add(Name);
                                    purchase_info.add(MobileNumber);

                                }
                            }

                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Login.this);
                            SharedPreferences.Editor edit = pref.edit();
                            // If the result array is empty, name.get(0) throws, and the outer
                            // catch ends the handler with nothing stored and no navigation.
                            edit.putString(getResources().getString(R.string.pref_user_Name), name.get(0));
                            edit.putBoolean(getResources().getString(R.string.pref_logged_in), true);
                            edit.putString("FB_User_Id", email);
                            // This commit comes before updatePurchaseValue, which reads
                            // "FB_User_Id" back from default preferences, so it must stay above
                            // that call.
                            edit.commit();
                            if(purchaseInfo==0){
                            SharedPreferences refresh = getSharedPreferences("in_app_purchase_info", 0);
                            SharedPreferences.Editor editor = refresh.edit();
                            // A device that is still locked takes the server's value. For example,
                            // a server "1" unlocks it, and a non-numeric value throws into the
                            // catch.
                            editor.putInt("info", Integer.parseInt(purchase_info.get(0)));
                            editor.commit();}
                            else if(purchaseInfo==1){
                               int value= Integer.parseInt(purchase_info.get(0));
                                // The device is unlocked but the server says 0, so the server
                                // record is updated.
                                if(value==0){
                                    updatePurchaseValue();
                                }
                            }

                            System.out.println("Response from server "+purchase_info.get(0));


                            edit.putInt("skip", 0);
                            edit.putInt("registration", 1);
                            // A second commit saves these two flags; the earlier values were
                            // already written.
                            edit.commit();
                            Intent i = new Intent(Login.this, ActivityHomeSub.class);
                            startActivity(i);
                            finish();

                        } else if (response.getInt("code") == 1) {

                            Toast.makeText(Login.this, "Mail ID or Password Wrong", Toast.LENGTH_LONG).show();
                        }


                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("error Login", "is Login:" + error.getMessage());
            }
        }) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", System.getProperty("http.agent"));
                return params;
            }
        };
        // Adding request to request queue

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);


    }

    /**
     * Posts the stored email as UserId to the purchase endpoint. The reply's code is parsed, but
     * every branch is empty, so the result changes nothing.
     */
    public void updatePurchaseValue()
    {
        // If the key was never written, the literal string "null" is sent.
        FB_USER_ID = sharedPreferences.getString("FB_User_Id", "null");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", FB_USER_ID);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,Update_Purchase_URL,new JSONObject(params),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", response.toString());
                System.out.println("response of json" + response.toString());
                try {
                    if (response.getInt("code") == 200) {

                    } else if (response.getInt("code") == 5) {

                    } else {
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error Login", "is Login:" + error.getMessage());
            }
        }) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", System.getProperty("http.agent"));
                return params;
            }
        };
        // Adding request to request queue

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Checks the email format before length. For example, a valid address with the password
     * "12345" fails because 5 < 6.
     */
    public boolean is_Ok() {
        if (!isValidEmail(email)) {
            displayToast("Sorry! Email is not valid.");
            return false;
        } else if (password.length() < 6) {
            displayToast("Password should contain minimum 6 character.");
            return false;
        } else {
            return true;
        }
    }

    // Displaying Toast Message
    public void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    // Valiadting Email address if Written or Not.
    public static final boolean isValidEmail(CharSequence target) {
        // Empty or null input returns false before the pattern runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Non-cancelable dialog, centred horizontally, showing one image laid out full width.
     */
    public class TransparentProgressDialog extends Dialog {

        private ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            super(context, R.style.TransparentProgressDialog);
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, lParams);
            addContentView(layout, lParams);
        }

        @Override
        public void show() {
            super.show();


            // Turns the image once around its own centre every 3000 ms at a linear rate, repeating
            // without end; a new animation is built on each show.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);

        }
    }
}
