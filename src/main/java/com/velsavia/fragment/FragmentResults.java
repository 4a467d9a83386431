/*
 * Shows a list of results taken from a parent PaidTestActivity, or a message when there are none
 * or loading failed. Views and a Volley queue are set up in onCreateView, and what is shown is
 * chosen again on every onResume from the parent's code_of_results and testResults. getPosition
 * and getReport open follow-up screens with the given id as an intent extra, and
 * notifyDataSetChanged refreshes the list once an adapter exists.
 */
package com.velsavia.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.activity.PaidResultReport;
import com.velsavia.activity.ResultsListActivityMonthly;
import com.velsavia.adapter.CustomAdapterResults;

public class FragmentResults extends Fragment {

    PaidTestActivity parentFragment = null;
    View root;
    ListView list = null;
    CustomAdapterResults adapter;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RequestQueue queue;
    TextView no_data_found_text;
    RelativeLayout no_data_found_layout;
    public String result_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached; the fragment system adds the returned root to
        // container itself.
        root = inflater.inflate(R.layout.fragmentresults, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        editor = sharedPreferences.edit();
        // Created here and stopped in onDestroyView, so the queue lives only as long as this view.
        queue = Volley.newRequestQueue(getActivity());

        list = (ListView) root.findViewById(R.id.list);
        no_data_found_text = (TextView) root.findViewById(R.id.no_data_found_text);
        no_data_found_layout = (RelativeLayout) root.findViewById(R.id.no_data_found_layout);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("results on resume", "results on resume");
        // The parent PaidTestActivity fragment, or the data of activity.PaidTestActivity; it is
        // fetched again on each resume.
        parentFragment = PaidTestActivity.of(this);
        // Code 200 shows the results list, 5 shows "No Result Found", and any other code shows the
        // error text; only the 200 branch changes the list's visibility.
        if (parentFragment.code_of_results == 200) {

            list.setVisibility(View.VISIBLE);
            no_data_found_layout.setVisibility(View.INVISIBLE);
            // A new adapter is built on each resume, so the list reflects testResults as read at
            // that moment.
            adapter = new CustomAdapterResults(getActivity(), parentFragment.testResults, FragmentResults.this);
            list.setAdapter(adapter);
        } else if (parentFragment.code_of_results == 5) {
            no_data_found_layout.setVisibility(View.VISIBLE);
            no_data_found_text.setText("No Result Found");
        } else {
            no_data_found_layout.setVisibility(View.VISIBLE);
            no_data_found_text.setText("Problem Occurred During Fetching Results");

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void getPosition(String position_id) {
        // Set before startActivity, so the static field already holds "p" when the new activity is
        // created.
        Fragment_Contest.test_type = "p";
        Intent intent = new Intent(getActivity(), ResultsListActivityMonthly.class);
        intent.putExtra("position_item_clicked", position_id);
        getActivity().startActivity(intent);
    }

    public void getReport(String resultId) {
        // Kept in the public field as well as passed as the "result_id" extra.
        result_id = resultId;
        Intent intent = new Intent(getActivity(), PaidResultReport.class);
        intent.putExtra("result_id", result_id);
        getActivity().startActivity(intent);
    }

    public void notifyDataSetChanged() {
        // adapter stays null until a resume has taken the 200 branch, so a call before then does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue made in onCreateView; a new one is created if the view is built again.
        queue.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
