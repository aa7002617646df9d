/*
 * Fragment pager over a list given by the caller: page N is fragments.get(N) and the page count is
 * the list size, so the list order sets the page order.
 */
package com.garlevan.dianlc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlevan.dianlc.b.BaseFragment;

import java.util.ArrayList;

/**
 * 红包页的 fragment 适配器
 */
public class PacketPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> fragments;

    public PacketPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
