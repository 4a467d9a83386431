/*
 * Binds a list whose first row is a header describing one test result (picture, name, location,
 * gender, position, correct answers, solving time and date) and whose other rows are comments on
 * that result. When the header is first bound, a timer polls the server every ten seconds and
 * merges new comments into the shared list by comment id. Each comment row drives its own network
 * work through a per-row submit status: pending rows upload themselves, failed rows offer a retry
 * button, and finished rows may show a delete button whose dialog can also lead to blocking the
 * commenter. Each network call runs in an AsyncTask that sends POST parameters in doInBackground
 * and updates views and the list in onPostExecute. Three of the four tasks report failure through
 * error fields held on the adapter.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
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

import com.facebook.login.widget.ProfilePictureView;
import com.velsavia.R;
import com.velsavia.fbfunctions.CommentOnResult;
import com.velsavia.fbfunctions.User;
import com.velsavia.utils.ServiceHandler;
import com.velsavia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Position 0 is always drawn from userData, never from data.get(0), yet data is still expected to
 * hold an entry at index 0. That is why a size of 1 means there are no comments and why deletion
 * stops before index 0.
 */
public class CommentsListCustomAdapter extends ArrayAdapter<CommentOnResult>
{
	/**
	 * Parses the server's CommentTime strings in both the loader and the add task. Times are read
	 * as GMT-05:00 and then shown through Calendar in the device's default zone.
	 */
	SimpleDateFormat format;
	ProgressDialog dialog;
	JSONArray json_array;
	JSONObject json_obj;
	Context context;
	int layoutFile;
	/**
	 * The same list object is given to the ArrayAdapter superclass in the constructor, so the
	 * tasks below add and remove entries here and then call notifyDataSetChanged to redraw.
	 */
	public ArrayList<CommentOnResult> data = new ArrayList<CommentOnResult>();
	/**
	 * Compared with me_UserFBId to decide whether the viewer may delete any comment and block its
	 * writer.
	 */
	String result_UserFBId;
	String me_UserFBId;
	/**
	 * Supplied by the caller; the adapter only schedules on it, so stopping the polling is up to
	 * whoever holds it.
	 */
	Timer timer;
	long minute=0,second=0,hours=0;
	int num=0;
	String FBProfileId;
	ResultsListDataClass userData;
	/**
	 * These flags are one set for the whole adapter, not one per task. blockUserTask, addComment
	 * and deleteComment set them in doInBackground and clear ERROR in onPostExecute.
	 */
	Boolean Block_ERROR = false;
	Boolean ERROR = false;
	String ERROR_MSG = "";
	String DeleteComment_URL = Utils.BaseURL+"/iq_test_preparation/deleteComment.php";
	String AddComment_URL = Utils.BaseURL+"/iq_test_preparation/addComment.php";
	String BlockUser_URL = Utils.BaseURL+"/iq_test_preparation/block_user.php";
	TextView NoCommentYet;
	String units = "min";
	int testPosition = 0;
	/**
	 * When true, the header hides its Position line.
	 */
	boolean temporaryResult;
	/**
	 * Ensures the polling timer is scheduled only on the header's first bind, because getView runs
	 * again on every scroll and refresh.
	 */
	boolean firstTime = true;
	public String LoadComments_URL = Utils.BaseURL+"/iq_test_preparation/get_all_comments_on_result.php";
	public CommentsListCustomAdapter(Context context, int layoutFile, ArrayList<CommentOnResult> data, String result_UserFBId, String me_UserFBId, ResultsListDataClass userData, String FBProfileId, boolean temporaryResult, TextView NoCommentYet, Timer timer)
	{
		super(context, layoutFile, data);
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
		this.context = context;
		this.layoutFile = layoutFile;
		this.data = data;
		this.result_UserFBId = result_UserFBId;
		this.me_UserFBId = me_UserFBId;
		this.timer = timer;
		this.userData = userData;
		this.FBProfileId = FBProfileId;
		this.temporaryResult = temporaryResult;
		this.NoCommentYet = NoCommentYet;
	}

