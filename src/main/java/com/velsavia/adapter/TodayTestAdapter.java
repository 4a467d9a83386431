/*
 * Lists tests in a RecyclerView, each card showing the test's date string and a tick when
 * testSolved is true. A tap looks up the test by its adapter position and stores the test's date
 * in the static Utils.testDate. It then starts TakeTestActivity with the test id, the date and the
 * position as extras.
 */
package com.velsavia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavia.R;
import com.velsavia.activity.TakeTestActivity;
import com.velsavia.db.classes.Test;
import com.velsavia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TodayTestAdapter extends RecyclerView.Adapter<TodayTestAdapter.RecyclerViewHolder> {

    List<Test> list;
    Context context;
    String currentDate;
    /**
     * The calendar is created once with the adapter, so onClick formats the moment the adapter was
     * built, not the moment of the tap.
     */
    Calendar calendar = Calendar.getInstance();

    public TodayTestAdapter(Context context, List<Test> list) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public TodayTestAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.todat_test_item,parent,false);
        return new TodayTestAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TodayTestAdapter.RecyclerViewHolder holder, int position) {
        holder.tv_testDate.setText(list.get(position).date);
        // Both branches set visibility, so a recycled holder never keeps the tick of another test.
        // GONE also removes the icon's space from the layout.
        if(list.get(position).testSolved) {
            holder.tickIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tickIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_testDate,tv_testTitle;
        RelativeLayout cardView;
        ImageView tickIcon;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_testDate = (TextView)itemView.findViewById(R.id.tv_testDate);
            cardView = (RelativeLayout)itemView.findViewById(R.id.test_cardview);
            tickIcon = (ImageView)itemView.findViewById(R.id.tick_icon);

            // The holder listens once per view and works out which test was tapped at click time
            // through getAdapterPosition.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int mPosition = getAdapterPosition();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // currentDate is only stored in the field and logged.
            currentDate = formatter.format(calendar.getTime());
            Log.e("curren_adapter",currentDate);

            // Utils.testDate is set before the activity starts, so this static value matches the
            // test_date extra.
            Utils.testDate = list.get(mPosition).date;

            Intent intent = new Intent(context, TakeTestActivity.class);
            intent.putExtra("test_id", list.get(mPosition).Id);
            intent.putExtra("test_date", list.get(mPosition).date);
            intent.putExtra("index",mPosition);
            context.startActivity(intent);


        }

    }
}
