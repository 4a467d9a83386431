/*
 * Renders forum comments from the static list Forum.data and uploads new comments in the
 * background. getView shows the poster's picture and name, or "Guest" plus a guest number, then
 * the comment text and a formatted time. It also acts on each entry's status character: 's' is
 * switched to 'a' and starts an addComment task, 'a' shows the progress bar, 'e' shows a retry
 * button that restarts the task, and 'd' hides both. addComment posts the comment, stores the
 * returned ids on the entry, sets the status to 'd' or 'e', and calls notifyDataSetChanged so that
 * getView redraws the row.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsavia.R;
import com.velsavia.activity.Forum;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForumListAdapter extends ArrayAdapter<ForumListDataClass> {

	Context context;
	int layoutFile;

	/**
	 * The adapter is backed by the static Forum.data, which is the same list that the upload tasks
	 * read and write.
	 */
	public ForumListAdapter(Context context, int layoutFile) {
		super(context, layoutFile, Forum.data);
		this.context = context;
		this.layoutFile = layoutFile;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutFile, parent, false);
		}

		if (position % 2 == 1)
			convertView.setBackgroundColor(Color.parseColor("#E8E8E8"));
		else
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));

		TextView nameTextView = (TextView) convertView
				.findViewById(R.id.name);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.profilePic);
		// Only an isGuest value of 'n' counts as a signed-in user; any other value takes the guest
		// branch. A guestId of 0 leaves the name as plain "Guest", while guestId 42 gives
		// "Guest42".
		if(Forum.data.get(position).isGuest=='n') {
			imageView.setImageBitmap(Forum.data.get(position).img);
			nameTextView.setText(Forum.data.get(position).user.name);
		}
		else {
			nameTextView.setText("Guest");
			imageView.setImageBitmap(Forum.data.get(position).img);
			if(Forum.data.get(position).guestId!=0)
				nameTextView.append(""+Forum.data.get(position).guestId);
		}
		TextView descriptionTextView = (TextView) convertView
				.findViewById(R.id.commentDesc);
		TextView timeTextView = (TextView) convertView
				.findViewById(R.id.commentTime);
		final Button submitCommentError = (Button) convertView
				.findViewById(R.id.submittingCommentError);
		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.submittingCommentProgress);
		descriptionTextView.setText(Forum.data.get(position).commentDescription);
		Date date = Forum.data.get(position).commentTime;
		// A null commentTime shows "just now" and skips all the status handling below. Such a row
		// neither starts an upload nor changes its progress or retry views.
		if (date == null)
			timeTextView.setText("just now");
		else {
			if (date != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				String dayTimeFormat = "";
				if(calendar.get(Calendar.AM_PM)==Calendar.AM)
					dayTimeFormat = "AM";
				else
					dayTimeFormat = "PM";
				// Calendar.HOUR is 0 at 12 o'clock; a 12-hour clock reads 12 there.
				int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
				String zero1 = "";
				// Hour and minute are zero-padded by hand, so hour 9 and minute 5 give "09:05".
				if(hour<10)
					zero1="0";
				String zero2 = "";
				if(calendar.get(Calendar.MINUTE)<10)
					zero2="0";
				// The month is the first three letters of the full US month name, followed by the
				// day and year, unpadded and separated by commas.
				timeTextView.setText(zero1+hour + ":" + zero2+calendar.get(Calendar.MINUTE) + " " + dayTimeFormat + "  " + String.format(Locale.US, "%tB", calendar).substring(0,3) + ", " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR));
				if(Forum.data.get(position).status=='d') {
					progressBar.setVisibility(View.INVISIBLE);
					submitCommentError.setVisibility(View.INVISIBLE);
				}
				else if(Forum.data.get(position).status=='e') {
					progressBar.setVisibility(View.INVISIBLE);
					submitCommentError.setVisibility(View.VISIBLE);
					submitCommentError.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha);
							fadeIn.reset();
							v.startAnimation(fadeIn);
							// Setting 'a' before the task starts means that any redraw during the
							// upload shows progress instead of the retry button.
							Forum.data.get(position).status = 'a';
							new addComment(position, progressBar, submitCommentError).execute();
						}
					});
				}
				else if(Forum.data.get(position).status=='s') {
					// An 's' entry starts its upload the first time it is drawn. Switching it to
					// 'a' before execute stops later redraws from starting a second task for the
					// same comment.
					Forum.data.get(position).status = 'a';
					new addComment(position, progressBar, submitCommentError).execute();
				}
				else if(Forum.data.get(position).status=='a') {
					progressBar.setVisibility(View.VISIBLE);
					submitCommentError.setVisibility(View.INVISIBLE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Every addComment task of this adapter shares this flag: doInBackground sets it on failure,
	 * and onPostExecute reads it and clears it.
	 */
	boolean ERROR = false;
	String ERROR_MSG = "";
	String AddComment_URL = Utils.BaseURL+"/iq_test_preparation/forum_add_comment.php";

	public class addComment extends AsyncTask<Void,Void,Void> {

		int pos;
		ProgressBar progressBar;
		Button submitCommentError;

		public addComment(int pos, ProgressBar progressBar, Button submitCommentError) {
			this.pos = pos;
			this.progressBar = progressBar;
			this.submitCommentError = submitCommentError;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			submitCommentError.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler handler = new ServiceHandler();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// There are three request shapes. A guest without an id (guestId 0) sends newGuestFlag
			// 1, guestFlag 1 and userId 1. A guest with an id sends newGuestFlag 0, guestFlag 1
			// and that id. Anyone else sends both flags as 0 with the user's FBUserId.
			if(Forum.data.get(pos).isGuest=='y') {
				if (Forum.data.get(pos).guestId==0) {
					nameValuePairs.add(new BasicNameValuePair("newGuestFlag", "" + 1));
					nameValuePairs.add(new BasicNameValuePair("guestFlag", "" + 1));
					nameValuePairs.add(new BasicNameValuePair("userId", "" + 1));
				}
				else {
					nameValuePairs.add(new BasicNameValuePair("newGuestFlag", "" + 0));
					nameValuePairs.add(new BasicNameValuePair("guestFlag", "" + 1));
					nameValuePairs.add(new BasicNameValuePair("userId", "" + Forum.data.get(pos).guestId));
				}
			}
			else {
				nameValuePairs.add(new BasicNameValuePair("newGuestFlag", ""+0));
				nameValuePairs.add(new BasicNameValuePair("guestFlag", ""+0));
				nameValuePairs.add(new BasicNameValuePair("userId", Forum.data.get(pos).user.FBUserId));
			}
			nameValuePairs.add(new BasicNameValuePair("commentDescription", Forum.data.get(pos).commentDescription));

			String jsonStr = handler.makeServiceCall(AddComment_URL,
					ServiceHandler.POST, nameValuePairs);

			Log.e("json", "" + jsonStr);
			if (jsonStr != null) {
				// Reply is "commentId:guestId" for guests, "commentId" otherwise; the last character is dropped
				// An empty or unreadable reply is a failure like "Problem..."
				try {
					// A reply beginning with 'p' or 'P' counts as failure. Otherwise a guest reply
					// "15:42x" gives commentId 15 and guestId 42, and a user reply "15x" gives
					// commentId 15.
					if(jsonStr.charAt(0)=='p' || jsonStr.charAt(0)=='P') {
						ERROR = true;
						ERROR_MSG = "Problem occured";
					} else {
						if(Forum.data.get(pos).isGuest=='y') {
							Forum.data.get(pos).commentId = Integer.parseInt(jsonStr.substring(0, jsonStr.indexOf(':')));
							Forum.data.get(pos).guestId = Integer.parseInt(jsonStr.substring(jsonStr.indexOf(':')+1, jsonStr.length()-1));
						}
						else
							Forum.data.get(pos).commentId = Integer.parseInt(jsonStr.substring(0,jsonStr.length()-1));
					}
				} catch (Exception e) {
					ERROR = true;
					ERROR_MSG = "Problem occurred";
				}
			} else {
				ERROR = true;
				ERROR_MSG = "Problem occurred";
				Log.e("Error", "Try again later");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (ERROR) {
				ERROR = false;
				progressBar.setVisibility(View.INVISIBLE);
				submitCommentError.setVisibility(View.VISIBLE);
				// Status 'e' makes the next getView show the retry button for this row.
				Forum.data.get(pos).status = 'e';
				Toast.makeText(context, ERROR_MSG, Toast.LENGTH_SHORT).show();
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				submitCommentError.setVisibility(View.INVISIBLE);
				Forum.data.get(pos).status = 'd';
				if(Forum.data.get(pos).isGuest=='y') {
					// A successful guest post saves its assigned guestId under "guestId" in the
					// "guest" preferences. commit writes synchronously before returning.
					SharedPreferences prefs = context.getSharedPreferences("guest",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("guestId", Forum.data.get(pos).guestId);
					editor.commit();
				}
			}
			// This runs on both outcomes, so the row is redrawn from its new status.
			notifyDataSetChanged();

		}
	}

}
