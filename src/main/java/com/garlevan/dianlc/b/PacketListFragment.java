/*
 * Builds a plain text list from the ExpInfo objects passed in the "packets" parcelable list
 * argument, one row per packet.
 */
package com.garlevan.dianlc.b;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.entity.ExpInfo;

import java.util.ArrayList;

/**
 * 红包列表：the ExpInfo entries of the "packets" argument
 */
public class PacketListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; the
        // layout's root must be a ListView for the cast.
        ListView listView = (ListView) inflater.inflate(R.layout.aim_fragment_packet_list, container, false);
        ArrayList<String> rows = new ArrayList<>();
        // The fragment must be created with arguments holding "packets"; an empty list gives an
        // empty ListView.
        ArrayList<ExpInfo> packets = getArguments().getParcelableArrayList("packets");
        for (ExpInfo packet : packets) {
            // The six values fill aim_packet_item in this order: amount, code, valid from, valid
            // thru, minimum investment, description.
            rows.add(getString(R.string.aim_packet_item, packet.getAmount(), packet.getCouponCode(),
                    packet.getValidFrom(), packet.getValidThru(), packet.getMinInvestAmount(), packet.getDescription()));
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }
}
