package com.velsavia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.utils.Utils;
import com.velsavia.utils.advertising.MyBannerAd;

import java.util.List;

/**
 * Tips and tricks of one category, chosen by Utils.setFileName: 1 number pattern, 2 mental
 * arithmetic, 3 verbal aptitude, 4 blood relations, 5 time and date, 6 time speed and distance,
 * 7 age problems, 8 work profit and loss, 9 logical reasoning, 10 shapes IQ. The tips are the
 * lines of an asset file.
 */
public class TipsnTricks extends Activity {

	private static final String[] TITLES = { "Number Pattern", "Mental Arithmetic", "Verbal Aptitude",
			"Blood Relations", "Time And Date", "Time Speed and Distance", "Age Problem", "Work Profit and Loss",
			"Logical Reasoning", "Shapes IQ" };
	private static final String[] FILES = { "tips_number_pattern.txt", "tips_mental_arithmetic.txt",
			"tips_verbal_aptitude.txt", "tips_blood_relations.txt", "tips_time_and_date.txt",
			"tips_time_speed_distance.txt", "tips_age_problems.txt", "tips_work_profit_loss.txt",
			"tips_logical_reasoning.txt", "tips_shapes_iq.txt" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explanation);
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(TipsnTricks.this, android.R.anim.fade_in));
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.header_title);
		TextView tipsText = (TextView) findViewById(R.id.explanation_text);
		int number = Utils.getFileName();
		if (number < 1 || number > FILES.length) {
			title.setText("Tips and Tricks");
			tipsText.setText("No tips available.");
		} else {
			title.setText("Tips: " + TITLES[number - 1]);
			List<String> tips = Utils.readFromFile(FILES[number - 1], this);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < tips.size(); i++)
				text.append(i + 1).append(". ").append(tips.get(i).trim()).append("\n\n");
			tipsText.setText(tips.isEmpty() ? "No tips available." : text.toString().trim());
		}
		// Banner ads are shown only while no purchase flag is stored
		SharedPreferences prefs = getSharedPreferences("in_app_purchase_info", MODE_PRIVATE);
		if (prefs.getInt("info", 0) == 0) {
			new MyBannerAd(this, (RelativeLayout) findViewById(R.id.adView)).loadBannerAd();
		}
	}
}
