/*
 * Lists the user's red packets fetched from the red packet endpoint, keeping only those with
 * status 0 whose minimum investment the orderAmount extra reaches. A tap answers RESULT_OK with
 * the chosen packet. The packets list and the adapter rows are filled together in the same loop,
 * so a row's position is also the index of its JSON object in packets.
 */
package com.garlevan.dianlc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.NetworkClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择红包：the user's unused red packets that the order amount reaches; a tap answers with the
 * packet's assetId and amount
 */
public class AimRedPacketListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Parallel to packetAdapter: row N shows packets.get(N), which onItemClick relies on to pick
	 * the packet.
	 */
	private ArrayList<JSONObject> packets = new ArrayList<JSONObject>();
	private ArrayAdapter<String> packetAdapter;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_red_packet_list);
	}

	@Override
	public void bindViews() {
		findViewById(R.id.btn_red_packet_list_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_red_packets);
		packetAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(packetAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void doEvent() {
		if (NetworkClient.getNetworkType(this) == 0) {
			new NoNetworkDialog(this).show();
			return;
		}
		// orderAmount arrives as a string extra and is parsed once before the request; the
		// callback captures it to compare against each packet's minimum.
		final double orderAmount = Double.parseDouble(getIntent().getStringExtra("orderAmount"));
		NetworkClient.getInstance(this).get(ApiUrls.getRedPacketsUrl(), new NetworkClient.ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONArray data = response.optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					// A missing minInvestAmount counts as 0, so such a packet passes any order;
					// e.g. with orderAmount 1000 a minimum of 500 is listed and one of 2000 is
					// dropped.
					JSONObject packet = data.optJSONObject(i);
					// Status 0 is unused.
					if (packet.optInt("status") == 0 && packet.optDouble("minInvestAmount", 0) <= orderAmount) {
						packets.add(packet);
						packetAdapter.add(getString(R.string.aim_red_packet_item, packet.optString("amount"),
								packet.optString("minInvestAmount")));
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				showError(activity, errorMsg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The answer's assetId is taken from the packet's couponId field, and amount is passed on
		// as text.
		intent.putExtra("assetId", packets.get(position).optString("couponId"));
		intent.putExtra("amount", packets.get(position).optString("amount"));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_red_packet_list_back) {
			finish();
		}
	}

}
