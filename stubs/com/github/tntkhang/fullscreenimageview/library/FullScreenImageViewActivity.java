// Stand-in for com.github.tntkhang.fullscreenimageview.library.FullScreenImageViewActivity
// (full-screen-image-view library, not served by the registry): pages through the image URIs of
// the extra URI_LIST_DATA from IMAGE_FULL_SCREEN_CURRENT_POS, and with IMAGE_FULL_SCREEN_SHARE
// offers a button that shares the URI of the image shown.
package com.github.tntkhang.fullscreenimageview.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FullScreenImageViewActivity extends Activity {

    private ArrayList<String> uris;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uris = intent.getStringArrayListExtra("URI_LIST_DATA");
        if (uris == null) uris = new ArrayList<>();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullScreenImageViewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(FullScreenImageViewActivity.this).load(Uri.parse(uris.get(position))).into(imageView);
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(intent.getIntExtra("IMAGE_FULL_SCREEN_CURRENT_POS", 0), false);
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (intent.getBooleanExtra("IMAGE_FULL_SCREEN_SHARE", false) && !uris.isEmpty()) {
            ImageButton share = new ImageButton(this);
            share.setImageResource(android.R.drawable.ic_menu_share);
            share.setBackgroundColor(Color.TRANSPARENT);
            share.setOnClickListener(v -> {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, uris.get(pager.getCurrentItem()));
                startActivity(Intent.createChooser(send, null));
            });
            root.addView(share, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
    }
}
