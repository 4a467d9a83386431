/*
 * Inflates the fragment__discussion__forum layout as this fragment's view, with no state,
 * listeners or logic of its own; attaching it to the container is left to the fragment framework.
 */
package com.velsavia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsavia.R;

public class Fragment_Discussion_Forum extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return  inflater.inflate(R.layout.fragment__discussion__forum, container, false);
    }
}
