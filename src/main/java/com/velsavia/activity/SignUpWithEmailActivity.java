/*
 * Collects a name, email and password, checks them locally, and posts them as JSON through Volley
 * to a registration endpoint. On a response code of 200 it saves the user's name, email and
 * logged-in flags in the default SharedPreferences and opens the home screen. On code 1 it reports
 * that the email is already taken. A second path makes a numeric code, posts it with the email to
 * a mail endpoint, and on 200 shows a dialog that calls the same registration method only when the
 * typed code matches. Both paths share one request queue, one progress dialog and the User object,
 * which the submit handler fills and the registration request reads.
 */
package com.velsavia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.db.classes.User;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The submit click writes user, and the registration request and its success listener read it, so
 * registration always sends the values from the most recent submit.
 */
public class SignUpWithEmailActivity extends Activity {

    /**
     * Bound in onCreate; their text is read only when a handler runs, not when the field is
     * edited.
     */
    EditText et_enter_email, et_enter_password, et_enter_name;
    /**
     * Overwritten from the three fields on every submit click; SignUpFromApp sends whatever it
     * holds at call time.
     */
    User user = new User();
    /**
     * Shown before each request and dismissed in both the success and error listeners of that
     * request.
     */
    private MyCustomProgressDialog pDialog;
    /**
     * Static, so every new instance replaces the shared reference in onCreate.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * Created once per activity in onCreate; both network methods add their requests to it.
     */
    RequestQueue queue;
    boolean ERROR;
    /**
     * Sent as the logintype field of the registration body.
     */
    String login_type = "app";                  //Parameter for login
    /**
     * Built when the activity object is constructed, so a later change to Utils.BaseURL does not
     * reach this instance.
     */
    String SignUp_URL_APP = Utils.BaseURL + "/" + "iq_contest/signup_app.php";
    String SendVerificationCode_URL="http://www.mail-service.example/include_as/send_verification_code.php";
    /**
     * Assigned by sendVerificationCodeToEmail and compared with the dialog input; it stays null
     * until that method runs.
     */
    String verificationCode;


    /**
     * Sets up the progress dialog, preferences, queue and views that the click handlers use, so it
     * must finish before any of them run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_with_email);

        /**
         * For force hidden of keyboard.
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        /**
         * For Progress Dialog
         */
        pDialog = new MyCustomProgressDialog(this);

        /**
         * Initialize SharedPreferences
         */
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        queue = Volley.newRequestQueue(this);
        et_enter_name = (EditText) findViewById(R.id.et_enter_name);

        et_enter_email = (EditText) findViewById(R.id.et_enter_email);
        // Adding "" turns a null result from getEmailFromDevice into text, so setText never
        // receives null.
        et_enter_email.setText(getEmailFromDevice() + "");

