/*
 * Lists purchasable tests with title, full price, discounted price and question count. Tapping buy
 * shows an ad when the host is ActivityHomeSub, then passes the test's id, question count, title,
 * in-app product id and row position to the fragment's upgrade. Tapping the title area opens a
 * dialog with the test's details.
 */
package com.velsavia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavia.R;
import com.velsavia.activity.ActivityHomeSub;
import com.velsavia.db.classes.AllTestDataClass;
import com.velsavia.fragment.FragmentsAllTests;

import java.util.ArrayList;

public class CustomAdapterAllTests  extends ArrayAdapter<AllTestDataClass> {
    Context context;
    FragmentsAllTests fragment;
    /**
     * This is the same list given to super, so the getCount the ListView uses matches the indices
     * read here.
     */
    ArrayList<AllTestDataClass> allTests = new ArrayList<AllTestDataClass>();

    public CustomAdapterAllTests(Context context,ArrayList<AllTestDataClass>objects,FragmentsAllTests fragment) {
        super(context,R.layout.tabitemsofalltest, objects);
        this.context = context;
        this.fragment = fragment;
        this.allTests = objects;
    }
    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null)
        {
            // The cast requires the context to be an Activity. The row is inflated with no parent,
            // so layout params from the root of the row layout are not applied.
            LayoutInflater inflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.tabitemsofalltest, null);
            System.out.println("Value of position1 "+position);
        }
        // Views are looked up on every call instead of being cached in a holder, so recycled rows
        // work without extra state.
        TextView title = (TextView) row.findViewById(R.id.title_alltest);
        TextView price = (TextView) row.findViewById(R.id.full_price);
        TextView discount_price = (TextView) row.findViewById(R.id.discount_price);
        TextView total_questions = (TextView) row.findViewById(R.id.total_questions);
        TextView buy = (TextView) row.findViewById(R.id.buy_button);
        LinearLayout details = (LinearLayout)row.findViewById(R.id.main_title_layout);

        System.out.println("Value of position "+position);

        title.setText(allTests.get(position).alltestTitle);
        price.setText(allTests.get(position).alltestprice);
        discount_price.setText(allTests.get(position).alltestdiscount);
        total_questions.setText("Total Questions: "+allTests.get(position).alltesttotal);


        // Listeners are set again on every getView, so a recycled row's buttons act on the
        // position it now shows.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The older activity.PaidTestActivity hosts these tabs too; it shows no ad.
                if (fragment.getActivity() instanceof ActivityHomeSub)
                    ((ActivityHomeSub) fragment.getActivity()).showAdIfLoaded();
                int buttonClicked  = position;
                String id = allTests.get(position).alltestid;
                String total_questions = allTests.get(position).alltesttotal;
                String test_title = allTests.get(position).alltestTitle;
                String inapp_id = allTests.get(position).alltestinapppurchaseid;
                System.out.println("My Test ID "+id+" "+total_questions+" "+test_title+" "+inapp_id+" "+buttonClicked);
                // The row position is passed as buttonClicked together with the test fields.
                fragment.upgrade(id,total_questions,test_title,inapp_id,buttonClicked);
            }
        });

        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and filled from the tapped row's entry.
                final Dialog dialog = new Dialog(context);
                // Window features must be requested before setContentView, so this call has to
                // come first.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.paid_test_detail_popup);
                TextView mTitle = (TextView) dialog.findViewById(R.id.textView_offer);
                mTitle.setText(allTests.get(position).alltestTitle);
                TextView description = (TextView) dialog.findViewById(R.id.description);
                description.setText(allTests.get(position).alltestdetails);
                Button mButton = (Button) dialog.findViewById(R.id.okay_button);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return row;
    }
}
