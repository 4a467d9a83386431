/*
 * Lists blocked users, each row with a profile picture, a name and a location, using two
 * alternating background shades and an unblock button. Pressing unblock runs an unblockUser task.
 * The task POSTs the viewer's id and the blocked user's id to the unblock endpoint, reads the
 * reply's first character to decide success, and on success drops the row from the shared list and
 * refreshes the view.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.velsavia.R;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BlockedPeopleListAdapter extends ArrayAdapter<BlockedPeopleListDataClass> {

    Context context;
    int layoutFile;
    /**
     * This is the same list handed to super, so removing an entry here and calling
     * notifyDataSetChanged updates the ListView.
     */
    public ArrayList<BlockedPeopleListDataClass> data = new ArrayList<BlockedPeopleListDataClass>();
    ProgressDialog dialog;
    String UnBlockUser_URL = Utils.BaseURL+"/iq_test_preparation/unblock_user.php";
    /**
     * doInBackground of an unblockUser task writes this flag, and onPostExecute of that task reads
     * it to pick which toast to show.
     */
    boolean Error = false;
    String FBUserIdMe = "";

    public BlockedPeopleListAdapter(Context context, int layoutFile, ArrayList<BlockedPeopleListDataClass> data, String FBUserIdMe) {

        super(context, layoutFile, data);
        this.context = context;
        this.layoutFile = layoutFile;
        this.data = data;
        this.FBUserIdMe = FBUserIdMe;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {


        if (row == null) {
            // Inflating this way requires the context to be an Activity.
            row = ((Activity) context).getLayoutInflater().inflate(layoutFile, parent, false);
        }

        // Odd positions get the darker shade, so row 0 is light, row 1 is darker, row 2 is light,
        // and so on.
        if (position % 2 == 1) {
            row.setBackgroundColor(Color.parseColor("#E8E8E8"));
        } else {
            row.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }

        ProfilePictureView profilePictureView = (ProfilePictureView)row.findViewById(R.id.profilePic);
        profilePictureView.setProfileId(data.get(position).FBUserId);

        TextView name = (TextView)row.findViewById(R.id.name);
        name.setText(data.get(position).name);

        TextView location = (TextView)row.findViewById(R.id.location);
        location.setText(data.get(position).location);

        Button unblockButton = (Button)row.findViewById(R.id.unblockButton);

        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The task captures the position the row was bound at, not the row's position when
               // the task finishes.
               new unblockUser(position).execute();
            }
        });

        return row;

    }

    public class unblockUser extends AsyncTask<Void, Void, Void> {

        int pos;

        public unblockUser(int pos){
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is an adapter field, so the dismiss in onPostExecute targets whichever
            // dialog was shown most recently.
            dialog = ProgressDialog.show(context, "", "Please wait...", true);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            ServiceHandler serviceHandler = new ServiceHandler();

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("FBUserId", FBUserIdMe));
            params.add(new BasicNameValuePair("blockedFBUserId", data.get(pos).FBUserId));

            String json = serviceHandler.makeServiceCall(UnBlockUser_URL, ServiceHandler.POST, params);

            Log.e("json", String.valueOf(json));

            // A reply counts as an error when it is null, empty, or starts with 'p' or 'P'; any
            // other reply counts as success.
            if(json != null && (json.length() == 0 || json.charAt(0) == 'p' || json.charAt(0) == 'P')){
                Error = true;
            }else if(json == null){
                Error = true;
            }else{
                Error = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            dialog.dismiss();

            if(Error == true){
                Toast.makeText(context, "Problem occured. Make sure that your internet connection is working properly and try again later.", Toast.LENGTH_SHORT).show();
            }else{
                // The name is read before remove, because removing pos shifts every later row up
                // by one.
                Toast.makeText(context, data.get(pos).name+" is unblocked successfully", Toast.LENGTH_SHORT).show();
                data.remove(pos);
                notifyDataSetChanged();
            }
        }
    }
}
