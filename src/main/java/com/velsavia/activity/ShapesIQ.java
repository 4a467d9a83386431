/*
 * Runs a picture quiz that reads the question lines of "shapesiq.txt", shuffles them and shows one
 * at a time. Closing the direction dialog in onCreate reveals the quiz and calls play(). play()
 * parses the line at the static index num into drawable names for the question and four options,
 * and into the answer and explanation buffers. The optNCall handlers then grade a pick against
 * answer, and nextQuestion and previous move num before calling play() again. The header button
 * shares a screenshot through the Facebook ShareDialog, and onActivityResult later dismisses its
 * progress dialog; interstitial ads are tried on back presses and at set question indexes.
 */
package com.velsavia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavia.R;
import com.velsavia.utils.MyCustomProgressDialog;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;
import com.velsavia.utils.advertising.MyInterstitialActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShapesIQ extends MyInterstitialActivity {

	/**
	 * Correct option number of the current question, as text such as "3". play() fills it and the
	 * optNCall handlers read it. It is static, so every instance of this screen shares it, and
	 * onCreate empties it.
	 */
	private static StringBuilder answer=new StringBuilder();
	/**
	 * Explanation text of the current question, filled by play() and handed on by
	 * Explanation(View). It is static and shared like answer.
	 */
	private static StringBuilder explanation=new StringBuilder();
	private static Random random = new Random();
	/**
	 * Index into text of the question on screen. It is static, so onCreate sets it back to 0.
	 */
	private static int num=0;
	TextView opt1,opt2,opt3,opt4,question,msgText,questionNo;
	Button forwardButton,previousButton,explanationButton;
	private ProgressDialog dialog = null;
	/**
	 * Shuffled question lines, one per question, each in the colon-separated format that play()
	 * parses.
	 */
	private List<String> text=new ArrayList<String>();
	private List<String> fileLines=new ArrayList<String>();
	RelativeLayout shapesIqLayout,scrollLayout;
	Animation scaleAnim,rotateRightAnim,rotateLeftAnim,translateAnim,translateBackAnim;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	private MyCustomProgressDialog pDialog;

	/**
	 * True once an interstitial has been tried, by a back press or by play(). After that a back
	 * press finishes straight away.
	 */
	boolean adShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shapes_iq);    
		//Capture button clicks
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
			// The first press tries an interstitial and stays on the screen if one showed; a
			// second press then finishes.
			public void onClick(View arg0) {
				arg0.startAnimation(AnimationUtils.loadAnimation(ShapesIQ.this, android.R.anim.fade_in));
				if(!adShown) {
					boolean didShow = showAdIfLoaded();
					adShown = true;
					if(didShow)
						return;
				}
				finish();
			}
		});

		pDialog= new MyCustomProgressDialog(this);

		((ImageView) findViewById(R.id.header_back_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				pDialog.show();
				shareQuestion();

			}
		});
		opt1=(TextView)findViewById(R.id.opt1shape);
		opt2=(TextView)findViewById(R.id.opt2shape);
		opt3=(TextView)findViewById(R.id.opt3shape);
		opt4=(TextView)findViewById(R.id.opt4shape);
		question=(TextView)findViewById(R.id.qshape);
		msgText=(TextView)findViewById(R.id.msg);
		questionNo=(TextView)findViewById(R.id.question);
		forwardButton=(Button)findViewById(R.id.forwardbutton);
		previousButton=(Button)findViewById(R.id.previousbutton);
		explanationButton=(Button)findViewById(R.id.explanationbutton);
		shapesIqLayout=(RelativeLayout)findViewById(R.id.shapesIqLayout);
		scrollLayout=(RelativeLayout)findViewById(R.id.scrollLayout);
		rotateRightAnim=AnimationUtils.loadAnimation(this, R.anim.rotateright);
		rotateLeftAnim=AnimationUtils.loadAnimation(this, R.anim.rotateleft);
		translateAnim=AnimationUtils.loadAnimation(this, R.anim.translateanim);
		translateBackAnim=AnimationUtils.loadAnimation(this, R.anim.backtranslate);
		scaleAnim=AnimationUtils.loadAnimation(this, R.anim.scale);
		shapesIqLayout.setVisibility(View.GONE);
		// Each opening starts from the first question with empty buffers.
		num=0;
		answer.delete(0,answer.length());
		explanation.delete(0, explanation.length());
		int index;
		text.clear();
		fileLines=Utils.readFromFile("shapesiq.txt",this);
		// Moves every line from fileLines into text in random order, a shuffle without repeats. An
		// empty file leaves text empty, and play() then skips parsing.
		while(fileLines.isEmpty()==false) {
			index = random.nextInt(fileLines.size());
			text.add(fileLines.get(index));
			fileLines.remove(index);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK and cancel run the same three steps, so the quiz starts however the direction dialog
		// is closed.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				shapesIqLayout.setVisibility(View.VISIBLE);
				play();
				animation(1);
			}			
		});
		builder.setCancelable(true);
		builder.setMessage("For each question determine the shape that best fits the pattern of the previous shape.\nSelect most suitable answer out of the choices from the list.\nYou might need to scroll up or down to see full question and options.\nAnswer and explanation is available for each question.");
		builder.setTitle("Direction");
		builder.setIcon(R.drawable.shapesiq);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				shapesIqLayout.setVisibility(View.VISIBLE);
				play();
				animation(1);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Load banner ads unless the in-app purchase was made
		SharedPreferences myPrefs = getSharedPreferences("in_app_purchase_info", Context.MODE_PRIVATE);
		// Any nonzero "info" value counts as purchased and skips the banner.
		int count = myPrefs.getInt("info", 0);
		if (count == 0) {
			RelativeLayout adView = (RelativeLayout) this.findViewById(R.id.adView);
			new MyBannerAd(this, adView).loadBannerAd();

		}
	}

	@Override
	public void onBackPressed() {
		// The first back press tries an interstitial. If play() has already tried one at a
		// question index, adShown is set and the press finishes at once.
		if(!adShown) {
			boolean didShow = showAdIfLoaded();
			adShown = true;
			// Finish only if no interstitial ad has been shown
			if(didShow)
				return;
		}
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Handle item selection 
		switch (item.getItemId()) { 
		case R.id.app_settings:
			Intent i=new Intent(this,Settings.class);
			startActivity(i);
			return true;
		case R.id.share2:
			dialog = ProgressDialog.show(this, "Share Question on Facebook",
					"Please wait while question is sharing on your facebook timeline", true);
			shareQuestion();
			return true;
		case R.id.moreapps:
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
			startActivity(marketIntent);
			return true;

		case R.id.rate2:

			Intent marketIntent3 = new Intent(Intent.ACTION_VIEW);
			marketIntent3.setData(Uri.parse("market://details?id=com.velsavia.iqtestprepration.iqtest"));
			startActivity(marketIntent3);
			return true; 

		default: 
			return super.onOptionsItemSelected(item); 
		} 

	} 

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the share dialog's result to the Facebook callback manager, then dismisses the
		// progress dialog that the header button showed. A screen recreated while sharing has no
		// callback manager.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
		pDialog.dismiss();

	}
	/**
	 * Builds a new callback manager and ShareDialog on each call. It passes a screenshot and the
	 * app_ad drawable to Utils.combineImages and shares the returned bitmap as one photo. Callers
	 * show a progress dialog first, and the header button's dialog is dismissed in
	 * onActivityResult.
	 */
	public void shareQuestion() {


		FacebookSdk.sdkInitialize(this.getApplicationContext());
		 callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		Bitmap  icon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.app_ad);
		Bitmap shareIcon=takeScreenshot();
		Utils utils=new Utils();
		shareIcon =utils.combineImages(shareIcon, icon);

		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(shareIcon)
				.build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
		shareDialog.show(content);



	}

	/**
	 * Clears both buffers before play() refills them, because play() only appends. On the last
	 * question it shows a closing dialog whose OK finishes the screen. With no questions, num is 0
	 * and text.size()-1 is -1, so neither branch runs and the tap does nothing.
	 */
	public void nextQuestion(View v){
		rotateRightAnim.reset();
		forwardButton.startAnimation(rotateRightAnim);
		answer.delete(0,answer.length());
		explanation.delete(0, explanation.length());
		if(num<text.size()-1){
			// The slide starts before num moves. play() then draws the next question while it
			// runs.
			animation(1);
			num++;
			play();
		}
		else if(num==text.size()-1){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			});
			builder.setCancelable(true);
			builder.setMessage("You've solved all questions from this portion. Press ok for next section.");
			builder.setTitle("");
			builder.setIcon(R.drawable.age123);
			AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

	/**
	 * Decrements num first and tests it afterwards. From the first question, num 0 becomes -1, the
	 * caution dialog appears and num goes back to 0, so the screen stays where it was.
	 */
	public void previous(View v){

		rotateLeftAnim.reset();
		previousButton.startAnimation(rotateLeftAnim);
		answer.delete(0,answer.length());
		explanation.delete(0, explanation.length());
		num--;
		if(num>=0){
			animation(0);
			play();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", null);
			builder.setCancelable(true);
			builder.setMessage("No previous Question is available.");
			builder.setTitle("Caution!");
			builder.setIcon(R.drawable.ic_launcher);
			AlertDialog dialog = builder.create();
			dialog.show();
			num++;
		}

	}

	/**
	 * Hands the explanation of the current question to Utils.setExplanation and then opens the
	 * Explanation activity.
	 */
	public void Explanation(View v){
		scaleAnim.reset();
		explanationButton.startAnimation(scaleAnim);
		Utils.setExplanation(explanation.toString());
		Intent i = new Intent(this, Explanation.class);
		startActivity(i);
	}

	/**
	 * Grades a pick of the first option. All four options are locked until play() unlocks them. A
	 * match with answer "1" marks this option correct in green. Otherwise this option gets the
	 * wrong mark and the option named by answer gets the correct mark. If answer is not "1" to
	 * "4", no option is marked correct.
	 */
	public void opt1Call(View v){

		explanationButton.setVisibility(View.VISIBLE);
		// This locks all four options after one pick. play() unlocks them for the next question.
		opt1.setClickable(false);
		opt2.setClickable(false);
		opt3.setClickable(false);
		opt4.setClickable(false);
		opt1.startAnimation(scaleAnim);
		// answer holds only the answer field of the current line, so an exact compare with "1" is
		// enough.
		if(answer.toString().compareTo("1")==0){
			opt1.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);
			msgText.setTextColor(Color.parseColor("#008000"));
			msgText.setText("Your Answer is Correct");
			msgText.setVisibility(View.VISIBLE);
		}
		else{
			msgText.setTextColor(Color.RED);
			msgText.setText("Your Answer is Wrong");
			msgText.setVisibility(View.VISIBLE);
			opt1.setCompoundDrawablesWithIntrinsicBounds( R.drawable.wrong, 0, 0, 0);
			if(answer.toString().compareTo("2")==0){
				opt2.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("3")==0){
				opt3.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("4")==0){
				opt4.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
		}

	}

	/**
	 * Same grading as opt1Call, for the second option.
	 */
	public void opt2Call(View v){

		explanationButton.setVisibility(View.VISIBLE);
		opt1.setClickable(false);
		opt2.setClickable(false);
		opt3.setClickable(false);
		opt4.setClickable(false);
		opt2.startAnimation(scaleAnim);
		if(answer.toString().compareTo("2")==0){
			opt2.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);
			msgText.setTextColor(Color.parseColor("#008000"));
			msgText.setText("Your Answer is Correct");
			msgText.setVisibility(View.VISIBLE);
		}
		else{
			msgText.setTextColor(Color.RED);
			msgText.setText("Your Answer is Wrong");
			msgText.setVisibility(View.VISIBLE);
			opt2.setCompoundDrawablesWithIntrinsicBounds( R.drawable.wrong, 0, 0, 0);
			if(answer.toString().compareTo("1")==0){
				opt1.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("3")==0){
				opt3.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("4")==0){
				opt4.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
		}

	}

	/**
	 * Same grading as opt1Call, for the third option.
	 */
	public void opt3Call(View v){

		explanationButton.setVisibility(View.VISIBLE);
		opt1.setClickable(false);
		opt2.setClickable(false);
		opt3.setClickable(false);
		opt4.setClickable(false);
		opt3.startAnimation(scaleAnim);
		if(answer.toString().compareTo("3")==0){
			opt3.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);
			msgText.setTextColor(Color.parseColor("#008000"));
			msgText.setText("Your Answer is Correct");
			msgText.setVisibility(View.VISIBLE);
		}
		else{
			msgText.setTextColor(Color.RED);
			msgText.setText("Your Answer is Wrong");
			msgText.setVisibility(View.VISIBLE);
			opt3.setCompoundDrawablesWithIntrinsicBounds( R.drawable.wrong, 0, 0, 0);
			if(answer.toString().compareTo("1")==0){
				opt1.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("2")==0){
				opt2.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("4")==0){
				opt4.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
		}

	}

	/**
	 * Same grading as opt1Call, for the fourth option.
	 */
	public void opt4Call(View v){

		explanationButton.setVisibility(View.VISIBLE);
		opt1.setClickable(false);
		opt2.setClickable(false);
		opt3.setClickable(false);
		opt4.setClickable(false);
		opt4.startAnimation(scaleAnim);
		if(answer.toString().compareTo("4")==0){
			opt4.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);
			msgText.setTextColor(Color.parseColor("#008000"));
			msgText.setText("Your Answer is Correct");
			msgText.setVisibility(View.VISIBLE);
		}
		else{
			msgText.setTextColor(Color.RED);
			msgText.setText("Your Answer is Wrong");
			msgText.setVisibility(View.VISIBLE);
			opt4.setCompoundDrawablesWithIntrinsicBounds( R.drawable.wrong, 0, 0, 0);
			if(answer.toString().compareTo("1")==0){
				opt1.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("2")==0){
				opt2.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
			else if(answer.toString().compareTo("3")==0){
				opt3.setCompoundDrawablesWithIntrinsicBounds( R.drawable.correct, 0, 0, 0);}
		}

	}

	/**
	 * Resets the marks, clickability, explanation button and message from the last pick, then
	 * parses text.get(num). Field k is the run of characters after the k-th colon and before the
	 * next one. Example: "Q:img1:a:b:c:d:3:because:" gives title "Q", question image img1, options
	 * a to d, answer "3" and explanation "because". A line needs at least eight colons, because
	 * the last loop stops only at the eighth; with fewer, charAt runs past the end and throws.
	 * answer and explanation are appended to, so callers must empty them first.
	 */
	public void play(){
		opt1.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		opt2.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		opt3.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		opt4.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		opt1.setClickable(true);
		opt2.setClickable(true);
		opt3.setClickable(true);
		opt4.setClickable(true);
		explanationButton.setVisibility(View.GONE);
		msgText.setText(null);
		msgText.setVisibility(View.GONE);
		if(text.size()>0){
			// Each line holds ':'-separated fields: title, question image, four option images, answer, explanation
			StringBuilder name = new StringBuilder();
			String imageName = null;

			// The title is every character before the first colon.
			for(int i = 0; text.get(num).charAt(i)!=':'; i++)
			{
				name.append(text.get(num).charAt(i));
			}

			questionNo.setText(name.toString());
			// Pads single-digit question numbers: num 0 shows " 01", num 8 shows " 09", num 9
			// shows " 10".
			if(num<9)
				questionNo.append(Html.fromHtml("<font> 0"+(num+1)+"</font>"));
			else
				questionNo.append(Html.fromHtml("<font> "+(num+1)+"</font>"));

			name=new StringBuilder();
			int count=0;



			// count is the number of colons seen so far. Characters are kept while count is 1, and
			// the loop stops at the second colon.
			for(int i = 0; ; i++)
			{
				if(text.get(num).charAt(i)==':')count++;
				if(count==2)
					break;
				if(count==1 && text.get(num).charAt(i)!=':')
					name.append(text.get(num).charAt(i));

			}
			imageName = name.toString();
			Log.e("imageName",imageName);

			// getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
			// then clears the background.
			question.setBackgroundResource(getResources().getIdentifier(imageName,
					"drawable", "com.velsavia.iqtestprepration.iqtest"));
			name=new StringBuilder();
			count=0;
			// Same scan with counts 2 and 3, giving the first option's image.
			for(int i = 0; ; i++)
			{
				if(text.get(num).charAt(i)==':')count++;
				if(count==3)
					break;
				if(count==2 && text.get(num).charAt(i)!=':')
					name.append(text.get(num).charAt(i));

			}
			imageName = name.toString();

			opt1.setBackgroundResource(getResources().getIdentifier(imageName, "drawable",
					"com.velsavia.iqtestprepration.iqtest"));
			name=new StringBuilder();
			count=0;
			// Same scan with counts 3 and 4, giving the second option's image.
			for(int i = 0; ; i++)
			{
				if(text.get(num).charAt(i)==':')count++;
				if(count==4)
					break;
				if(count==3 && text.get(num).charAt(i)!=':')
					name.append(text.get(num).charAt(i));

			}
			imageName = name.toString();

			opt2.setBackgroundResource(getResources().getIdentifier(imageName, "drawable",
					"com.velsavia.iqtestprepration.iqtest"));
			name=new StringBuilder();
			count=0;
			// Same scan with counts 4 and 5, giving the third option's image.
			for(int i = 0; ; i++)
			{
				if(text.get(num).charAt(i)==':')count++;
				if(count==5)
					break;
				if(count==4 && text.get(num).charAt(i)!=':')
					name.append(text.get(num).charAt(i));

			}
			imageName = name.toString();

			opt3.setBackgroundResource(getResources().getIdentifier(imageName, "drawable",
					"com.velsavia.iqtestprepration.iqtest"));
			name=new StringBuilder();
			count=0;
			// Same scan with counts 5 and 6, giving the fourth option's image.
			for(int i = 0; ; i++)
			{
				if(text.get(num).charAt(i)==':')count++;
				if(count==6)
					break;
				if(count==5 && text.get(num).charAt(i)!=':')
					name.append(text.get(num).charAt(i));

			}
			imageName = name.toString();

			opt4.setBackgroundResource(getResources().getIdentifier(imageName, "drawable",
					"com.velsavia.iqtestprepration.iqtest"));
			count=0;
			// Field after the sixth colon is the correct option number; the optNCall handlers
			// compare it with "1" to "4".
			for(int i = 0; ; i++)
			{
				if(text.get(num).charAt(i)==':')count++;
				if(count==7)
					break;
				if(count==6 && text.get(num).charAt(i)!=':')
					answer.append(text.get(num).charAt(i));
			}
			// The explanation field goes to its own buffer, which Explanation(View) hands on through
			// Utils.setExplanation.
			count=0;
			for(int i = 0; ; i++)
			{

				if(text.get(num).charAt(i)==':')count++;
				if(count==8)
					break;
				if(count==7 && text.get(num).charAt(i)!=':')
					explanation.append(text.get(num).charAt(i));
			}
		}
		// Tries an interstitial at num 4 and at 15, 25, 35 and so on. num 15 passes because 15 % 5
		// is 0 and 15 % 10 is 5. num 20 fails because 20 % 10 is 0, and num 5 fails because it is
		// not above 10. adShown takes the result, so a later back press tries again only if no ad
		// showed.
		if(num==4 || (num > 10 && num % 5 == 0 && num % 10 != 0))
			adShown = showAdIfLoaded();
	}

	/**
	 * dir 1 plays the forward slide for nextQuestion and the first question; any other value plays
	 * the backward slide for previous.
	 */
	public void animation(int dir){
		if(dir==1){
			translateAnim.reset();
			scrollLayout.startAnimation(translateAnim);
		}
		else{
			translateBackAnim.reset();
			scrollLayout.startAnimation(translateBackAnim);
		}
	}

	/**
	 * Captures the root view's drawing cache and crops it: 40 pixels come off the top, and the
	 * taller navigation button's height plus the ad layout's height come off the bottom. Example:
	 * a 1920-pixel view with buttons 120 and 100 tall and a 150-pixel ad area gives a crop
	 * 1920-120-150-40 = 1610 pixels high.
	 */
	public Bitmap takeScreenshot() {
		View v = findViewById(android.R.id.content).getRootView();
		v.setDrawingCacheEnabled(true);
		Bitmap bm = v.getDrawingCache();
		RelativeLayout adlayout=(RelativeLayout)this.findViewById(R.id.adView);
		Button b1 = (Button)this.findViewById(R.id.forwardbutton);
		Button b2 = (Button)this.findViewById(R.id.previousbutton);
		int h1=b1.getHeight();
		int h2=b2.getHeight();
		// Starts from the previous button's height and takes the forward button's if it is taller,
		// so h3 is the larger of the two.
		int h3=h2;
		if(h1>h2)
			h3=h1;
		return Bitmap.createBitmap(bm, 0, 40, bm.getWidth(),bm.getHeight()-h3-adlayout.getHeight()-40);
	}

}
