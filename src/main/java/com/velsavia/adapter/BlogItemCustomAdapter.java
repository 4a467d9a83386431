/*
 * Binds blog posts into RecyclerView rows showing title, summary, formatted date and a cover
 * image. Picasso loads the image from a fixed base address plus the item's image name. Tapping a
 * row plays a fade and opens the base blog link plus the item's slug with an ACTION_VIEW intent.
 */
package com.velsavia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavia.R;
import com.velsavia.db.classes.BlogItemDataClass;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BlogItemCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<BlogItemDataClass> list = new ArrayList<BlogItemDataClass>();
    String blogImagesBaseUrl = "https://blog-site.example/uploads/images/blog/";
    String blogLinkBaseUrl = "https://blog-site.example/blog/";

    SimpleDateFormat dateFormatter;
    private final Context context;

    public BlogItemCustomAdapter(Context context,final ArrayList<BlogItemDataClass> list) {
        this.context = context;
        this.list = list;
        // The pattern gives a short month name, a two-digit day and a four-digit year, in the
        // device's default locale.
        dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every holder is a CustomAdapterItemView and the cast in
        // onBindViewHolder always holds.
        return new CustomAdapterItemView(LayoutInflater.from(context).inflate(R.layout.item_blog, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((CustomAdapterItemView) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class CustomAdapterItemView extends RecyclerView.ViewHolder {

        final TextView tvTitle;
        final TextView tvDate;
        final ImageView ivImage;
        final TextView tvDesc;

        CustomAdapterItemView(final View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);

            // CENTER_CROP fills the image view and trims whatever overflows, rather than letting
            // the view size itself to the image.
            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        void bind(final int position) {

            final BlogItemDataClass blogItem = list.get(position);

            tvTitle.setText(blogItem.title);
            tvDesc.setText(blogItem.summary);
            tvDate.setText(dateFormatter.format(blogItem.date));
            // Any exception thrown while building the Picasso request is swallowed, so binding
            // still goes on to set the click listener.
            try {
                Picasso.with(context).load(blogImagesBaseUrl + blogItem.image).into(ivImage);
            } catch (Exception e) {
            }

            // The listener is replaced on every bind, so a recycled row always opens the post it
            // is currently showing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                    // The list entry is looked up again at click time using the position captured
                    // at bind.
                    String url = blogLinkBaseUrl +list.get(position).slug;
                    if (url != null && url.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW ,Uri.parse(url));
                        context.startActivity(i);
                    }
                }
            });
        }
    }
}
