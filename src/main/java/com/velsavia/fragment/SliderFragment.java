/*
 * Shows a single image whose drawable resource id is passed in through the arguments bundle built
 * by newInstance.
 */
package com.velsavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velsavia.R;

public class SliderFragment extends Fragment {

	int imageId;
	View root;

	/**
	 * Putting the id in the arguments lets the framework restore it when it recreates the
	 * fragment.
	 */
	public static final SliderFragment newInstance(int imageResId) {
		SliderFragment f = new SliderFragment();
		Bundle bdl = new Bundle(1);
		bdl.putInt("img_rsc_id", imageResId);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_slider, container, false);
		// Arguments are present only when the fragment was created through newInstance.
		imageId = getArguments().getInt("img_rsc_id");
		ImageView imageView = (ImageView) root.findViewById(R.id.slider_image);
		imageView.setImageResource(imageId);

		return root;
	}

}