	@Override
	public View getView(final int position,View view,ViewGroup parent)
	{
		// New views are inflated by position: the header layout for 0 and the caller's layoutFile
		// for the rest. The tag records which kind was inflated.
		if(view==null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			if(position==0)
			{
				view =  inflater.inflate(R.layout.profile_item_1,parent,false);
				view.setTag("0");
			}
			else
			{
				view =  inflater.inflate(layoutFile,parent,false);
				view.setTag("1");
			}
			
		}
		else
		{
			// A recycled view can come from either kind of row, so the tag is checked and a
			// mismatching view is replaced with a fresh inflation.
			if(position!=0 && view.getTag().toString().compareTo("0")==0)
			{
				view =  ((Activity)context).getLayoutInflater().inflate(layoutFile,parent,false);
				view.setTag("1");
			}
			else if(position==0 && view.getTag().toString().compareTo("0")!=0)
			{
				view =  ((Activity)context).getLayoutInflater().inflate(R.layout.profile_item_1,parent,false);
				view.setTag("0");
			}
		}

		if(position==0)
		{
			//Progress bar for loading comments
			final ProgressBar progress_LoadComments 	= 	(ProgressBar)view.findViewById(R.id.loadingCommentsProgress);
			
			ImageView ProfilePicture 	= 	(ImageView)view.findViewById(R.id.profilePic);
			TextView name 	= 	(TextView)view.findViewById(R.id.name);
			TextView location 	= 	(TextView)view.findViewById(R.id.location);
			TextView gender = (TextView)view.findViewById(R.id.gender);
			TextView positionText	=	(TextView)view.findViewById(R.id.position);
			TextView correct	=	(TextView)view.findViewById(R.id.correct);
			TextView solvingTime= (TextView)view.findViewById(R.id.solvingTime);
			TextView testDate	=	(TextView)view.findViewById(R.id.testDate);
			testPosition=userData.position;
			// Picasso loads the picture from the link and shows the placeholder while loading and
			// on failure. With no link, the placeholder is set directly.
			if(userData.FBLink!=null && !userData.FBLink.equals(""))
			{
				Picasso.with(context).load(userData.FBLink).error(R.drawable.empty_profile_pic).placeholder(R.drawable.empty_profile_pic).into(ProfilePicture);
			}
			else
			{
				ProfilePicture.setImageResource(R.drawable.empty_profile_pic);
			}
			name.setText(userData.name);
			location.setText(userData.location);
			// Each label is set as bold coloured HTML and its value is appended afterwards, so the
			// value keeps the default styling.
			gender.setText(Html.fromHtml("<font color='#A52A2A'><b>Gender:</b></font>"));
			positionText.setText(Html.fromHtml("<font color='#A52A2A'><b>Position:</b></font>"));
			correct.setText(Html.fromHtml("<font color='#A52A2A'><b>Correct Answers:</b></font>"));
			solvingTime.setText(Html.fromHtml("<font color='#A52A2A'><b>Solving Time:</b></font>"));
			testDate.setText(Html.fromHtml("<font color='#A52A2A'><b>Test Date:</b></font>"));
			gender.append(" "+userData.gender);
			
			positionText.append(" "+Utils.ordinal(String.valueOf(testPosition)));
			correct.append(" "+userData.correct);
			// solvingTime is in milliseconds, and the cast happens before the division, so 95500
			// becomes 95 and the fraction is dropped.
			long solvingTimeInSec = (long)userData.solvingTime/1000;
			calculateTime(solvingTimeInSec);
			Log.e("second",""+solvingTimeInSec);
			solvingTime.append(" "+((long)userData.solvingTime/1000)+" "+"sec");
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(userData.testDate);
			// %tB gives the full US month name, which is cut to three letters and upper-cased,
			// then followed by the day of month and the year, as in JAN, 5, and then the year.
			testDate.append(" "+String.format(Locale.US, "%tB", cal).substring(0,3).toUpperCase(Locale.US)+", "+cal.get(Calendar.DAY_OF_MONTH)+", "+cal.get(Calendar.YEAR));
			if(temporaryResult)positionText.setVisibility(View.GONE);
			// The first load runs at once (delay 0) and then every ten seconds.
			if(firstTime )
			{
				firstTime=false;
				// Reload the comments every 10 seconds
				timer.schedule(new TimerTask()
				{
					@Override
					public void run() 
					{
						((Activity) context).runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								// Started on the UI thread because the TimerTask runs on the
								// timer's own thread. The progress bar captured from this header
								// view is shown while each load runs.
								new loadComments(progress_LoadComments).execute();
								Log.e("timer called","timer called");
								num++;
							}
						});
					}
				},0,10*1000);
			}
		}
		else
		{
			// Odd positions get the lighter shade and even ones the darker, so adjacent comments
			// alternate.
			if(position%2==1)
				view.setBackgroundColor(Color.parseColor("#F2F2F2"));
			else
				view.setBackgroundColor(Color.parseColor("#E8E8E8"));
			ProfilePictureView comment_profilePic = (ProfilePictureView)view.findViewById(R.id.profilePic);
			// ProfilePictureView fetches the picture from the commenter's Facebook id, unlike the
			// header, which loads a URL with Picasso.
			comment_profilePic.setProfileId(data.get(position).user.FBUserId);
			TextView name = (TextView)view.findViewById(R.id.name);
			name.setText(data.get(position).user.name);
			TextView commentDesc = (TextView)view.findViewById(R.id.commentDesc);
			commentDesc.setText(data.get(position).commentDescription);
			TextView commentTime = (TextView)view.findViewById(R.id.commentTime);
			java.util.Date date= data.get(position).commentTime;
			// A null time marks a comment not yet confirmed by the server; addComment fills it in
			// from the reply.
			if(date==null)
			{
				commentTime.setText("just now");
			}
			else if(date!=null)
			{
				String amPm;
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(date);
				// Builds a 12-hour clock by hand. Calendar.HOUR runs 0 to 11, so 0 is shown as 12
				// and single digits get a leading zero. For example, 00:07 becomes 12:07 AM,
				// followed by two spaces, the three-letter month, the day and the year.
				if(cal.get(Calendar.AM_PM)==Calendar.AM)
					amPm = "AM";
				else
					amPm = "PM";
				String hourPad = "";
				int hour = cal.get(Calendar.HOUR)==0 ? 12 : cal.get(Calendar.HOUR);
				if(hour<10)
					hourPad="0";
				String minutePad = "";
				if(cal.get(Calendar.MINUTE)<10)
					minutePad="0";
				commentTime.setText(hourPad+hour+":"+minutePad+cal.get(Calendar.MINUTE)+" "+amPm+"  "+String.format(Locale.US, "%tB", cal).substring(0,3)+", "+cal.get(Calendar.DAY_OF_MONTH)+", "+cal.get(Calendar.YEAR));
			}
			// Declared final so the click handlers and tasks can keep these views after getView
			// returns.
			final Button submitCommentError = (Button)view.findViewById(R.id.submittingCommentError);
			final ProgressBar submitCommentProgress = (ProgressBar)view.findViewById(R.id.submittingCommentProgress);
			final Button deleteCommentButton = (Button)view.findViewById(R.id.deleteCommentButton);
			// Retry hides the error button, shows progress and uploads the same row again.
			submitCommentError.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Animation animation = AnimationUtils.loadAnimation(context,R.anim.alpha);
					v.startAnimation(animation);
					v.startAnimation(animation);
					submitCommentError.setVisibility(View.GONE);
					submitCommentProgress.setVisibility(View.VISIBLE);
					NoCommentYet.setVisibility(View.GONE);
					new addComment(position,submitCommentProgress,submitCommentError,deleteCommentButton).execute();
				}
			});
			// Status s means the row is waiting for upload. It is switched to t before the task
			// starts, so later rebinds do not start a second upload. A row left at t matches none
			// of the branches below and keeps whatever visibility its view already had.
			if(data.get(position).submitStatus=='s')
			{
				submitCommentProgress.setVisibility(View.VISIBLE);
				submitCommentError.setVisibility(View.GONE);
				deleteCommentButton.setVisibility(View.GONE);
				data.get(position).submitStatus='t';
				NoCommentYet.setVisibility(View.GONE);
				new addComment(position,submitCommentProgress,submitCommentError,deleteCommentButton).execute();
			}
			else if(data.get(position).submitStatus=='e')
			{
				// Status e is set by addComment on failure and shows only the retry button.
				submitCommentError.setVisibility(View.VISIBLE);
				submitCommentProgress.setVisibility(View.GONE);
				deleteCommentButton.setVisibility(View.GONE);
			}
			else if(data.get(position).submitStatus=='d')
			{
				// Status d belongs to every loaded comment and to every upload that succeeded. The
				// delete button starts hidden and is shown only when the viewer owns the result or
				// wrote the comment.
				submitCommentError.setVisibility(View.GONE);
				submitCommentProgress.setVisibility(View.GONE);
				deleteCommentButton.setVisibility(View.GONE);
				if(result_UserFBId.compareTo(this.me_UserFBId)==0)
				{
					deleteCommentButton.setVisibility(View.VISIBLE);
				}
				else if(this.me_UserFBId.compareTo(data.get(position).user.FBUserId)==0)
				{
					deleteCommentButton.setVisibility(View.VISIBLE);
				}
				deleteCommentButton.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(final View v) 
					{
						Animation animation = AnimationUtils.loadAnimation(context,R.anim.alpha);
						v.startAnimation(animation);
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// When the result owner deletes another user's comment, Block User
						// replaces NO. In every other case, NO just closes the dialog.
						if(result_UserFBId.compareTo(me_UserFBId)==0)
						{
							if(me_UserFBId.compareTo(data.get(position).user.FBUserId)==0)
							{
								builder.setNegativeButton("NO",null);
							}
							else
							{
								builder.setNegativeButton("Block User",new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,
											int which) 
									{
										promptForBlockUser(position);
									}
								});
							}
						}
						else
						{
							builder.setNegativeButton("NO",null);
						}
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// The clicked button is hidden and the progress shown while
								// deleteComment runs; the task's error path restores them.
								submitCommentProgress.setVisibility(View.VISIBLE);
								v.setVisibility(View.GONE);
								// The comment id is read now and passed on, because the task later
								// removes the entry by id rather than by position.
								new deleteComment(position,data.get(position).commentId,submitCommentProgress,v).execute();
							}
						});
						builder.setCancelable(true);
						builder.setIcon(R.drawable.ic_launcher);
						builder.setMessage("Do you really want to delete "+data.get(position).user.name+"'s comment?");
						builder.setTitle("Warning");
						builder.create().show();
					}
				});
			}
		}
		return view;
	}

	private String getSecond() 
	{
		String second="";
		if(this.second>0)
		{
			if(this.second<10)
				second="0"+this.second;
			else
				second=""+this.second;
		}
		else if(this.minute>0)
		{
			second=":0"+this.second;
		}
		return second;
	}
	private String getMinutes()
	{
		String minute="";
		if(this.minute>0)
		{
			if(this.minute<10)
				minute="0"+this.minute+":";
			else
				minute=this.minute+":";
		}
		else
		{
			units = "sec";
		}
		return minute;
	}
	private String getHours()
	{
		String hour="";
		if(this.hours>0)
		{
			if(this.hours<10) 
				hour="0"+this.hours+":";
			else
				hour=this.hours+":";
		}
		return hour;
	}
	/**
	 * Splits a count of seconds into days, hours within the day, minutes within the hour and
	 * seconds within the minute, storing the last three in fields. For example, 3725 gives 0 days,
	 * 1 hour, 2 minutes and 5 seconds.
	 */
	public void calculateTime(long seconds) 
	{
	  int day = (int)TimeUnit.SECONDS.toDays(seconds);
	  hours = TimeUnit.SECONDS.toHours(seconds) - (day *24);
	  minute = TimeUnit.SECONDS.toMinutes(seconds) -(TimeUnit.SECONDS.toHours(seconds)*60);
	  second = TimeUnit.SECONDS.toSeconds(seconds) -(TimeUnit.SECONDS.toMinutes(seconds) *60);
	  System.out.println("Day " + day + " Hour " + hours+ " Minute " + minute + " Seconds " + second);
	}
	/**
	 * Fetches every comment on userData.resultId. Parsing happens in doInBackground into loaded,
	 * and the shared list is touched only in onPostExecute on the UI thread.
	 */
	public class loadComments extends AsyncTask<Void, Void, Void>
	{
		ProgressBar progress_LoadComments;
		/**
		 * Its own flag, separate from the adapter's ERROR.
		 */
		Boolean ERROR = false;
		// Parsed off the UI thread; added to the adapter's list in onPostExecute
		ArrayList<CommentOnResult> loaded = new ArrayList<CommentOnResult>();
		public loadComments(ProgressBar progress_LoadComments)
		{
			this.progress_LoadComments = progress_LoadComments;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Guarded because findViewById returns null when the layout has no such view.
			if(this.progress_LoadComments!=null)
			this.progress_LoadComments.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			List<NameValuePair> param_parameters = new ArrayList<NameValuePair>();
			param_parameters.add(new BasicNameValuePair("resultId",String.valueOf(userData.resultId)));
			String json = new ServiceHandler().makeServiceCall(LoadComments_URL, ServiceHandler.POST, param_parameters);
			Log.e("load json",String.valueOf(json));
			// A null or empty reply, one starting with p, or any parse failure counts as an error.
			// Otherwise the reply is read as a JSON array of comment objects.
			if(json!=null && json.length()>0)
			{
				if(json.charAt(0)!='p')
				{
					try
					{
						json_array = new JSONArray(json);
						for(int i=0;i<json_array.length();i++)
						{
							json_obj = json_array.getJSONObject(i);
							// Each loaded comment starts in status d. A missing key or an
							// unparsable time throws and stops the loop, leaving the comments
							// parsed so far in loaded.
							loaded.add(new CommentOnResult(json_obj.getInt("CommentId"), new User(json_obj.getString("EmailId"), json_obj.getString("FBUserId"), json_obj.getString("Name"), json_obj.getString("Gender"), json_obj.getString("Location")), json_obj.getInt("ResultId"), json_obj.getString("CommentDescription"), format.parse(json_obj.getString("CommentTime")), 'd'));
						}
					}
					catch(Exception e)
					{
						ERROR = true;
					}
				}
				else
				{
					ERROR = true;
				}
			}
			else
			ERROR = true;
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Comments already in the list are skipped by commentId, so each ten-second poll adds
			// only new ones. This runs before the error check, so comments parsed before a failure
			// are still kept.
			for(CommentOnResult comment : loaded)
				if(!commentInData(comment.commentId))
					data.add(comment);
			if(this.progress_LoadComments!=null)
			this.progress_LoadComments.setVisibility(View.INVISIBLE);
			if(ERROR)
			{
				ERROR = false;
				notifyDataSetChanged();
				Toast.makeText(context, "Error occurred while loading comments", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// If only the header entry is left there are no comments, so the label is shown;
				// otherwise the label is hidden and the rows are redrawn.
				if(data.size()==1)
					NoCommentYet.setVisibility(View.VISIBLE);
				else
				{
					NoCommentYet.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Asks for confirmation before blocking the writer of the comment at position; YES passes the
	 * same position to blockUser.
	 */
	public void promptForBlockUser(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("NO",null);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				blockUser(position);
			}
		});
		builder.setCancelable(true);
		builder.setIcon(R.drawable.warning);
		builder.setMessage("This action will delete all comments on your results by "+data.get(position).user.name+" and will not let him to comment anymore."+
							"\n\nTo manage your blocked user list go to Settings by pressing menu button."+
							"\n\nDo you really want to Block "+data.get(position).user.name+"?");
		builder.setTitle("Warning");
		builder.create().show();
	}
	public void blockUser(int position)
	{
		new blockUserTask(position).execute();
	}
	/**
	 * Sends the viewer's id and the commenter's id. A reply starting with p or P is an error whose
	 * text becomes the message, a null or empty reply gets a connection message, and anything else
	 * counts as success.
	 */
	public class blockUserTask extends AsyncTask<Void, Void, Void>
	{
		int position;
		public blockUserTask(int position)
		{
			this.position = position;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A modal progress dialog kept in the adapter's dialog field and dismissed first in
			// onPostExecute.
			dialog = ProgressDialog.show(context, "","Please wait while test is loading...", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
	    	List<NameValuePair> param_parameters = new ArrayList<NameValuePair>();
	    	param_parameters.add(new BasicNameValuePair("FBUserId",me_UserFBId));
	    	param_parameters.add(new BasicNameValuePair("blockedFBUserId",data.get(position).user.FBUserId));
	    	String json = new ServiceHandler().makeServiceCall(BlockUser_URL, ServiceHandler.POST, param_parameters);
	    	Log.e("json",String.valueOf(json));
	    	if(json!=null && json.length()>0)
	    	{
	    		if(json.charAt(0)=='p' || json.charAt(0)=='P')
	    		{
	    			ERROR = true;
	    			ERROR_MSG = json;
	    		}
	    	}
	    	else
	    	{
	    		ERROR = true;
	    		ERROR_MSG = "Problem occurred. Please make sure that your internet connection is working properly and try again later";
	    	}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			dialog.dismiss();
			if(ERROR)
			{
				ERROR = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setPositiveButton("OK", null);
				builder.setCancelable(true);
				builder.setMessage(ERROR_MSG);
				builder.setTitle("Unable to Block User");
				builder.setIcon(R.drawable.ic_launcher);
				builder.create().show();
			}
			else
			{
				// On success, the hosting activity is closed after the toast; context must be an
				// Activity for this cast, as elsewhere in the adapter.
				Toast.makeText(context,"User blocked successfully", Toast.LENGTH_SHORT).show();
				((Activity)context).finish();
			}
		}
	}
	/**
	 * Uploads the comment at pos and, on success, stores the server's id and time in that entry.
	 */
	public class addComment extends AsyncTask<Void, Void, Void>
	{
		int pos;
		ProgressBar progressBar;
		Button submitCommentError;
		Button deleteCommentButton;
		public addComment(int pos,ProgressBar progressBar,Button submitCommentError,Button deleteCommentButton)
		{
			this.pos = pos;
			this.progressBar = progressBar;
			this.submitCommentError = submitCommentError;
			this.deleteCommentButton = deleteCommentButton;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
	    	List<NameValuePair> param_parameters = new ArrayList<NameValuePair>();
	    	param_parameters.add(new BasicNameValuePair("FBUserId",data.get(pos).user.FBUserId));
	    	param_parameters.add(new BasicNameValuePair("resultId",String.valueOf(data.get(pos).resultId)));
	    	param_parameters.add(new BasicNameValuePair("commentDescription",data.get(pos).commentDescription));
	    	Log.e("param parameters",param_parameters.toString());
	    	String json = new ServiceHandler().makeServiceCall(AddComment_URL, ServiceHandler.POST, param_parameters);
	    	Log.e("json",String.valueOf(json));
	    	if(json!=null && json.length()>0)
	    	{
	    		// The reply's first character decides the outcome: p or P is a general error, d is
	    		// a refusal that also sets Block_ERROR, and anything else is parsed as the new
	    		// comment.
	    		if(json.charAt(0)=='p' || json.charAt(0)=='P')
	    		{
	    			ERROR = true;
	    			ERROR_MSG = json;
	    		}
	    		else if(json.charAt(0)=='d')
	    		{
	    			ERROR = true;
	    			Block_ERROR = true;
	    			ERROR_MSG = json;
	    		}
	    		else
	    		{
	    			try 
	    			{
	    				// Response format: "<commentId>: {json}"
	    				data.get(pos).commentId = Integer.parseInt(json.substring(0, json.indexOf(':')));
	    				// Skips the colon and space after the id and drops the reply's final
	    				// character. For a reply of 42: {...} followed by one trailing character,
	    				// the id is 42 and the object text is {...}.
	    				json_obj = new JSONObject(json.substring(json.indexOf(':')+2, json.length()-1));
	    				data.get(pos).commentTime = format.parse(json_obj.getString("CommentTime"));
					} 
	    			catch (Exception e) 
	    			{
	    				ERROR = true;
	    				ERROR_MSG = "Problem occurred while adding comment.";
					}
	    		}
	    	}
	    	else
	    	{
	    		ERROR = true;
	    		ERROR_MSG = "Problem occurred while deleting comment. Make sure your internet connection is working properly and try again later.";
	    		Log.e("Error","Try again later");
	    	}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(ERROR)
			{
				ERROR = false;
				// The refusal toast names userData's name and the gender word from
				// Utils.getGender, with the reply's last character cut off. The row is put into
				// status e so a retry is offered.
				if(Block_ERROR)
				{
					Block_ERROR = false;
					progressBar.setVisibility(View.GONE);
					submitCommentError.setVisibility(View.VISIBLE);
					data.get(pos).submitStatus = 'e';
					Toast.makeText(context, userData.name+" "+ERROR_MSG.substring(0,ERROR_MSG.length()-1)+" on "+Utils.getGender(userData.gender)+" results.", Toast.LENGTH_LONG).show();
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					submitCommentError.setVisibility(View.VISIBLE);
					data.get(pos).submitStatus = 'e';
					Toast.makeText(context, "Problem occurred while adding comment", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Success puts the row into status d and shows its delete button; later binds
				// follow from that status.
				progressBar.setVisibility(View.GONE);
				deleteCommentButton.setVisibility(View.VISIBLE);
				data.get(pos).submitStatus='d';
			}
		}
	}
	/**
	 * A linear scan used by the loader to skip comments already held; it returns true at the first
	 * entry with the same id.
	 */
	public boolean commentInData(int commentId)
	{
		for(int i=0;i<data.size();i++)
		{
			if(data.get(i).commentId==commentId)
				return true;
		}
		return false;
	}
	/**
	 * Deletes one comment by id on the server and, on success, from the list.
	 */
	public class deleteComment extends AsyncTask<Void, Void, Void>
	{
		int pos,commentId;
		ProgressBar progressBar;
		View button;
		public deleteComment(int pos,int commentId,ProgressBar progressBar,View button)
		{
			this.pos = pos;
			this.commentId = commentId;
			this.progressBar = progressBar;
			this.button = button;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
	    	List<NameValuePair> param_parameters = new ArrayList<NameValuePair>();
	    	param_parameters.add(new BasicNameValuePair("commentId",String.valueOf(commentId)));
	    	String json = new ServiceHandler().makeServiceCall(DeleteComment_URL, ServiceHandler.POST, param_parameters);
	    	Log.e("json",String.valueOf(json));
	    	if(json!=null && json.length()>0)
	    	{
	    		// Only a reply starting with p or P, or a null or empty reply, is an error; any
	    		// other text counts as success.
	    		if(json.charAt(0)=='p' || json.charAt(0)=='P')
	    		{
	    			ERROR = true;
	    			ERROR_MSG = json;
	    		}
	    	}
	    	else
	    	{
	    		ERROR = true;
	    		ERROR_MSG = "Problem occurred while deleting comment. Make sure your internet connection is working properly and try again later.";
	    		Log.e("Error","Try again later");
	    	}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(ERROR)
			{
				// Restores the delete button that was hidden when YES was pressed, then shows the
				// message.
				progressBar.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setPositiveButton("OK", null);
				builder.setCancelable(true);
				builder.setMessage(ERROR_MSG);
				builder.setTitle("Problem Occured");
				builder.setIcon(R.drawable.ic_launcher);
				builder.create().show();
				ERROR = false;
			}
			else
			{
				// The scan runs from the end so that removals do not shift entries not yet
				// visited, and it stops before index 0, the header entry.
				progressBar.setVisibility(View.GONE);
				// Earlier deletes may have moved the comment, so it is found by its id
				for(int i=data.size()-1;i>0;i--)
					if(data.get(i).commentId==commentId)
						data.remove(i);
				notifyDataSetChanged();
				if(data.size()==1)
				{
					NoCommentYet.setVisibility(View.VISIBLE);
				}
				Toast.makeText(context, "Comment deleted successfully", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
