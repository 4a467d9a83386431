/*
 * Shows a vertical list of blog posts fetched from the server, or only the post whose slug arrives
 * in the launching intent's "slug" extra. onCreate reads that slug, then initializations binds the
 * views and the adapter to the shared list and starts the first fetch, and hookClickEvents adds
 * the back and retry taps. Each fetch clears the list, shows the progress bar, parses the JSON
 * array reply into BlogItemDataClass items in that same list and notifies the adapter.
 * toggleProgressErrorVisibility switches between the loading, error and list states.
 */
package com.velsavia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsavia.R;
import com.velsavia.adapter.BlogItemCustomAdapter;
import com.velsavia.db.classes.BlogItemDataClass;
import com.velsavia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogActivity extends AppCompatActivity {

    Context context;
    ImageView ivBack;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    BlogItemCustomAdapter adapter;
    /**
     * The adapter holds this same list instance, so fetches change it in place and call
     * notifyDataSetChanged instead of replacing it.
     */
    ArrayList<BlogItemDataClass> list = new ArrayList<>();
    /**
     * Reads only the year-month-day part of the server's date_for_front value.
     */
    SimpleDateFormat serverDateFormatter;
    ProgressBar progressBar;
    RelativeLayout errorLayout;
    String singleBlogShowingSlug = null;                            // slug of the single blog to show, if any

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        // Null when the extra is absent, which means every post is listed.
        singleBlogShowingSlug = getIntent().getStringExtra("slug");

        // Must run before hookClickEvents, because the click listeners attach to views looked up
        // here.
        initializations();
        hookClickEvents();
    }

    void initializations() {
        serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        ivBack = (ImageView)findViewById(R.id.backButton);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);

        // Set before the fetch below, because the error listener and click animations use it.
        context = this;
        adapter = new BlogItemCustomAdapter(this, list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        getBlogPostsAndShow();
    }

    void hookClickEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                finish();
            }
        });

        // retry on tapping the error layout
        errorLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                getBlogPostsAndShow();
            }
        });
    }

    // ---- Get Blog Posts And Show Them In The List -----------------
    public void getBlogPostsAndShow() {
        // Clearing first keeps a retry from appending a second copy of earlier results.
        list.clear();
        toggleProgressErrorVisibility(true, false);

        String getBlogPostsUrl = Utils.BaseURL + "/iq_test_preparation/get_blog_posts.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getBlogPostsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a top-level JSON array; anything else throws and lands in
                    // the catch that shows the error layout.
                    JSONArray postsJsonArray = new JSONArray(response);

                    for(int i=0; i<postsJsonArray.length(); i++) {

                        JSONObject oneBlog = postsJsonArray.getJSONObject(i);

                        BlogItemDataClass bidc = new BlogItemDataClass();
                        // blogId falls back to ""; the other optString calls also yield "" when a
                        // key is missing.
                        bidc.blogId = oneBlog.optString("blog_id", "");
                        bidc.title = oneBlog.optString("title");
                        bidc.summary = oneBlog.optString("summary");
                        bidc.slug = oneBlog.optString("slug");
                        bidc.image = oneBlog.optString("image");

                        // A missing or unparsable date leaves bidc.date unset, and the post is
                        // still added.
                        try {
                            bidc.date = serverDateFormatter.parse(oneBlog.optString("date_for_front"));
                        } catch (Exception e) {

                        }

                        // With a slug, only exact matches are kept: slug "a" against posts "a" and
                        // "b" leaves one item; if none match, the list is empty but no error is
                        // shown.
                        if(singleBlogShowingSlug!=null) {
                            if(bidc.slug.equals(singleBlogShowingSlug)) {
                                list.add(bidc);
                            }
                        } else {
                            list.add(bidc);
                        }
                    }

                    adapter.notifyDataSetChanged();

                    // Both hidden, so only the list remains visible.
                    toggleProgressErrorVisibility(false, false);

                } catch(Exception e) {
                    toggleProgressErrorVisibility(false, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts show the error layout, which retries when tapped,
                // plus a toast.
                toggleProgressErrorVisibility(false, true);
                Toast.makeText(context, "Problem Occurred, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
        // 20 second timeout and zero retries, so each tap makes a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is built for every fetch and passed through Utils.stopWhenFinished before
        // use.
        RequestQueue requestQueue = Utils.stopWhenFinished(Volley.newRequestQueue(context));
        requestQueue.add(stringRequest);
    }

    /**
     * First flag drives the progress bar, second the error layout; GONE also removes the view from
     * the layout.
     */
    void toggleProgressErrorVisibility(boolean progressState, boolean errorState) {
        progressBar.setVisibility((progressState)? View.VISIBLE: View.GONE);
        errorLayout.setVisibility((errorState)? View.VISIBLE: View.GONE);
    }
}
