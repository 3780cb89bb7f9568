package com.solnenex.garage.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnenex.garage.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through the images of one status on the whole screen. Arguments: "images", the list whose
 * entries hold "ImageUrl", and "position", the image shown first.
 */
public class ImageSliderFragment extends DialogFragment {

    public static ImageSliderFragment newInstance() {
        return new ImageSliderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        final ArrayList<HashMap<String, String>> images = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("images");
        ViewPager pager = (ViewPager) view.findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(container.getContext())
                        .load(images.get(position).get("ImageUrl"))
                        .apply(new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image))
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getArguments().getInt("position"), false);
        return view;
    }
}
