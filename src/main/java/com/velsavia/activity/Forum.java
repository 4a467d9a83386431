/*
 * Loads all comments with one POST, downloads each distinct profile picture once, and appends the
 * comments to the static data list that ForumListAdapter draws. sendComment only appends a new row
 * with status 's' and leaves the sending to the adapter. The loading flag is set for as long as
 * loadComments runs and blocks new comments until the list is complete. Because data is static,
 * onCreate clears it first; otherwise it would keep rows from an earlier visit.
 */
package com.velsavia.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavia.R;
import com.velsavia.adapter.ForumListAdapter;
import com.velsavia.adapter.ForumListDataClass;
import com.velsavia.fbfunctions.User;
import com.velsavia.utils.MyCustomErrorLayout;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The discussion forum: lists everybody's comments and posts new ones, as the logged-in user or
 * as a guest (the guest id the server gave is kept in prefs "guest"/"guestId"). The rows and the
 * posting itself are done by ForumListAdapter, which reads the shared list data.
 */
public class Forum extends AppCompatActivity {

	/**
	 * Static and read by ForumListAdapter; onCreate clears it.
	 */
	public static ArrayList<ForumListDataClass> data = new ArrayList<ForumListDataClass>();
	String LoadComments_URL = Utils.BaseURL + "/iq_test_preparation/forum_get_comments.php";
	ListView forumList;
	EditText commentBox;
	ProgressBar loadingProgress;
	TextView noCommentYet;
	ForumListAdapter adapter;
	MyCustomErrorLayout myCustomErrorLayout;
	// The adapter's uploads keep row positions, so nothing is posted while the list is loading.
	boolean loading = false;
	SharedPreferences sharedPreferences;
	Bitmap defaultPic;
	SimpleDateFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Comment times come from the server as in the result comments.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Server times are parsed in a fixed UTC-5 offset, whatever the device's time zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
		defaultPic = BitmapFactory.decodeResource(getResources(), R.drawable.empty_profile_pic);

		forumList = (ListView) findViewById(R.id.forumList);
		commentBox = (EditText) findViewById(R.id.commentBox);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		noCommentYet = (TextView) findViewById(R.id.noCommentYet);

		myCustomErrorLayout = new MyCustomErrorLayout(this, (RelativeLayout) findViewById(R.id.parentLayout),
				"Problem Occurred\nTap to retry", R.drawable.error_in_comment, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myCustomErrorLayout.dismiss();
						new loadComments().execute();
					}
				});

		data.clear();
		adapter = new ForumListAdapter(this, R.layout.forum_list_item);
		forumList.setAdapter(adapter);
		new loadComments().execute();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Adds the typed comment with status 's'; the adapter sends it when it shows the row.
	 */
	public void sendComment(View v) {
		if (loading) {
			Toast.makeText(this, "Please wait, loading comments", Toast.LENGTH_SHORT).show();
			return;
		}
		String text = commentBox.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "Please write a comment first", Toast.LENGTH_SHORT).show();
			return;
		}
		// Logged in requires both the preference flag and a stored id other than the literal
		// "null"; otherwise the comment is posted as a guest.
		boolean loggedIn = sharedPreferences.getBoolean(getResources().getString(R.string.pref_logged_in), false)
				&& !sharedPreferences.getString("FB_User_Id", "null").equals("null");
		User user = null;
		int guestId = 0;
		char isGuest = 'y';
		if (loggedIn) {
			user = new User(sharedPreferences.getString(getResources().getString(R.string.pref_user_Email), ""),
					sharedPreferences.getString("FB_User_Id", "null"),
					sharedPreferences.getString(getResources().getString(R.string.pref_user_Name), ""), "", "");
			isGuest = 'n';
		} else {
			// The guest id is 0 while no id has been stored yet.
			guestId = getSharedPreferences("guest", MODE_PRIVATE).getInt("guestId", 0);
		}
		// The comment id is 0 and the time is now; status 's' marks the row for the adapter to
		// send.
		data.add(new ForumListDataClass(0, guestId, user, text, new Date(), isGuest, 's', defaultPic, ""));
		commentBox.setText("");
		noCommentYet.setVisibility(View.INVISIBLE);
		adapter.notifyDataSetChanged();
		// Scrolls to the new last row.
		forumList.setSelection(data.size() - 1);
	}

	public class loadComments extends AsyncTask<Void, Void, Void> {

		boolean ERROR = false;
		ArrayList<ForumListDataClass> loaded = new ArrayList<ForumListDataClass>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			loadingProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			String json = new ServiceHandler().makeServiceCall(LoadComments_URL, ServiceHandler.POST, new ArrayList<NameValuePair>());
			Log.e("forum json", String.valueOf(json));
			// A null or empty reply, or one starting with 'p', is treated as an error without
			// parsing.
			if (json == null || json.length() == 0 || json.charAt(0) == 'p') {
				ERROR = true;
				return null;
			}
			try {
				HashMap<String, Bitmap> pictures = new HashMap<String, Bitmap>();
				JSONArray json_array = new JSONArray(json);
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject json_obj = json_array.getJSONObject(i);
					char isGuest = json_obj.getString("IsGuest").charAt(0);
					User user = null;
					if (isGuest == 'n')
						user = new User(json_obj.getString("EmailId"), json_obj.getString("FBUserId"), json_obj.getString("Name"), "", "");
					String imageURL = json_obj.getString("ImageURL");
					// pictures caches by URL within one load, so a user with many comments costs
					// one download. A failed download caches defaultPic, so it is not retried for
					// the next comment.
					if (imageURL.length() > 0 && !pictures.containsKey(imageURL)) {
						Bitmap picture = null;
						try {
							picture = BitmapFactory.decodeStream(new URL(imageURL).openStream());
						} catch (Exception e) {
						}
						pictures.put(imageURL, picture != null ? picture : defaultPic);
					}
					// A missing field or a time in another pattern fails the whole load, and
					// loaded is then discarded.
					loaded.add(new ForumListDataClass(json_obj.getInt("CommentId"), json_obj.getInt("GuestId"), user,
							json_obj.getString("CommentDescription"), format.parse(json_obj.getString("CommentTime")),
							isGuest, 'd', imageURL.length() > 0 ? pictures.get(imageURL) : defaultPic, imageURL));
				}
			} catch (Exception e) {
				ERROR = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loading = false;
			loadingProgress.setVisibility(View.INVISIBLE);
			if (ERROR) {
				Toast.makeText(Forum.this, "Error occurred while loading comments", Toast.LENGTH_SHORT).show();
				myCustomErrorLayout.show();
				return;
			}
			// Only a fully parsed load is appended, on the main thread.
			data.addAll(loaded);
			noCommentYet.setVisibility(data.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			adapter.notifyDataSetChanged();
			forumList.setSelection(data.size() - 1);
		}
	}
}