        et_enter_password = (EditText) findViewById(R.id.et_enter_password);
    }


    /**
     * Public with a View parameter so it can act as a click handler. It copies the fields into
     * user, then applies the empty check and is_Ok, and registers directly without the
     * verification-code step.
     */
    public void signUpWithEmailSubmitClick(View v) {
        user.name = et_enter_name.getText().toString();
        user.emailId = et_enter_email.getText().toString();
        user.password = et_enter_password.getText().toString();

        /**
         * For Null Check Box Condition.
         */
        if (user.name.isEmpty()
                || user.emailId.isEmpty()
                || user.password.isEmpty()) {
            // Fires for any empty field, and the length checks in is_Ok are skipped. isEmpty does
            // not trim, so a name of three spaces passes this check and also the length check.
            displayToast("All Fields Required");

        } else {
            /**
             *  Condition Check for All Email Validation.
             */
            if (is_Ok()) {
                // Registration starts only when every check passes; each failed check shows its
                // own toast.
                SignUpFromApp();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Starts SignUpActivity fresh and finishes this screen rather than popping the back stack.
        startActivity(new Intent(this,SignUpActivity.class));
        finish();

    }

    /**
     * Generates a code, posts it with the trimmed email, and on a 200 reply opens a non-cancelable
     * dialog that compares the typed code before registering.
     */
    public void sendVerificationCodeToEmail(){
        Random random=new SecureRandom();
        // nextInt(10000) gives 0 to 9999, and adding 10001 gives a range of 10001 to 20000. So 0
        // becomes "10001" and 9999 becomes "20000", which means the code always has five digits.
        verificationCode=String.valueOf(random.nextInt(10000)+10001);

        pDialog.show();
        Log.e("response", "come_");



        /**
         * Create a hash map with post variable and send Volley Post Request.
         */
        Map<String, String> params = new HashMap<>();
        // The email is trimmed here, but SignUpFromApp later sends user.emailId untrimmed.
        params.put("user_email", et_enter_email.getText().toString().trim() );
        params.put("verification_code",verificationCode);

        /**
         *  Send the verification code to the user's email
         */
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, SendVerificationCode_URL, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        Log.e("response", "come_" + response.toString());
                        // Shows the raw response text in a long toast before the code is checked.
                        Toast.makeText(getApplicationContext(),"respn:"+response.toString(),Toast.LENGTH_LONG).show();
                        try {
                            // Only 200 opens the code dialog; any other code leaves nothing on
                            // screen after the progress dialog closes. A missing or non-integer
                            // "code" throws into the catch below.
                            if (response.getInt("code") == 200) {

                                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(SignUpWithEmailActivity.this);
                                // Inflated with no parent; the layout must contain an EditText
                                // with id code, or codeInput is null and the Submit click throws.
                                View mView = layoutInflaterAndroid.inflate(R.layout.dialog_pop, null);
                                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(SignUpWithEmailActivity.this);
                                alertDialogBuilderUserInput.setView(mView);

                                final EditText codeInput = (EditText) mView.findViewById(R.id.code);

                                // Not cancelable, so the dialog closes only through its buttons.
                                alertDialogBuilderUserInput
                                        .setCancelable(false)
                                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogBox, int id) {
                                                // Exact string match against the generated code, so
                                                // surrounding spaces or a different number fail.
                                                if(codeInput.getText().toString().equals(verificationCode)){
                                                    // Registers with the user fields captured at the
                                                    // last submit click, not with anything typed in this
                                                    // dialog.
                                                    SignUpFromApp();
                                                    dialogBox.cancel();
                                                }else{
                                                    Toast.makeText(SignUpWithEmailActivity.this,"Please enter correct verification code",Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        })
                                        .setNegativeButton("Cancle",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogBox, int id) {
                                                        dialogBox.dismiss();
                                                    }
                                                });

                                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                                alertDialogAndroid.show();

                            }
                        } catch (Exception e) {

                            // Reached when reading "code" or building the dialog throws.
                            Toast.makeText(SignUpWithEmailActivity.this,"Problem Occurred",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the user sees the progress dialog close with no
                // message.
                pDialog.dismiss();
                Log.e("response", "come_error");
                Log.e("error Login", "is Login:" + error.getMessage());
            }
        }) {
            // Sends a JSON content type and the platform's http.agent system property as the user
            // agent; SignUpFromApp uses the same headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };

        /**
         * Add the request to the RequestQueue.
         */
        int socketTimeout = 20000;// 20 seconds
        // A 20-second timeout with zero retries, so a timeout goes straight to the error listener
        // once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);

    }

    /**
     * Posts the user fields as JSON. Code 200 stores the session in preferences and opens the home
     * screen, code 1 reports a duplicate email, and any other code only closes the progress
     * dialog.
     */
    public void SignUpFromApp() {

        pDialog.show();
        /**
         * Create a hash map with post variable and send Volley Post Request.
         */
        Map<String, String> params = new HashMap<>();
        // These values are read from user when the method runs, so they reflect the last submit
        // click.
        params.put("name", user.name);
        params.put("email", user.emailId);
        params.put("pass", user.password);
        params.put("logintype", login_type);


        /**
         * Send data to the server to register a new user
         */
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, SignUp_URL_APP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dismiss sits in its own try, so a failure there does not stop the
                        // response checks below.
                        try {
                            System.out.println("Response from server " + response);
                            pDialog.dismiss();
                        } catch (Exception e) {

                        }
                        try {
                            if (response.getInt("code") == 200) {

                                // This local editor shadows the static field of the same name.
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SignUpWithEmailActivity.this);
                                SharedPreferences.Editor editor = settings.edit();
                                // The keys come from string resources; SplashScreen reads
                                // pref_logged_in on its next launch to go straight to the home
                                // screen.
                                editor.putString(getResources().getString(R.string.pref_user_Name), user.name);
                                editor.putString(getResources().getString(R.string.pref_user_Email), user.emailId);
                                editor.putBoolean(getResources().getString(R.string.pref_logged_in), true);
                                // commit writes synchronously, and each later commit writes again.
                                // All values are stored before the home activity starts.
                                editor.commit();


                                System.out.println("User id " + user.emailId);

                                // The email is also stored under this fixed key.
                                editor.putString("FB_User_Id", user.emailId);
                                editor.commit();

                                editor.putInt("registration", 1);
                                editor.commit();

                                /**
                                 * Remove Skip
                                 */
                                editor.putInt("skip", 0);
                                editor.commit();


                                Intent i = new Intent(SignUpWithEmailActivity.this, ActivityHomeSub.class);
                                startActivity(i);
                                // Finishing keeps this screen off the back stack behind the home
                                // screen.
                                finish();

                            } else if (response.getInt("code") == 1) {
                                // Only the toast is shown; the form keeps its contents for another
                                // attempt.
                                Toast.makeText(SignUpWithEmailActivity.this, "Mail ID Already Exist Please try other one", Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            // Reached when "code" is missing or not an integer, or when a
                            // preference write or the navigation throws.
                            Toast.makeText(SignUpWithEmailActivity.this,"Problem Occurred",Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("error Login", "is Login:" + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };

        /**
         * Add the request to the RequestQueue.
         */
        int socketTimeout = 20000;// 20 seconds
        // Same policy as the verification request: a 20-second timeout and no retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonRequest);

    }

    /**
     * Apply Spannable Image In Hint.
     *
     * @param editText
     * @param con
     * @param picture
     * @param message
     */
    public void imageSpan(EditText editText, Context con, int picture, String message) {

        // The drawable replaces only the first character of message (span 0 to 1), so message
        // needs at least one character or setSpan throws.
        ImageSpan is = new ImageSpan(con, picture);           //Apply Image

        SpannableString sb = new SpannableString(message);    //apply Text
        sb.setSpan(is, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        editText.setHint(sb);                                 //Set the Span to hintText
    }


    /**********************************************************************************************
     * Condition check of Email Validation.
     */
    public boolean is_Ok() {

        /**
         * For Name Check Box Condition.
         */
        if (user.name.length() < 3) {
            // Checks run in order and the first failure returns. For example, name "Al" with a bad
            // email shows only the name message.
            displayToast("Name should contain minimum 3 characters.");
            return false;

        } else if (!isValidEmail(user.emailId)) {
            displayToast("Sorry! Email is not valid.");
            return false;

        } else if (user.password.length() < 6) {
            // The length counts every character, including spaces.
            displayToast("Password should contain minimum 6 character.");
            return false;

        } else {
            return true;
        }
    }

    /**********************************************************************************************
     * This "displayToast" method makes a toast notification for display messages to the user.
     *
     * @param message It receives the message for the toast message.
     */
    public void displayToast(String message) {

        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }//displayToast closed.


    /**********************************************************************************************
     * For check validation of Email.
     */
    public final static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried; otherwise the whole text
        // must match Android's EMAIL_ADDRESS pattern.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * For collect Login Email from device.
     */
    private String getEmailFromDevice() {
        return "";
    }

    /**
     * Class For Set Custom Animation
     */
    public class TransparentProgressDialog extends Dialog {

        /**
         * Holds the image that show() rotates; it is created in the constructor, so it is never
         * null when show runs.
         */
        private ImageView iv;

        public TransparentProgressDialog(Context context, int resourceIdOfImage) {
            // The look comes from the TransparentProgressDialog style resource; the window is
            // centered horizontally.
            super(context, R.style.TransparentProgressDialog);
            WindowManager.LayoutParams wlmp = getWindow().getAttributes();
            wlmp.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(wlmp);
            setTitle(null);
            // Not cancelable and with no cancel listener, so only a call to dismiss closes it.
            setCancelable(false);
            setOnCancelListener(null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // FILL_PARENT is the older name for MATCH_PARENT; the image spans the width and wraps
            // its height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iv = new ImageView(context);
            iv.setImageResource(resourceIdOfImage);
            layout.addView(iv, params);
            addContentView(layout, params);
        }

        @Override
        public void show() {
            // The base show runs first, so the image is on screen before its animation is
            // attached.
            super.show();
            // Pivots at half the view's width and height, turning from 0 to 360 degrees every 3000
            // ms. The linear interpolator keeps the speed even, and INFINITE repeats it until the
            // dialog is dismissed.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            iv.setAnimation(anim);
            iv.startAnimation(anim);
        }

    }
}
