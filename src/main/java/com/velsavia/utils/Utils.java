package com.velsavia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.velsavia.R;
import com.velsavia.adapter.ResultsListDataClass;
import com.velsavia.random_quiz.model.User;
import com.velsavia.random_quiz.model.UserAnswerSelection;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values and helpers: the backend addresses, the hand-offs between screens
 * (question file, direction, tips category, test time, explanation text), the state of the
 * random quiz and a few small tools.
 */
public class Utils {

	public static String BaseURL = "https://app-backend.example";
	public static String url = BaseURL + "/iq_test_preparation/";

	// Background of the question screens, chosen by ActivityHomeSub (0..6).
	public static int backgroundImageId = 0;
	public static int[] bgImages = { R.drawable.bg_image_1, R.drawable.bg_image_2, R.drawable.bg_image_3,
			R.drawable.bg_image_4, R.drawable.bg_image_5, R.drawable.bg_image_6, R.drawable.bg_image_7 };

	private static String qTextFile;
	private static String qDirection;
	private static int fileName;
	private static int time;
	private static String explanation;

	// Label of the daily test being taken ("Today", "Yesterday", weekday).
	public static String testDate = "";

	// Random quiz: the opponent and the running score.
	public static String compName = "";
	public static String compImage = "";
	public static int userCorrectOption = 0;
	public static int userTotalAttempts = 0;
	public static int computerAttempts = 0;
	public static List<UserAnswerSelection> userSelection = new ArrayList<UserAnswerSelection>();
	public static JSONArray quizQuestionArray;
	public static boolean attemptingQuiz = false;
	public static List<User> userList = new ArrayList<User>();

	// The result row handed to UserProfile.
	public static ResultsListDataClass userResult;

	public Utils() {
	}

	public static void setQTextFile(String file) {
		qTextFile = file;
	}

	public static String getQTextFile() {
		return qTextFile;
	}

	public static void setQDirection(String direction) {
		qDirection = direction;
	}

	public static String getQDirection() {
		return qDirection;
	}

	/** Tips category: 1 number pattern ... 10 shapes. */
	public static void setFileName(int number) {
		fileName = number;
	}

	public static int getFileName() {
		return fileName;
	}

	/** Practice test time in seconds. */
	public static void setTime(int seconds) {
		time = seconds;
	}

	public static int getTime() {
		return time;
	}

	/** Explanation text shown by Explanation. */
	public static void setExplanation(String text) {
		explanation = text;
	}

	public static String getExplanation() {
		return explanation;
	}

	/** The non-blank lines of an asset file; empty when the file can't be read. */
	public static List<String> readFromFile(String name, Context context) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	/** The first image with the second one below it. */
	public Bitmap combineImages(Bitmap top, Bitmap bottom) {
		int width = Math.max(top.getWidth(), bottom.getWidth());
		Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(top, 0f, 0f, null);
		canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, top.getHeight(), null);
		return result;
	}

	/**
	 * True when version a is older than b ("x.y.z"), compared part by part as numbers: 1.0.9 is older than 1.0.10.
	 * A value that is not such a version is never older.
	 */
	public static boolean isOlderVersion(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
				if (p != q)
					return p < q;
			}
		} catch (NumberFormatException e) {
			// not a version: no update is offered
		}
		return false;
	}

	/** A position with its ordinal suffix: "1st", "22nd", "103rd", "11th", "5th". */
	public static String ordinal(String n) {
		if (n.endsWith("1") && !n.endsWith("11"))
			return n + "st";
		if (n.endsWith("2") && !n.endsWith("12"))
			return n + "nd";
		if (n.endsWith("3") && !n.endsWith("13"))
			return n + "rd";
		return n + "th";
	}

	/** A queue made for one request: it stops once that request has finished, so its threads end. */
	public static RequestQueue stopWhenFinished(final RequestQueue queue) {
		queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				queue.stop();
			}
		});
		return queue;
	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the app with this package is running in the foreground. */
	public static boolean isAppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}

	/** The possessive for a gender: "his", "her", or "their" when unknown. */
	public static String getGender(String gender) {
		if ("male".equalsIgnoreCase(gender))
			return "his";
		if ("female".equalsIgnoreCase(gender))
			return "her";
		return "their";
	}
}
