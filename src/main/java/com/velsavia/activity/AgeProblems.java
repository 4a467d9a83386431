/*
 * Shows a set of multiple-choice questions one at a time, with grading, explanations, a swipe hint
 * on early openings, ads and photo sharing. onCreate reads the question lines through
 * utils.readFromFile, puts them in random order in text, and waits on the directions popup; its OK
 * button shows the navigation buttons, calls play() for question num and runs promptCheck().
 * play() splits the current '@'-separated line into the screen's fields and fills the static
 * correctAnswer and explanationText, which buttonCall1..4 grade against and Explanation hands on.
 * The next and previous buttons and left and right swipes move num, each clearing both builders
 * before play() refills them. The back button, onBackPressed and play() share adShown to decide
 * when an interstitial is tried.
 */
package com.velsavia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavia.R;
import com.velsavia.fragment.Fragment_Preparation;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;
import com.velsavia.utils.advertising.MyInterstitialActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;

/**
 * As a SimpleGestureListener this activity gets onSwipe and onDoubleTap from the detector, which
 * sees every touch through dispatchTouchEvent.
 */
public class AgeProblems extends MyInterstitialActivity implements SimpleGestureFilter.SimpleGestureListener
{
	Utils utils = new Utils();
	private static Random r = new Random();
	/**
	 * num is the index into text of the question on screen. Being static, it keeps its value
	 * across instances of the activity, so onCreate sets it back to 0 before the first play().
	 */
	private static int num = 0;
	/**
	 * correctAnswer holds the current question's answer field and explanationText its explanation.
	 * play() appends to both, so callers clear them before each call.
	 */
	private static StringBuilder correctAnswer = new StringBuilder();
	private static StringBuilder explanationText = new StringBuilder();
	/**
	 * The timer runs for 500,000,000 ms, about 5.8 days, and ticks once a second, so in practice
	 * it keeps pulsing the hint until removeHand() or onDestroy() cancels it.
	 */
	private final long startTime = 500000000;
	private final long interval = 1 * 1000;
	final private static String TAG = AgeProblems.class.getName();
	/**
	 * QTextFile names the question file handed to utils.readFromFile, and QDirection is the text
	 * shown in the directions popup. Both are saved in onSaveInstanceState(Bundle) and read back
	 * in onCreate when the screen is recreated.
	 */
	String QTextFile, QDirection;
	private CountDownTimer countDownTimer;
	TextView hand,t2,t11,t12,t13,t14;
	RelativeLayout hand_layout,body;
	Animation scaleAnim;
	/**
	 * text holds the question lines in shuffled order. text2 receives the raw list from the file
	 * and is emptied by the shuffle in onCreate.
	 */
	private List<String> text = new ArrayList<String>();
	private List<String> text2 = new ArrayList<String>();
	private SimpleGestureFilter detector;
	/**
	 * dialog is the progress dialog shown when sharing from the options menu. pDialog is shown by
	 * the header button and dismissed in onActivityResult.
	 */
	private ProgressDialog dialog = null;
	AlertDialog dlgAlert;
	private MyCustomProgressDialog pDialog;
	ImageView header_back_button;
	TextView header_title;
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	/**
	 * adShown limits the back-navigation interstitial to one try. The back handlers set it to true
	 * after trying, and play() sets it to whether its own ad was shown.
	 */
	boolean adShown;
	InputStream inputStream = null;

	public AgeProblems()
	{
		this.adShown = false;
	}

