/*
 * Pager adapter over a fixed list of ImageViews, one page each. The view itself is the page key,
 * so isViewFromObject is an identity check and destroyItem removes that same view.
 */
package com.garlevan.dianlc.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 首页 banner：每个图片一页
 */
public class BannerAdapter extends PagerAdapter {
    private final ArrayList<ImageView> views;

    public BannerAdapter(ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container takes the list's own view, and the same object is returned as the key.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
