/*
 * Fetches a list of promoted apps from a server with a Volley POST, picks the first one whose
 * package is not on the device, and shows it in a custom AlertDialog with an image or streamed
 * video, a logo and texts. checkForNewApps lets only the first call on an instance start a fetch.
 * The response listener turns each JSON item into a NewAppDataClass record and passes the list to
 * processAppsList, which opens at most one dialog. Tapping the install button posts the app's id
 * to a second endpoint to count the install, then opens the store listing. The context must be an
 * Activity, because the layout is inflated through a cast to Activity, and failures in fetching,
 * parsing and showing are swallowed without any message.
 */
package com.velsavia.mylibraries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallOurNewAppDialog {
    Context context;
    /**
     * Assigned only when a dialog is actually shown; the cancel button dismisses through this
     * reference.
     */
    AlertDialog newAppDialog;
    private String GetNewAppsUrl = "https://apps-server.example/contest/get_new_apps.php";
    private String AddAppInstallCount = "https://apps-server.example/contest/add_new_app_install_count.php";
    /**
     * Per-instance flag held only in memory, so a new instance or a new process checks again.
     */
    boolean isAlreadyCheckedForNewApps = false;

    public InstallOurNewAppDialog(Context context) {
        this.context = context;
    }

    public void checkForNewApps() {
        // check if already checked for apps
        if (!isAlreadyCheckedForNewApps) {
            getAppsFromServer();
        }
        // The flag is set after the call whatever happened, so a second call on the same instance
        // does nothing even if the first fetch failed or found nothing.
        isAlreadyCheckedForNewApps = true;
    }

    public void getAppsFromServer() {
        // A fresh request queue is created for every fetch and passed through
        // Utils.stopWhenFinished; the body sent is the JSON object {"platform":"android"}.
        RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(context));
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, GetNewAppsUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonData) {
                try {
                    // Only a body "code" of 200 is acted on; a missing "code" or "result" throws a
                    // JSONException, which the catch below swallows, so no dialog appears.
                    if (jsonData.getInt("code") == 200) {
                        JSONArray resultArr = jsonData.getJSONArray("result");
                        if (resultArr.length() > 0) {
                            ArrayList<NewAppDataClass> apps = new ArrayList<>();
                            for (int i = 0; i < resultArr.length(); i++) {
                                JSONObject obj = resultArr.getJSONObject(i);
                                NewAppDataClass appClass = new NewAppDataClass();
                                // The id is read with getInt, so one item without a numeric id
                                // aborts the whole list; every other field falls back to an empty
                                // string through optString.
                                appClass.id = obj.getInt("id");
                                appClass.appTitle = obj.optString("app_title", "");
                                appClass.appLogo = obj.optString("app_logo", "");
                                appClass.appDescription = obj.optString("app_description", "");
                                appClass.appMedia = obj.optString("app_media", "");
                                appClass.appMediaType = obj.optString("app_media_type", "");
                                appClass.appInstallButton = obj.optString("app_install_button", "");
                                appClass.appAndroidUrl = obj.optString("app_url", "");
                                appClass.appAndroidPackageName = obj.optString("app_package_bundle_id", "");
                                appClass.mainTitle = obj.optString("main_title", "");
                                apps.add(appClass);
                            }
                            // Volley delivers responses on the main thread, which is why the
                            // dialog can be built directly from here.
                            processAppsList(apps);
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        // 20-second timeout with zero retries, so the server gets exactly one attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    private void processAppsList(ArrayList<NewAppDataClass> appsArray) {
        // Entries are checked in server order and the loop breaks after the first one that is not
        // installed. If the list is [installed A, missing B, missing C], only B is offered, and if
        // every app is installed nothing is shown.
        for (NewAppDataClass appObj : appsArray) {
            // check if already installed, then not show dialog
            boolean isAppInstalled = isAppInstalled(appObj.appAndroidPackageName, this.context);
            // if not
            if (!isAppInstalled) {
                showDialogForAppInstallation(appObj);
                break;
            }
        }
    }

    private void showDialogForAppInstallation(final NewAppDataClass newApp) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // A context that is not an Activity makes this cast throw a ClassCastException, which
            // the outer catch swallows, so no dialog is shown.
            View confirmDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_install_our_new_app, null);
            TextView mainTitle = confirmDialog.findViewById(R.id.main_title);
            TextView title = confirmDialog.findViewById(R.id.title);
            ImageView logo = confirmDialog.findViewById(R.id.iv_app_logo);
            TextView body = confirmDialog.findViewById(R.id.body);
            VideoView videoView = confirmDialog.findViewById(R.id.videoView);
            ImageView imageView = confirmDialog.findViewById(R.id.iv_promo_image);
            Button okBtn = confirmDialog.findViewById(R.id.okBtn);
            Button cancelBtn = confirmDialog.findViewById(R.id.cancelBtn);
            ProgressBar progressBar = confirmDialog.findViewById(R.id.progress);
            // Only the exact, case-sensitive value "video" plays media as a video; any other
            // value, including an empty one, is loaded as an image.
            if (newApp.appMediaType.equals("video")) {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Uri videoUrl = Uri.parse(newApp.appMedia);
                // Puts the video surface above the dialog's window; without it, the video can be
                // hidden behind the dialog.
                videoView.setZOrderOnTop(true);
                // The spinner shown above stays visible until the player has prepared the stream.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                videoView.setVideoURI(videoUrl);
                videoView.start();
            } else {
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                try {
                    Uri image = Uri.parse(newApp.appMedia);
                    // Image load failures inside this try are ignored, leaving the promo image
                    // empty.
                    Picasso.with(context).load(image).into(imageView);
                } catch (Exception e) {
                }
            }
            // set data
            mainTitle.setText(newApp.mainTitle);
            title.setText(newApp.appTitle);
            body.setText(newApp.appDescription);
            okBtn.setText(newApp.appInstallButton);
            try {
                Uri image = Uri.parse(newApp.appLogo);
                Picasso.with(context).load(image).into(logo);
            } catch (Exception e) {
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                // Click listener when clicked
                @Override
                public void onClick(View v) {
                    // The install count is posted before the store opens and does not depend on
                    // whether the store opens; the tap does not dismiss the dialog.
                    addInstallCountOnServer(newApp.id);
                    try {
                        // The market scheme opens the store app first; if no app handles it,
                        // ActivityNotFoundException falls through to the web listing for the same
                        // package.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + newApp.appAndroidPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + newApp.appAndroidPackageName)));
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newAppDialog.dismiss();
                }
            });
            alertDialogBuilder.setView(confirmDialog);
            // create() builds the dialog from the inflated view, and the field is needed so the
            // cancel listener can dismiss it.
            newAppDialog = alertDialogBuilder.create();
            // Show the AlertDialog
            newAppDialog.show();

        } catch (Exception r) {
        }
    }

    private boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0 only tests whether the package exists; a NameNotFoundException means it is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //class for App
    public class NewAppDataClass {
        /**
         * Inner class holding one app entry. All strings start out empty rather than null, and
         * every entry the parser adds has its id set from the required "id" key.
         */
        public int id = 0;
        public String appTitle = "";
        public String appLogo = "";
        public String appDescription = "";
        public String appMedia = "";
        public String appMediaType = ""; // image or video
        public String appInstallButton = "";
        public String appAndroidUrl = "";
        public String appAndroidPackageName = "";
        public String mainTitle = "";
    }

    /**
     * Posts {"app_id":"<id>"} with the id sent as a string (id 42 becomes "42"), using a fresh
     * queue and the same single-attempt, 20-second policy; the outcome is only logged.
     */
    public void addInstallCountOnServer(int appId) {
        RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(context));
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", String.valueOf(appId));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AddAppInstallCount,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonData) {
                Log.e("install_added", "yes added");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("install_error", "not added");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", System.getProperty("http.agent"));
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}