	/**
	 * This two-argument form only calls super. The question file and directions are stored by the
	 * one-argument onSaveInstanceState below.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState,
								PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age_problems);
		// The background comes from Utils.bgImages indexed by Utils.backgroundImageId. If decoding
		// it runs out of memory the error is swallowed, and the layout keeps its default
		// background.
		RelativeLayout b=(RelativeLayout) findViewById(R.id.parentLayout);
		try
		{
			b.setBackgroundResource(Utils.bgImages[Utils.backgroundImageId]);
		}
		catch(OutOfMemoryError e){

		}
		ImageView backButton=(ImageView) findViewById(R.id.back_button);
		// On the first press the back button tries an interstitial. adShown becomes true whether
		// or not an ad appeared, so the next press always finishes. If an ad did show, the
		// activity stays open behind it.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(AgeProblems.this, android.R.anim.fade_in));
				if(!adShown) {
					boolean result = showAdIfLoaded();
					adShown = true;
					if(result)
						return;
				}
				AgeProblems.this.finish();
			}
		});

		detector = new SimpleGestureFilter(this, this);
		pDialog=new MyCustomProgressDialog(this);

		// This header button starts a share rather than navigating. pDialog stays up until
		// onActivityResult dismisses it when the share screen returns.
		header_back_button=(ImageView)findViewById(R.id.header_back_button);
		header_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 pDialog.show();
				shareQuestion();
			}
		});

		header_title=(TextView)findViewById(R.id.header_title);
		// Cases 0 to 8 all set the same title text. A title_value outside that range leaves the
		// layout's default title.
		switch (Fragment_Preparation.title_value)
		{
			case 0:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 1:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 2:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 3:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 4:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 5:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 6:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 7:
				header_title.setText(Fragment_Preparation.header_title);
				break;
			case 8:
				header_title.setText(Fragment_Preparation.header_title);
				break;
		}


		hand_layout = (RelativeLayout)findViewById(R.id.hand_layout);
		// A fresh start takes the file and directions from Utils, while recreation takes them from
		// the bundle written in onSaveInstanceState.
		if(savedInstanceState == null)
		{
			QTextFile=Utils.getQTextFile();
			QDirection=Utils.getQDirection();
		}
		else
		{
			QTextFile=savedInstanceState.getString("QTextFile");
			QDirection=savedInstanceState.getString("QDirection");
		}

		// The hint views start hidden. promptCheck() shows them only on the openings where it
		// starts the timer.
		startingVisibility(0);
		hand=(TextView)findViewById(R.id.hand);
		// This animation is stored in the field so MyCountDownTimer can replay it on hand at every
		// tick.
		scaleAnim = AnimationUtils.loadAnimation(AgeProblems.this, R.anim.alpha);
		// The timer is built here but not started; promptCheck() decides whether to start it.
		countDownTimer = new MyCountDownTimer(startTime, interval);
		TextView t1 = (TextView) findViewById(R.id.textView1);
		t2 = (TextView) findViewById(R.id.textView2);
		t11 = (TextView) findViewById(R.id.textView11);
		t12 = (TextView) findViewById(R.id.textView12);
		t13 = (TextView) findViewById(R.id.textView13);
		t14 = (TextView) findViewById(R.id.textView14);
		// Background ids 0, 2, 3, 5, 6 and 7 get black question text. Every other id, for example
		// 1 or 4, gets white.
		if(utils.backgroundImageId==0 || utils.backgroundImageId==2 ||  utils.backgroundImageId==3 || utils.backgroundImageId==5 || utils.backgroundImageId==6 || utils.backgroundImageId==7)
		{
			t2.setTextColor(Color.BLACK);

		}
		else
		{
			t2.setTextColor(Color.WHITE);
		}
		// The static buffers and num survive from any earlier instance, so they are reset before
		// any question is shown.
		utils.setExplanation(null);
		correctAnswer.delete(0, correctAnswer.length());
		explanationText.delete(0, explanationText.length());
		num = 0;
		// All seven buttons stay hidden while the directions popup is up.
		buttonVisibility(0);
		text.clear();
		text2 = utils.readFromFile(QTextFile,this);
		// This builds a random order by moving a random element of text2 into text until text2 is
		// empty, so each line appears once. With three lines, the first pick is from 3, the next
		// from 2 and the last from 1.
		while(!text2.isEmpty())
		{
			int max = text2.size();
			int rand = r.nextInt(max);
			text.add(text2.get(rand));
			text2.remove(rand);
		}
		// An empty question list shows an error dialog that finishes the activity on OK or on
		// cancel. The directions popup below is still built and shown, and play() skips parsing
		// while text is empty.
		if(text.isEmpty())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(true);
			builder.setMessage("A serious problem has occured please reopen the current portion.");
			builder.setTitle("Error");
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		// The directions popup cannot be cancelled, so its OK button is the only way forward.
		// buttonVisibility(1) runs before play(), and play() then hides button8 again, so the
		// explanation button only shows after an answer is picked.
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_patter_popup);

		TextView description=(TextView) dialog.findViewById(R.id.description);
		description.setText(QDirection);

		Button okay=(Button) dialog.findViewById(R.id.okay_button);
		okay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonVisibility(1);
				play();
				animation();
				promptCheck();
				dialog.dismiss();
			}
        });
		dialog.show();

		// The banner ad loads only when "info" in the "in_app_purchase_info" preferences is 0,
		// which is also the value when the key is absent.
		if(getSharedPreferences("in_app_purchase_info",Context.MODE_PRIVATE).getInt("info",0)==0)
		{
			RelativeLayout adLayout=(RelativeLayout)findViewById(R.id.adView);
			MyBannerAd adView=new MyBannerAd(this,adLayout);
			adView.loadBannerAd();
		}
	}

	/**
	 * Uses the same one-try interstitial rule as the on-screen back button.
	 */
	@Override
	public void onBackPressed()
	{
		if(!adShown){
			boolean result = showAdIfLoaded();
			adShown=true;
			if(result)
				return;
		}
		this.finish();
	}

