/*
 * Fetches the user's red packets from the server, sorts them by status into three lists, and shows
 * each list on its own page of a swipeable pager under a row of three tabs. doEvent starts the
 * request, and parsePackets fills the lists. Only when the response carries error 0 does
 * parsePackets go on to call buildTabs and then setupPager. Tab taps and page swipes keep each
 * other in step: a tap moves the pager, and the pager's page listener calls selectTab to move the
 * highlight.
 */
package com.garlevan.dianlc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.adapter.PacketPagerAdapter;
import com.garlevan.dianlc.entity.ExpInfo;
import com.garlevan.dianlc.b.BaseFragment;
import com.garlevan.dianlc.b.PacketListFragment;
import com.garlevan.dianlc.ui.IndicatorView;
import com.garlevan.dianlc.ui.MyViewPager;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.CommonUtil;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.util.ScreenUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包页
 */
public class AimRedPacketsActivity extends BaseActivity {
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String TAG = "AimRedPacketsActivity";
	/**
	 * Tab height in dp; buildTabs converts it to pixels for each tab.
	 */
	private static final float TAB_HEIGHT_DP = 33;
	/**
	 * 红包tab title
	 */
	private TextView titleView;
	/**
	 * 红包 tab指示
	 */
	private IndicatorView indicatorView;
	/**
	 * tab 容器 可用
	 */
	private LinearLayout tabContainer;
	/**
	 * 页面切换容器.
	 */
	private MyViewPager viewPager;
	/**
	 * Fragment列表
	 */
	private ArrayList<BaseFragment> fragments;
	/**
	 * Fragment页面更换适配器
	 */
	private PacketPagerAdapter pagerAdapter;

	/**
	 * 标签的个数
	 */
	private int tabCount = 3;
	/**
	 * 当前选中的标签.
	 */
	private int currentTab = 0;
	/**
	 * 选中的标签位置
	 */
	private int selectedTab = 0;

	/**
	 * Pixel width of one tab, the screen width divided by tabCount, set in bindViews. For example,
	 * 1080 px / 3 = 360 px. selectTab also uses it as the unit of indicator scrolling.
	 */
	private int tabWidth = 0;
	/**
	 * 标签相关名称 (可用红包,已使用红包,已失效红包)
	 */
	private int[] tabTitleIds = { R.string.aim_redpacket_unused, R.string.aim_redpacket_used,
			R.string.aim_redpacket_overdued };

	/**
	 * 可用红包
	 */
	private ArrayList<ExpInfo> unusedPackets = new ArrayList<ExpInfo>();
	/**
	 * 已使用红包.
	 */
	private ArrayList<ExpInfo> usedPackets = new ArrayList<ExpInfo>();
	/**
	 * 过期红包
	 */
	private ArrayList<ExpInfo> expiredPackets = new ArrayList<ExpInfo>();