	/**
	 * The gesture filter sees every touch before normal dispatch, and super still handles the
	 * event, so taps on buttons and options keep working alongside swipes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	/**
	 * Mirrors nextQuestion and previous, including the button animations. With 10 questions num
	 * runs from 0 to 9: a left swipe at 9 shows the completion dialog, and a right swipe at 0
	 * shows the caution dialog.
	 */
	@Override
	public void onSwipe(int direction)
	{
		switch (direction)
		{
			// swipe left: next question
			case SimpleGestureFilter.SWIPE_LEFT :

				Button b=(Button)findViewById(R.id.button5);
				Animation scaleAnim=AnimationUtils.loadAnimation(this,R.anim.rotateright);
				scaleAnim.reset();
				b.startAnimation(scaleAnim);
				correctAnswer.delete(0, correctAnswer.length());
				explanationText.delete(0, explanationText.length());
				// When text is empty, size() - 1 is -1, so neither branch runs and nothing happens
				// beyond clearing the buffers.
				if(num < text.size() - 1)
				{
					animation();
					num = num + 1;
					play();
				}
				else if(num == text.size() - 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setCancelable(true);
					builder.setMessage("You've solved all questions from this portion. Press ok for next section.");
					builder.setTitle("");
					builder.setIcon(R.drawable.age123);
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			// swipe right: previous question
			case SimpleGestureFilter.SWIPE_RIGHT :

				Button a=(Button)findViewById(R.id.button7);
				Animation scaleAnim1=AnimationUtils.loadAnimation(this,R.anim.rotateleft);
				scaleAnim1.reset();
				a.startAnimation(scaleAnim1);
				correctAnswer.delete(0, correctAnswer.length());
				explanationText.delete(0, explanationText.length());
				// num is decremented before the check. At 0 it becomes -1, the caution dialog
				// shows, and the final increment puts it back to 0.
				num = num - 1;
				if(num >= 0)
				{
					backAnimation();
					play();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton("OK", null);
					builder.setCancelable(true);
					builder.setMessage("No previous Question is available.");
					builder.setTitle("Caution!");
					builder.setIcon(R.drawable.ic_launcher);
					AlertDialog alert = builder.create();
					alert.show();
					num = num + 1;
				}
				break;
		}
	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * Only the file name and the directions survive recreation. onCreate then reshuffles the
	 * questions and starts again from question 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString("QTextFile", QTextFile);
		savedInstanceState.putString("QDirection", QDirection);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Each tick replays scaleAnim on hand. onTick restarts the outer countDownTimer when one
	 * second or less remains, so the pulse loops until cancel() is called. onFinish does nothing.
	 */
	public class MyCountDownTimer extends CountDownTimer
	{
		public MyCountDownTimer(long startTime, long interval)
		{
			super(startTime, interval);
		}

		@Override
		public void onFinish()
		{

		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			scaleAnim.reset();
			hand.startAnimation(scaleAnim);
			// Integer division truncates, so 1999 ms left gives 1 and triggers the restart.
			if (millisUntilFinished / 1000 <= 1) {
				countDownTimer.start();
			}
		}
	}

	/**
	 * Returns true without inflating any menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}


	/**
	 * Hides the hint and stops the timer that animates it. hand_layout becomes INVISIBLE and keeps
	 * its space, while the arrow, text and button become GONE.
	 */
	public void removeHand(View v)
	{
		scaleAnim.reset();
		v.startAnimation(scaleAnim);
		hand_layout.setVisibility(RelativeLayout.INVISIBLE);
		TextView hand=(TextView)findViewById(R.id.hand);
		hand.setVisibility(TextView.INVISIBLE);
		TextView handArrow=(TextView)findViewById(R.id.handArrow);
		handArrow.setVisibility(TextView.GONE);
		TextView handText=(TextView)findViewById(R.id.handText);
		handText.setVisibility(TextView.GONE);
		Button handButton=(Button)findViewById(R.id.handButton);
		handButton.setVisibility(Button.GONE);
		countDownTimer.cancel();
	}


	/**
	 * A state of 0 hides the four hint views, and any other value shows them. onCreate passes 0
	 * and promptCheck() passes 1.
	 */
	public void startingVisibility(int state)
	{
		if(state==0)
		{
			TextView hand=(TextView)findViewById(R.id.hand);
			hand.setVisibility(TextView.GONE);
			TextView handArrow=(TextView)findViewById(R.id.handArrow);
			handArrow.setVisibility(TextView.GONE);
			TextView handText=(TextView)findViewById(R.id.handText);
			handText.setVisibility(TextView.GONE);
			Button handButton=(Button)findViewById(R.id.handButton);
			handButton.setVisibility(Button.GONE);
		}
		else
		{
			TextView hand=(TextView)findViewById(R.id.hand);
			hand.setVisibility(TextView.VISIBLE);
			TextView handArrow=(TextView)findViewById(R.id.handArrow);
			handArrow.setVisibility(TextView.VISIBLE);
			TextView handText=(TextView)findViewById(R.id.handText);
			handText.setVisibility(TextView.VISIBLE);
			Button handButton=(Button)findViewById(R.id.handButton);
			handButton.setVisibility(Button.VISIBLE);

		}

	}

	/**
	 * Each handled item returns true so the event stops here. Unknown ids go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		Intent intent;
		switch (item.getItemId())
		{
			case R.id.app_settings:
				intent = new Intent(this,Settings.class);
				this.startActivity(intent);
				return true;
			case R.id.rate2:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
				startActivity(intent);
				return true;
			case R.id.moreapps:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
				startActivity(intent);
				return true;
			case R.id.share2:
				// This progress dialog is kept in the dialog field. onActivityResult dismisses
				// pDialog, not this one.
				dialog = ProgressDialog.show(AgeProblems.this,"Share Question on Facebook","Please wait while question is sharing on your facebook timeline", true);
				shareQuestion();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This reads an HTTP entity into a string in 512-byte chunks. A negative content length,
	 * meaning unknown, closes the stream and returns "" without reading. A read error is logged and
	 * whatever was read so far is returned. The stream is kept in the inputStream field.
	 */
	public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException
	{
		String res = "";
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		inputStream = response.getEntity().getContent();
		// The long content length is cast to int. A length of -1, meaning unknown, takes the
		// early-close branch below.
		final int contentLength = (int) response.getEntity().getContentLength(); //getting content length…..
		// The toasts are posted with runOnUiThread, so this method can be called from a background
		// thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(AgeProblems.this, "contentLength : " + contentLength,Toast.LENGTH_LONG).show();
			}
		});
		if (contentLength < 0)
		{
			inputStream.close();
		}
		else
		{
			// Each read fills up to 512 bytes. A 1300-byte body might arrive as 512, 512 and 276,
			// followed by -1.
			byte[] data = new byte[512];
			int len = 0;
			try
			{
				while (-1 != (len = inputStream.read(data)))
				{
					buffer.write(data, 0, len); // bytes are decoded once at the end, so no character is split between chunks
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				inputStream.close(); // closing the stream…..
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// ByteArrayOutputStream.toString() decodes with the platform's default charset.
			res = buffer.toString();     // decoding the bytes to a string…..

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(AgeProblems.this, "Result : ", Toast.LENGTH_LONG).show();
				}
			});
		}
		return res;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The hint's timer runs until removeHand() cancels it; leaving the screen ends it too.
		countDownTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager is created only in shareQuestion(), so a screen recreated while sharing
		// has none. pDialog is dismissed for any returning result.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
		pDialog.dismiss();
	}


	/**
	 * The SDK is initialised and a new CallbackManager is made on each call. onActivityResult
	 * forwards results to that manager. The shared photo is the cropped screenshot combined with
	 * the app_ad icon by utils.combineImages.
	 */
	public void shareQuestion()
	{
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_ad);
		Bitmap screenshot=takeScreenshot();
		Bitmap bm = utils.combineImages(screenshot, icon);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bm).build();
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		shareDialog.show(content);
	}

	/**
	 * Reads the root view's drawing cache, so the screen must already be laid out. The crop
	 * removes the top 40 pixels and a bottom band as tall as the ad view plus the taller of the
	 * two navigation buttons.
	 */
	public Bitmap takeScreenshot()
	{
		View v1 = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
		v1.setDrawingCacheEnabled(true);
		Bitmap bm = v1.getDrawingCache();

		RelativeLayout adView=(RelativeLayout)findViewById(R.id.adView);
		Button b1=(Button)findViewById(R.id.button5);
		Button b2=(Button)findViewById(R.id.button7);

		int buttonHeight=0;
		if(b1.getHeight()>b2.getHeight())
			buttonHeight=b1.getHeight();
		else
			buttonHeight=b2.getHeight();
		// For a 1920-pixel screen with a 150-pixel ad view and buttons of 120 and 100, the height
		// is 1920 - (150 + 120) - 40 = 1610, starting at y = 40. A height of zero or less makes
		// createBitmap throw.
		bm=Bitmap.createBitmap(bm, 0,40, bm.getWidth(), bm.getHeight()-(adView.getHeight()+buttonHeight)-40);
		return bm;
	}

	
	/**
	 * The buffers are cleared first because play() appends. With 10 questions, num 0 through 8
	 * advance to the next question, and num 9 shows the completion dialog, whose OK finishes the
	 * activity.
	 */
	public void nextQuestion(View v)
	{
		Button b=(Button)findViewById(R.id.button5);
		Animation scaleAnim=AnimationUtils.loadAnimation(this,R.anim.rotateright);
		scaleAnim.reset();
		b.startAnimation(scaleAnim);
		correctAnswer.delete(0, correctAnswer.length());
		explanationText.delete(0, explanationText.length());
		if(num < text.size() - 1)
		{
			animation();
			num = num + 1;
			play();
		}
		else if(num == text.size() - 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(true);
			builder.setMessage("You've solved all questions from this portion. Press ok for next section.");
			builder.setTitle("");
			builder.setIcon(R.drawable.age123);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * The index is decremented, then put back if it went below 0. backAnimation() gives the
	 * reverse slide used when going back.
	 */
	public void previous(View v)
	{
		Button b=(Button)findViewById(R.id.button7);
		Animation scaleAnim=AnimationUtils.loadAnimation(this,R.anim.rotateleft);
		scaleAnim.reset();
		b.startAnimation(scaleAnim);
		correctAnswer.delete(0, correctAnswer.length());
		explanationText.delete(0, explanationText.length());
		num = num - 1;
		if(num >= 0)
		{
			backAnimation();
			play();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", null);
			builder.setCancelable(true);
			builder.setMessage("No previous Question is available.");
			builder.setTitle("Caution!");
			builder.setIcon(R.drawable.ic_launcher);
			AlertDialog alert = builder.create();
			alert.show();
			num = num + 1;
		}
	}


	/**
	 * The explanation for the current question reaches the Explanation activity through
	 * utils.setExplanation. onCreate clears it with null.
	 */
	public void Explanation(View v)
	{
		Button b=(Button)findViewById(R.id.button8);
		Animation scaleAnim=AnimationUtils.loadAnimation(this,R.anim.scale);
		scaleAnim.reset();
		b.startAnimation(scaleAnim);
		// explanationText is read here, so it must already hold the current question's explanation from
		// play().
		utils.setExplanation(explanationText.toString());
		startActivity(new Intent(this,Explanation.class));
	}

	/**
	 * Grading is an exact text match between the option and correctAnswer. On a wrong pick the correct
	 * option is also highlighted. If no option matches, only the chosen one turns red.
	 * buttonCall2..4 follow the same pattern for their own option.
	 */
	public void buttonCall1(View view)
	{
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
		Button explain = (Button) findViewById(R.id.button8);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		// This reveals the explanation button once an answer is chosen.
		explain.setVisibility(View.VISIBLE);
		// All four options stop responding after one choice until play() re-enables them.
		tv11.setClickable(false);
		tv12.setClickable(false);
		tv13.setClickable(false);
		tv14.setClickable(false);
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
		scaleAnim.reset();

		TextView result = (TextView) findViewById(R.id.textView4);
		// compareTo()==0 requires identical text, so "12 years" does not match "12 years " or "12
		// Years".
		if(tv11.getText().toString().compareTo(correctAnswer.toString())==0)
		{
			result.setTextColor(Color.parseColor("#008000"));
			tv11.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			result.setText("Your Answer is Correct");
		}
		else
		{
			result.setTextColor(Color.RED);
			result.setText("Your Answer is Wrong");
			tv11.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
			// Only the first other option that matches is highlighted, checked in the order tv12,
			// tv13, tv14.
			if(tv12.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv12.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv13.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv13.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv14.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv14.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
		}
	}

	/**
	 * Grades tv12, and on a wrong pick looks for the correct option among tv11, tv13 and tv14, in
	 * that order.
	 */
	public void buttonCall2(View view)
	{
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
		Button explain = (Button) findViewById(R.id.button8);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		explain.setVisibility(View.VISIBLE);
		tv11.setClickable(false);
		tv12.setClickable(false);
		tv13.setClickable(false);
		tv14.setClickable(false);
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
		scaleAnim.reset();

		TextView result = (TextView) findViewById(R.id.textView4);
		if(tv12.getText().toString().compareTo(correctAnswer.toString())==0)
		{
			tv12.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			result.setTextColor(Color.parseColor("#008000"));
			result.setText("Your Answer is Correct");
		}
		else
		{
			result.setTextColor(Color.RED);
			result.setText("Your Answer is Wrong");
			tv12.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
			if(tv11.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv11.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv13.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv13.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv14.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv14.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
		}
	}
	
	/**
	 * Grades tv13, and on a wrong pick looks for the correct option among tv11, tv12 and tv14, in
	 * that order.
	 */
	public void buttonCall3(View view)
	{
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
		Button explain = (Button) findViewById(R.id.button8);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		explain.setVisibility(View.VISIBLE);
		tv11.setClickable(false);
		tv12.setClickable(false);
		tv13.setClickable(false);
		tv14.setClickable(false);
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
		scaleAnim.reset();

		TextView result = (TextView) findViewById(R.id.textView4);
		if(tv13.getText().toString().compareTo(correctAnswer.toString())==0)
		{
			tv13.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			result.setTextColor(Color.parseColor("#008000"));
			result.setText("Your Answer is Correct");
		}
		else
		{
			result.setTextColor(Color.RED);
			result.setText("Your Answer is Wrong");
			tv13.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
			if(tv11.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv11.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv12.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv12.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv14.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv14.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
		}
	}
	
	/**
	 * Grades tv14. On a wrong pick it checks tv11, then tv13, then tv12, which matters only when
	 * two options share the same text.
	 */
	public void buttonCall4(View view)
	{
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce));
		Button explain = (Button) findViewById(R.id.button8);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		explain.setVisibility(View.VISIBLE);
		tv11.setClickable(false);
		tv12.setClickable(false);
		tv13.setClickable(false);
		tv14.setClickable(false);
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
		scaleAnim.reset();

		TextView result=(TextView)findViewById(R.id.textView4);
		if(tv14.getText().toString().compareTo(correctAnswer.toString()) == 0)
		{
			result.setTextColor(Color.parseColor("#008000"));
			result.setText("Your Answer is Correct");
			tv14.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
		}
		else
		{
			result.setTextColor(Color.RED);
			result.setText("Your Answer is Wrong");
			tv14.setBackgroundColor(getResources().getColor(R.color.wrongSelectColor));
			if(tv11.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv11.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv13.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv13.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
			else if(tv12.getText().toString().compareTo(correctAnswer.toString())==0)
			{
				tv12.setBackgroundColor(getResources().getColor(R.color.correctSelectColor));
			}
		}
	}
	
	/**
	 * This shows question num. It resets the option colours and clickability, hides the
	 * explanation button, clears the result, and then parses the '@'-separated
	 * line.
	 */
	public void play()
	{
		TextView t1 = (TextView) findViewById(R.id.textView1);
		TextView t2 = (TextView) findViewById(R.id.textView2);
		Button b1 = (Button) findViewById(R.id.button1);
		Button b2 = (Button) findViewById(R.id.button2);
		Button b3 = (Button) findViewById(R.id.button3);
		Button b4 = (Button) findViewById(R.id.button4);
		Button b5=(Button) findViewById(R.id.button8);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);

			// Restoring the option colour and clickability undoes the highlight and lock left by
			// the buttonCall methods for the previous question.
			tv11.setBackgroundColor(getResources().getColor(R.color.optionColor));
			tv12.setBackgroundColor(getResources().getColor(R.color.optionColor));
			tv13.setBackgroundColor(getResources().getColor(R.color.optionColor));
			tv14.setBackgroundColor(getResources().getColor(R.color.optionColor));

			tv11.setClickable(true);
			tv12.setClickable(true);
			tv13.setClickable(true);
			tv14.setClickable(true);

		b5.setVisibility(View.GONE);
		TextView result = (TextView) findViewById(R.id.textView4);
		result.setText(null);
		if(text.size() > 0)
		{
			// each line holds '@'-separated fields: title, question, four options, answer, explanation
			StringBuilder tempString = new StringBuilder();
			// The title is everything before the first '@'. Every field loop stops only at an '@',
			// so a line must have at least eight of them, the last one ending the explanation, or
			// charAt runs past the end and throws.
			for(int i = 0;text.get(num).charAt(i)!='@';i++)
			{
				tempString.append(text.get(num).charAt(i));
			}
			t1.setText(tempString);

			// Appends the 1-based question number, padded with a 0 below 10: num 3 shows 04 and
			// num 9 shows 10.
			if(num < 9)
				t1.append(Html.fromHtml("<font> 0" + (num + 1) + "</font>"));
			else
				t1.append(Html.fromHtml("<font> " + (num + 1) + "</font>"));

			tempString = new StringBuilder();
			// j counts the '@'s seen so far. The '@' that opens field k is skipped by continue,
			// characters are kept while j equals k, and the next '@' breaks the loop. In "A@B@C",
			// field 1 skips 'A', skips the first '@', keeps 'B' and stops at the second '@'.
			for(int i = 0,j = 0;j<2;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 2)
					{
						break;
					}
					else if(j == 1)
					{
						continue;
					}
				}
				if (j == 1)
				{
					tempString.append(text.get(num).charAt(i));
				}
			}
			t2.setText(tempString);

			tempString = new StringBuilder();
			// Each later loop rescans the line from its start with k one higher. Here k is 2, the
			// first option, and the loops that follow fill tv12, tv13, tv14, the answer and the
			// explanation.
			for(int i = 0,j = 0;j<3;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 3)
					{
						break;
					}
					else if(j == 2)
					{
						continue;
					}
				}
				if (j == 2)
				{
					tempString.append(text.get(num).charAt(i));
				}
			}
			tv11.setText(tempString);

			tempString = new StringBuilder();
			for(int i = 0,j = 0;j<4;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 4)
					{
						break;
					}
					else if(j == 3)
					{
						continue;
					}
				}
				if (j == 3)
				{
					tempString.append(text.get(num).charAt(i));
				}
			}
			tv12.setText(tempString);

			tempString = new StringBuilder();
			for(int i = 0,j = 0;j<5;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 5)
					{
						break;
					}
					else if(j == 4)
					{
						continue;
					}
				}
				if (j == 4)
				{
					tempString.append(text.get(num).charAt(i));
				}
			}
			tv13.setText(tempString);

			tempString = new StringBuilder();
			for(int i = 0,j = 0;j<6;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 6)
					{
						break;
					}
					else if(j == 5)
					{
						continue;
					}
				}
				if (j == 5)
				{
					tempString.append(text.get(num).charAt(i));
				}
			}
			tv14.setText(tempString);


			for(int i = 0,j = 0;j<7;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 7)
					{
						break;
					}
					else if(j == 6)
					{
						continue;
					}
				}
				if (j == 6)
				{
					// This appends rather than sets, so correctAnswer must be empty before play() runs.
					correctAnswer.append(text.get(num).charAt(i));
				}
			}

			// The explanation is appended like the answer, so explanationText must also be empty
			// before play(). Anything after the eighth '@' is ignored.
			for(int i = 0,j = 0;j<8;i++)
			{
				if(text.get(num).charAt(i) == '@')
				{
					j++;
					if(j == 8)
					{
						break;
					}
					else if(j == 7)
					{
						continue;
					}
				}
				if (j == 7)
				{
					explanationText.append(text.get(num).charAt(i));
				}
			}
		}

		// An interstitial is tried at num 4 and at 15, 25, 35 and so on: above 10, a multiple of 5
		// but not of 10. At 20 or 10 it is not tried. If no ad was loaded, adShown goes back to
		// false, so the back button can try again.
		if (num == 4 || (num > 10 && num % 5 == 0 && num % 10 != 0)) {
			adShown=showAdIfLoaded();
		}
	}
	
	/**
	 * One Animation instance from translateanim drives all five question views, so they slide
	 * together when moving forward.
	 */
	public void animation()
	{
		Log.e("animation called", "animation called");
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.translateanim);
		scaleAnim.reset();
		TextView t2 = (TextView) findViewById(R.id.textView2);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		tv11.startAnimation(scaleAnim);
		tv12.startAnimation(scaleAnim);
		tv13.startAnimation(scaleAnim);
		tv14.startAnimation(scaleAnim);
		t2.startAnimation(scaleAnim);
	}
	
	/**
	 * The reverse of animation(), loaded from backtranslate, for going back.
	 */
	public void backAnimation() {
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.backtranslate);
		scaleAnim.reset();
		TextView t2 = (TextView) findViewById(R.id.textView2);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		t2.startAnimation(scaleAnim);
		tv11.startAnimation(scaleAnim);
		tv12.startAnimation(scaleAnim);
		tv13.startAnimation(scaleAnim);
		tv14.startAnimation(scaleAnim);
	}
	
	/**
	 * State 0 hides all seven buttons. Any other state shows only button7, button8 and button5, so
	 * button1 to button4 stay hidden once the quiz starts.
	 */
	public void buttonVisibility(int state)
	{
		Button b1 = (Button) findViewById(R.id.button1);
		Button b2 = (Button) findViewById(R.id.button2);
		Button b3 = (Button) findViewById(R.id.button3);
		Button b4 = (Button) findViewById(R.id.button4);
		Button b5 = (Button) findViewById(R.id.button7);
		Button b6 = (Button) findViewById(R.id.button8);
		Button b7 = (Button) findViewById(R.id.button5);
		if(state == 0)
		{
			b1.setVisibility(View.GONE);
			b2.setVisibility(View.GONE);
			b3.setVisibility(View.GONE);
			b4.setVisibility(View.GONE);
			b5.setVisibility(View.GONE);
			b6.setVisibility(View.GONE);
			b7.setVisibility(View.GONE);
		}
		else
		{
			b5.setVisibility(View.VISIBLE);
			b6.setVisibility(View.VISIBLE);
			b7.setVisibility(View.VISIBLE);			
		}
	}

	
	/**
	 * promptCheck.txt counts the openings on which the hint was shown. A missing file leaves ret
	 * as "", which starts the timer and writes "1". Values "1" to "4" start it and write the next
	 * number, and "5" does nothing, so the hint appears on the first five openings only.
	 */
	public void promptCheck() {
		String ret = "";
		try {
			InputStream inputStream = openFileInput("promptCheck.txt");
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				ret = bufferedReader.readLine();
			}
			inputStream.close();
		}
		catch (FileNotFoundException e) {
			Log.e(TAG, "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e(TAG, "Can not read file: " + e.toString());
		}
		
		// compareTo()==0 is an exact string match, so a value such as "1 " falls through to the
		// final branch and restarts the count at "1".
		if(ret.compareTo("1") == 0)
		{
			countDownTimer.start();
			writeToPromptFile("2");
		}
		else if(ret.compareTo("2") == 0)
		{
			countDownTimer.start();
			writeToPromptFile("3");
		}
		else if(ret.compareTo("3") == 0)
		{
			countDownTimer.start();
			writeToPromptFile("4");
		}
		else if(ret.compareTo("4") == 0)
		{
			countDownTimer.start();
			writeToPromptFile("5");
		}
		else if(ret.compareTo("5") == 0)
		{
			; //Do Nothing
		}
		else
		{
			countDownTimer.start();
			writeToPromptFile("1");
		}
		// The swipe hint shows on each opening that starts its timer.
		if(ret.compareTo("5") != 0)
			startingVisibility(1);
	}
	
	/**
	 * MODE_PRIVATE replaces the whole file, so it holds only the latest value. If the write fails
	 * it is only logged, the stored count stays the same, and the hint shows again next time.
	 */
	public void writeToPromptFile(String data) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("promptCheck.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e) {
			Log.e(TAG, "File write failed: " + e.toString());
		} 
	}
	/**
	 * A dialog that shows only the given image, centred horizontally, which the user cannot
	 * cancel.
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
			// Each show() builds a new rotation: one full turn every 3000 ms around the image
			// centre (0.5 of its own width and height), linear and repeating until the dialog is
			// dismissed.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
					.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(3000);
			iv.setAnimation(anim);
			iv.startAnimation(anim);
		}
	}

}