	/**
	 * tab状态监听.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Runs after a swipe or after setCurrentItem, so the tab highlight follows the visible
			// page.
			viewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.aim_activity_red_packets);
		activity = this;
	}

	@Override
	public void bindViews() {

		findViewById(R.id.btn_red_packets_back).setOnClickListener(this);
		findViewById(R.id.tv_redpackets_rule).setOnClickListener(this);

		indicatorView = (IndicatorView) findViewById(R.id.iv_indicator_view);
		tabContainer = (LinearLayout) findViewById(R.id.ll_column_container);
		viewPager = (MyViewPager) findViewById(R.id.vp_layout);
		// Relies on activity, which setContentLayout assigns.
		tabWidth = ScreenUtil.getScreenWidth(activity) / tabCount;

	}

	@Override
	public void doEvent() {
		loadPackets();
	}

	/**
	 * 加载红包信息
	 */
	private void loadPackets() {
		// Network type 0 means no connection. Only the dialog is shown, so no request is sent and
		// the tabs and pager are not built.
		if (NetworkClient.getNetworkType(activity) == 0) {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(activity);
			noNetworkDialog.show();
		} else {
			String url = ApiUrls.getRedPacketsUrl();
			NetworkClient.getInstance(activity).get(url, new NetworkClient.ResponseCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					parsePackets(result);
				}

				@Override
				public void onFailure(final String errorMessage) {
					// On failure only the error is shown; tabs and pager stay empty.
					showError(activity, errorMessage);
					try {
						@SuppressWarnings("unused")
						final JSONObject jsonObject = new JSONObject(errorMessage);
					} catch (JSONException jsonException) {
					}
				}
			});
		}

	}

	/**
	 * 解析红包信息
	 */
	private void parsePackets(JSONObject result) {
		// optInt gives 0 when "error" is absent, so a response without that key is parsed as a
		// success.
		int errorCode = result.optInt("error");
		if (errorCode == 0) {
			/* parse data: array */
			JSONArray packetArray = result.optJSONArray("data");
			Logger.info(TAG, "AAA redpackets: " + packetArray);
			// A null or empty data array skips parsing, but the tabs and pager are still built
			// with empty lists.
			if (null != packetArray && packetArray.length() > 0) {
				for (int i = 0; i < packetArray.length(); i++) {
					ExpInfo expInfo = new ExpInfo();
					JSONObject data = packetArray.optJSONObject(i);
					// Null array entries are skipped, so no ExpInfo is filed for them.
					if (null != data) {
						expInfo.setAmount(data.optString("amount"));
						expInfo.setCouponId(data.optString("couponId"));
						expInfo.setStatus(data.optInt("status"));
						expInfo.setCouponCode(data.optString("couponCode"));
						expInfo.setExpectProfit(data.optString("expectProfit"));
						expInfo.setMinInvestAmount(data.optString("minInvestAmount"));
						Logger.info(TAG, "AAA expectProfit: " + expInfo.getExpectProfit());
						Logger.info(TAG, "AAA status: " + expInfo.getStatus());
						Logger.info(TAG, "AAA couponCode: " + expInfo.getCouponCode());
						String validFrom = CommonUtil.formatDate(data.optString("validFrom"));
						Logger.info(TAG, "AAA validFrom: " + validFrom);
						expInfo.setValidFrom(validFrom);
						String validThru = CommonUtil.formatDate(data.optString("validThru"));
						Logger.info(TAG, "AAA validThru: " + validThru);
						expInfo.setValidThru(validThru);
						JSONArray product = data.optJSONArray("products");
						StringBuilder sb = new StringBuilder();
						if (null != product && product.length() > 0) {
							for (int j = 0; j < product.length(); j++) {
								JSONObject optItem = product.optJSONObject(j);

								if (null != optItem) {
									String productsContent = optItem.optString("prodName");

									if (j != product.length() - 1) {
										sb.append(productsContent + " ; ");
									} else {
										sb.append(productsContent);
									}
								}
							}
						}
						expInfo.setDescription(data.optString("description"));
						// Status 0 means unused, 1 used and 2 expired. Any other status value
						// leaves the packet out of all three tabs.
						if (expInfo.getStatus() == 0) {
							unusedPackets.add(expInfo);
						} else if (expInfo.getStatus() == 1) {
							usedPackets.add(expInfo);
						} else if (expInfo.getStatus() == 2) {
							expiredPackets.add(expInfo);
						}
					}
				}
			}
			// The three lists are appended to here and are not cleared beforehand.
			buildTabs();
			setupPager();
		}
	}

	private void buildTabs() {
		// Clears any existing tabs so the rebuild does not stack a second set.
		tabContainer.removeAllViews();
		indicatorView.setup(activity, selectedTab, tabContainer);
		/* 设置点击事件 */
		for (int i = 0; i < tabCount; i++) {
			int tabHeight = ScreenUtil.dipToPx(activity, TAB_HEIGHT_DP);

			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(tabWidth, tabHeight);

			lp1.leftMargin = 0;
			lp1.rightMargin = 0;

			TextView text = new TextView(activity);
			text.setTextAppearance(activity, R.style.indicator_view_text);

			// Each tab's title comes from tabTitleIds at the same index as its pager page.
			if (i == 0) {
				text.setText(getString(tabTitleIds[i]));
			} else if (i == 1) {
				text.setText(getString(tabTitleIds[i]));
			} else if (i == 2) {
				text.setText(getString(tabTitleIds[i]));
			}

			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			text.setTextColor(getResources().getColorStateList(R.color.aim_common_scroll_text_color));
			// The first tab starts highlighted, matching the pager's initial page 0.
			if (i == 0) {
				text.setSelected(true);
			}

			LinearLayout mainLinear = new LinearLayout(activity);
			mainLinear.setBackgroundResource(R.drawable.aim_common_indicator_bg);
			if (i == 0) {
				mainLinear.setSelected(true);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, tabHeight);
			mainLinear.setGravity(Gravity.CENTER);
			mainLinear.setLayoutParams(lp);
			mainLinear.addView(text);
			mainLinear.setId(i);
			// Added with lp1: width tabWidth and zero margins, so the three tabs together span the
			// screen width.
			tabContainer.addView(mainLinear, i, lp1);

			// Selects the tapped tab, clears the others, and moves the pager to the tapped index.
			// The pager's listener then calls selectTab with that same index.
			mainLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tabContainer.getChildCount(); i++) {
						View child = tabContainer.getChildAt(i);
						if (child != v) {
							child.setSelected(false);
						} else {
							child.setSelected(true);
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
		}
	}

	/**
	 * Builds one PacketListFragment per tab, each holding its status list under the "packets"
	 * argument key, in the same order as tabTitleIds.
	 */
	private void setupPager() {
		fragments = new ArrayList<BaseFragment>();
		for (int i = 0; i < tabCount; i++) {
			Bundle args = new Bundle();
			// The bundle's class loader is set so the Parcelable ExpInfo entries can be read back
			// when the fragment unpacks its arguments.
			args.setClassLoader(AimRedPacketsActivity.class.getClassLoader());
			PacketListFragment fragment = new PacketListFragment();
			switch (i) {
			case 0:
				args.putParcelableArrayList("packets", unusedPackets);
				break;
			case 1:
				args.putParcelableArrayList("packets", usedPackets);
				break;
			case 2:
				args.putParcelableArrayList("packets", expiredPackets);
				break;
			}
			fragment.setArguments(args);
			fragments.add(fragment);
		}

		pagerAdapter = new PacketPagerAdapter(activity.getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setScanScroll(true);
		// Registered after the adapter, so page selections from here on drive selectTab.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 标签选定
	 * 
	 */
	private void selectTab(int position) {
		// Positions below tabCount scroll the indicator to 0. Otherwise the offset is tabWidth ×
		// (position − (tabCount − 1)); for example, with 360 px tabs and position 4, 360 × 2 =
		// 720. With three pages, positions run 0 to 2.
		Logger.info(TAG, "AAA position: " + position);
		currentTab = position;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			if (currentTab < tabCount) {
				indicatorView.smoothScrollTo(0, 0);
			} else if (currentTab >= tabCount) {
				int ry = tabWidth * (currentTab - (tabCount - 1));
				indicatorView.smoothScrollTo(ry, 0);
			}

		}
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			View c = tabContainer.getChildAt(i);

			if (i == position) {
				c.setSelected(true);
			} else {
				c.setSelected(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The back button finishes with RESULT_OK; the rule link opens the red-packet rules page.
		int id = v.getId();
		if (id == R.id.btn_red_packets_back) {
			this.setResult(RESULT_OK);
			finish();
		} else if (id == R.id.tv_redpackets_rule) {
			Intent intent = new Intent();
			intent.setClass(activity, AimRedPacketRuleActivity.class);
			startActivity(intent);
		}
	}

}
