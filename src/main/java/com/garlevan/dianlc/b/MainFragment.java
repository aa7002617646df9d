/*
 * Drives the home page. onCreateView binds the views and picks a layout by AppConfig.accountType:
 * value 1 shows the bid button and coupon icon and hides the slider, and any other value shows a
 * register prompt. It then starts three asynchronous requests, for banners, the bulletin and
 * products. The banner response builds one dot and one image page per entry, installs the pager
 * adapter and page listener, and starts a scheduler. Every 8 seconds the scheduler advances
 * currentBannerPos off the main thread and posts message 100 to bannerHandler, which moves the
 * pager. The bulletin id is compared with the one saved in preferences to show a red dot, and the
 * bell saves it.
 */
package com.garlevan.dianlc.b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.activity.AimExpDetailActivity;
import com.garlevan.dianlc.activity.AimProductDetailActivity;
import com.garlevan.dianlc.activity.AimQues1Activity;
import com.garlevan.dianlc.activity.AimWebViewActivity;
import com.garlevan.dianlc.activity.BaseActivity;
import com.garlevan.dianlc.adapter.BannerAdapter;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.CommonUtil;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.util.PreferenceUtil;
import com.garlevan.dianlc.entity.Product;
import com.garlevan.dianlc.login.AimRegisterActivity;
import com.garlevan.dianlc.ui.NoNetworkDialog;
import com.garlevan.dianlc.ui.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "MainFragment";
    private TextView descText;
    private SeekBar slider;
    private RoundProgressBar productProgress;
    private TextView projectTitle;
    private TextView rateText;
    private TextView periodText;
    private TextView amountText;
    private TextView peoplesText;
    private ViewPager bannerPager;
    private LinearLayout dotLayout;
    private ImageView couponIcon;
    private BaseActivity hostActivity;
    private View rootView;

    /**
     * Only read in this class, so the product shown and opened is always the first one kept.
     */
    private int index = 0;
    /**
     * Refilled on each successful products response with at most productLimit entries whose
     * prodStatus is 1, in response order.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private int productLimit = 3;   //主页只显示3个体验标

    private BannerPageChangeListener bannerPageListener;

    /**
     * Written by the page listener and by the auto-scroll task on the scheduler thread, both
     * inside a lock on bannerPager; bannerHandler reads it to choose the page.
     */
    private int currentBannerPos = 0;
    boolean autoScroll = true;

    private List<ImageView> dotViews;
    private List<ImageView> bannerViews;
    private ScheduledExecutorService bannerScheduler;
    /**
     * Created without a Looper, so it runs on the thread that constructs the fragment; the
     * auto-scroll task posts here so that setCurrentItem does not run on the scheduler thread.
     */
    private Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100){
                // Reads currentBannerPos when the message is handled, which can already be newer
                // than the value the task set if a swipe came in between.
                bannerPager.setCurrentItem(currentBannerPos);
            }
        }
    };

    private long touchDownTime = 0;
    private long touchUpTime = 0;
    /**
     * Keeps a slider that stays at 100 from opening registration again while it is set; the
     * delayed task in openRegister clears it after 1000 ms.
     */
    private boolean isRegistering = false;
    private ImageView bulletinRedDot;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.aim_fragment_main, null, false);
        Logger.info(TAG, "AAA main fragment onCreateView");
        descText = (TextView) rootView.findViewById(R.id.tv_main_desc);
        rootView.findViewById(R.id.btn_msg_bell).setOnClickListener(this);
        descText.setOnClickListener(this);
        slider = (SeekBar) rootView.findViewById(R.id.skb_main);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Logger.info(TAG, "AAA progress: " + progress);
                // onProgressChanged fires for every value, including the reset to 0, so only
                // reaching exactly 100 with the flag clear opens registration.
                if (progress == 100 && !(isRegistering)){

                    isRegistering = true;
                    openRegister();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchDownTime = System.currentTimeMillis();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touchUpTime = System.currentTimeMillis();
                //小于100Ms打开注册
                if ((touchUpTime - touchDownTime < 100)){
                    openRegister();
                    // Zeroing both times keeps this pair of stamps from being reused by the next
                    // touch.
                    touchDownTime = 0;
                    touchUpTime = 0;

                }
            }
        });
        productProgress = (RoundProgressBar) rootView.findViewById(R.id.rpb_product);
        projectTitle = (TextView) rootView.findViewById(R.id.tv_project_title);
        rateText = (TextView) rootView.findViewById(R.id.tv_main_rate);
        periodText = (TextView) rootView.findViewById(R.id.tv_product_period);
        amountText = (TextView) rootView.findViewById(R.id.tv_product_amount);
        peoplesText = (TextView) rootView.findViewById(R.id.tv_product_peoples);
        rootView.findViewById(R.id.rl_about_us).setOnClickListener(this);
        rootView.findViewById(R.id.rl_qa).setOnClickListener(this);
        rootView.findViewById(R.id.rl_security).setOnClickListener(this);

        couponIcon = (ImageView) rootView.findViewById(R.id.iv_main_coupon);
        couponIcon.setOnClickListener(this);

        // Account type 1 turns the description into a bid button that opens product detail in
        // onClick; other types leave the slider as the way to register.
        if (AppConfig.accountType == 1){
            descText.setText(R.string.aim_common_bid);
            descText.setBackgroundResource(R.drawable.aim_btn_common_blue);
            couponIcon.setVisibility(View.VISIBLE);
            slider.setVisibility(View.INVISIBLE);
        } else{
            descText.setText(R.string.aim_main_register);
        }

        // The host has to be a BaseActivity, or this cast throws.
        hostActivity = (BaseActivity) getActivity();
        bannerPager = (ViewPager) rootView.findViewById(R.id.myviewPager);
        dotLayout = (LinearLayout) rootView.findViewById(R.id.dotLayout);
        // Clears the dot row before setBanners adds one dot per banner.
        dotLayout.removeAllViews();

        loadBanners();
        // setBanners passes this field to bannerPager.addOnPageChangeListener, so it has to be assigned before any
        // banner response is handled.
        bannerPageListener = new BannerPageChangeListener();
        // Bound before loadBulletin, because the handleBulletin override changes this view's
        // visibility.
        bulletinRedDot = (ImageView) rootView.findViewById(R.id.iv_blt_red);
        loadBulletin();
        loadProducts();
        return rootView;
    }

    /**
     * Queues a reset that puts the slider back to 0 after 1000 ms and clears isRegistering, then
     * starts the register screen at once. The user can therefore slide again one second after each
     * opening.
     */
    public  void openRegister(){
        //延迟恢复进度条
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slider.setProgress(0);
                isRegistering = false;
            }
        }, 1000);
        //打开注册
        Intent intent = new Intent();
        intent.setClass(hostActivity, AimRegisterActivity.class);
        hostActivity.startActivity(intent);
    }

    /**
     * Does nothing until onCreateView has run. It reloads the bulletin and products but not the
     * banners.
     */
    public void refresh(){
        Logger.info(TAG, "AAA MAIN FRAG REFRESH");
        if (rootView != null){
            loadBulletin();
            loadProducts();
        }

    }

    @Override
    protected void handleBulletin(JSONObject result) {
        // super has to run first so that bulletinId holds the new id before it is compared below.
        super.handleBulletin(result);

        // Compared without regard to case; for example, a stored "a1" and a received "A1" count as
        // the same and hide the dot.
        String oldBulletinId = PreferenceUtil.getString("bulletinId", getActivity());
        if (!oldBulletinId.equalsIgnoreCase(bulletinId)){
            bulletinRedDot.setVisibility(View.VISIBLE);
        } else{
            bulletinRedDot.setVisibility(View.INVISIBLE);
        }
    }

    private void loadProducts() {
        // With network type 0 the dialog is shown and products and their views keep their current
        // contents.
        if (NetworkClient.getNetworkType(hostActivity) == 0){
            new NoNetworkDialog(hostActivity).show();
        } else {
            String productsUrl = ApiUrls.homeProductsUrl();

            NetworkClient.getInstance(hostActivity)
                    .get(productsUrl, new NetworkClient.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.info(TAG, "AAA main commend RESULT: " + result);
                            showProducts(result);
                        }

                        @Override
                        public void onFailure(String error) {
                            BaseActivity.showError(hostActivity, error);
                            Logger.info(TAG, "Error: " + error);
                            try {
                                JSONObject jErr = new JSONObject(error);
                            } catch (JSONException e) {

                            }
                        }
                    });

        }

    }

    private void showProducts(JSONObject result) {
        Logger.info(TAG, "AAA result: " + result);
        int state = result.optInt("error");
        if (state == 0){
            JSONArray arrData = result.optJSONArray("data");
            // Cleared before parsing so a refresh replaces the list instead of adding to it; this
            // happens even when "data" is missing, which leaves the list empty.
            if (!products.isEmpty()){
                products.clear();
            }
            if (arrData != null){
                for(int i = 0; i < arrData.length(); i++){
                    Product product = new Product();
                    try {
                        // Only JSONException from reading an entry is caught here; the parse calls
                        // below expect prodPeriod and prodStatus to be integer strings and
                        // quotaProgress to be numeric.
                        JSONObject jObj = arrData.getJSONObject(i);
                        product.setProdCodeId(jObj.optString("prodCodeId"));
                        product.setExpectYearReturn(CommonUtil.formatRate(jObj.optString("expectYearReturn")));
                        product.setCompanyName(jObj.optString("prodCompanyName"));
                        product.setName(jObj.optString("prodName"));
                        product.setPeriod(Integer.parseInt(jObj.optString("prodPeriod")));
                        product.setMaxRaisedAmount(jObj.optString("maxRaisedAmount"));
                        product.setInvestCount(jObj.optString("investCount"));
                        // The cast truncates, so a quotaProgress of "45.8" shows as 45.
                        product.setProgress((int)Double.parseDouble(jObj.optString("quotaProgress")));

                        // With productLimit 3 and five entries of status 1, only the first three
                        // are kept; entries of any other status are built and dropped.
                        if ((Integer.parseInt(jObj.optString("prodStatus")) == 1) && (products.size() < productLimit)){
                            products.add(product);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no product kept, the views keep whatever they showed before.
                if (!products.isEmpty()) {
                    projectTitle.setText(products.get(index).getName());
                    rateText.setText(products.get(index).getExpectYearReturn());
                    productProgress.setProgress(products.get(index).getProgress());
                    periodText.setText(getString(R.string.aim_common_days,products.get(index).getPeriod() ));
                    amountText.setText(CommonUtil.formatAmount(products.get(index).getMaxRaisedAmount(), hostActivity));

                    peoplesText.setText(getString(R.string.aim_newer_exp_nums, products.get(index).getInvestCount()));

                }
            }
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_main_desc) {
            // For other account types, or before products load, a tap on the description does
            // nothing.
            if (AppConfig.accountType == 1 && !products.isEmpty()){
                Intent intent = new Intent();
                intent.putExtra("productId", products.get(index).getProdCodeId());
                intent.setClass(hostActivity, AimProductDetailActivity.class);
                hostActivity.startActivity(intent);
            }

        } else if (id == R.id.rl_about_us){
            Intent intentAus = new Intent();
            intentAus.putExtra("url", ApiUrls.aboutUsUrl());
            intentAus.setClass(getActivity(), AimWebViewActivity.class);
            startActivity(intentAus);
        } else if (id == R.id.rl_qa){
            Intent intentAus = new Intent();
            intentAus.setClass(getActivity(), AimQues1Activity.class);
            startActivity(intentAus);
        } else if (id == R.id.rl_security){
            Intent intentAus = new Intent();
            intentAus.putExtra("url", ApiUrls.securityUrl());
            intentAus.setClass(getActivity(), AimWebViewActivity.class);
            startActivity(intentAus);
        } else if (id == R.id.iv_main_coupon){
            loadNewUserProduct();
        } else if (id == R.id.btn_msg_bell){
            // Saving the current id marks the bulletin as seen, so handleBulletin hides the dot
            // until a different id arrives.
            bulletinRedDot.setVisibility(View.INVISIBLE);
            PreferenceUtil.putString("bulletinId", bulletinId, getActivity());

            Intent intent = new Intent(getActivity(), AimWebViewActivity.class);
            intent.putExtra("url", ApiUrls.messageUrl());
            startActivity(intent);
        }
    }
    /**
     * Holds the id last opened from the coupon icon; it is only replaced when a response carries a
     * first entry.
     */
    private String newUserProductId = "";
    private void loadNewUserProduct(){
        if (NetworkClient.getNetworkType(hostActivity) == 0){
            new NoNetworkDialog(hostActivity).show();
        } else {
            String newUserUrl = ApiUrls.newUserUrl();
            NetworkClient.getInstance(hostActivity)
                    .get(newUserUrl, new NetworkClient.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.info(TAG, "AAA newUser RESULT: " + result);
                            openNewUserDetail(result);
                        }

                        @Override
                        public void onFailure(String error) {
                            // Failures here are only logged. Unlike the other requests,
                            // showError is not called.
                            Logger.info(TAG, "Error: " + error);
                            try {
                                JSONObject jErr = new JSONObject(error);
                            } catch (JSONException e) {

                            }
                        }
                    });

        }

    }

    private void openNewUserDetail(JSONObject result){

        int state = result.optInt("error");
        if (state == 0){
            JSONArray arrData = result.optJSONArray("data");
            // Only the first entry of data is used. Without one the tap opens nothing.
            JSONObject jObj = arrData == null ? null : arrData.optJSONObject(0);
            if (jObj == null) {
                return;
            }
            newUserProductId = jObj.optString("prodCodeId");

            Intent intentNewDetail = new Intent();
            intentNewDetail.setClass(hostActivity, AimExpDetailActivity.class);
            intentNewDetail.putExtra("productId", newUserProductId);
            // Opened with request code 530 through the fragment, so any result returns to this
            // fragment.
            startActivityForResult(intentNewDetail, 530);
        }

    }

    /**加载 banner，普通异步*/
    private void loadBanners() {
        // Runs from onCreateView only; refresh does not call it again.
        if (NetworkClient.getNetworkType(getActivity()) == 0){
            new NoNetworkDialog(getActivity()).show();
        } else {

            String bannerUrl = ApiUrls.bannerUrl();
            NetworkClient.getInstance(getActivity())
                    .get(bannerUrl, new NetworkClient.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.info(TAG, "AAA banner RESULT: " + result);
                            parseBanners(result);
                        }

                        @Override
                        public void onFailure(String error) {
                            BaseActivity.showError(getActivity(), error);
                            Logger.info(TAG, "Error: " + error);
                            try {
                                JSONObject jErr = new JSONObject(error);
                            } catch (JSONException e) {

                            }
                        }
                    });

        }

    }

    /**异步加载banner的处理*/
    protected void parseBanners(JSONObject result){

        int state = result.optInt("error");
        if (state == 0){
            JSONArray bannerArray = result.optJSONArray("data");
            setBanners(bannerArray);
        }

    }
    /**初始化 banner view*/
    public void setBanners(JSONArray bannerArray) {

        // New lists on each call; their indexes match the pager's page indexes because each dot
        // and its page are added in the same pass.
        dotViews = new ArrayList<>();
        bannerViews = new ArrayList<>();

        // Entries that are not objects are skipped, so there can be fewer pages than array
        // entries. The selected dot is picked by the array index, so it is the first dot only when
        // entry 0 is an object.
        for (int i = 0; i < bannerArray.length(); i++) {
            final JSONObject jsonObj = bannerArray.optJSONObject(i);
            if(jsonObj!=null) {
                ImageView dotView = new ImageView(hostActivity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;

                // LayoutParams sizes are in pixels, so each dot is 20 by 20 px with 10 px on
                // either side.
                layoutParams.height = 20;
                layoutParams.width = 20;
                if (i == 0) {
                    dotView.setBackgroundResource(R.drawable.aim_point_selected);
                } else {
                    dotView.setBackgroundResource(R.drawable.aim_point_unselected);
                }
                dotLayout.addView(dotView, layoutParams);
                dotViews.add(dotView);

                View view = LayoutInflater.from(hostActivity).inflate(R.layout.aim_scroll_vew_item, null);
                ImageView imageView = (ImageView) view;
                loadImage(imageView, jsonObj.optString("originUrl"));
                // A page is clickable only when fileUrl is non-empty; "/android" is appended, for
                // example "x" becomes "x/android".
                if (!CommonUtil.isEmpty(jsonObj.optString("fileUrl"))){

                    final String androidUrl = jsonObj.optString("fileUrl") + "/android";

                    Logger.info(TAG, "AAA androidUrl: " + androidUrl);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();

                            String accessUrl;
                            // Checked at click time, so the token is added only if the account
                            // type is 1 when the user taps, not when the banners were built.
                            if (AppConfig.accountType == 1){
                                accessUrl = androidUrl + "?accessToken=" + AppConfig.accessToken;
                            } else {
                                accessUrl = androidUrl;
                            }
                            Logger.info(TAG, "AAA accessUrl: " + accessUrl);
                            intent.setClass(hostActivity, AimWebViewActivity.class);
                            intent.putExtra("url", accessUrl);
                            hostActivity.startActivity(intent);

                        }
                    });
                }
                bannerViews.add(imageView);
            }
        }

        // With no usable entry the pager gets no adapter, no listener and no auto-scroll.
        if(!bannerViews.isEmpty()){

            BannerAdapter adapter = new BannerAdapter((ArrayList<ImageView>)bannerViews);
            bannerPager.setAdapter(adapter);
            bannerPager.setCurrentItem(0);
            Logger.info(TAG, "AAAA init add banner change listener");
            // Also added in setUserVisibleHint and removed there, in onStop and in onDestroyView.
            bannerPager.addOnPageChangeListener(bannerPageListener);
            if (autoScroll){
                startBannerAutoScroll();
            }


        }

    }

    /**
     * Each call stores a new single-thread scheduler in bannerScheduler; the first move comes 8 s
     * after the start and then every 8 s.
     */
    private void startBannerAutoScroll(){
        // 1 Executors.newCachedThreadPool()  无界线程池，可以进行自动线程回收
        // 2 Executors.newFixedThreadPool(int i)  固定大小线程池
        // 3 Executors.newSingleThreadExecutor()  单个后台线程

        bannerScheduler = Executors.newSingleThreadScheduledExecutor();
        // 参数：1、任务体 2、首次执行的延时时间
        // 3、任务执行间隔 4、间隔时间单位
        bannerScheduler.scheduleAtFixedRate(new BannerAutoScrollTask(), 8, 8, TimeUnit.SECONDS);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.info(TAG, ("AAAA isVisibleToUser: " + isVisibleToUser));

        if (isVisibleToUser) {
            Logger.info(TAG, ("AAAA mainfragment visible  addOnPageChangeListener"));
            if (bannerPager != null){
                bannerPager.addOnPageChangeListener(bannerPageListener);
            }
        } else {
            if (bannerPager != null){
                Logger.info(TAG, ("AAA mainfragment not visible remove on pagechange"));
                bannerPager.removeOnPageChangeListener(bannerPageListener);
            }

        }
    }


    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Set on state 2 and cleared on state 1; state 0 never resets it, so the wrap on idle only
         * happens when no settle followed the latest drag.
         */
        boolean isSwitching = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Same lock as the auto-scroll task, so this write cannot fall between that task's
            // read and its write of currentBannerPos.
            synchronized (bannerPager) {
                currentBannerPos = position;
            }
            // Exactly one dot, the one whose index equals the new page, shows as selected.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    (dotViews.get(position)).setBackgroundResource(R.drawable.aim_point_selected);
                } else {
                    (dotViews.get(i)).setBackgroundResource(R.drawable.aim_point_unselected);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            switch (state) {
                /*滑动无显示处理，此处可处理下手动滑动一页后，停在首尾页时的一些处理*/
                case 0:

                    // Wraps around when idle: on the last index (getAdapter().getCount() - 1) it jumps to
                    // 0, and on 0 it jumps to the last. With 4 banners, idling on 3 goes to 0.
                    // Neither jump happens while isSwitching is set.
                    if (bannerPager.getCurrentItem() == bannerPager.getAdapter().getCount() - 1 &&
                            !isSwitching) {
                        // 首页/尾页滑动时自动跳到另一边
                        bannerPager.setCurrentItem(0);
                        Logger.info(TAG, " 滑动到最后一张");
                    } else if (bannerPager.getCurrentItem() == 0 &&
                            !isSwitching) {
                        // 首页/尾页滑动时自动跳到另一边
                        bannerPager.setCurrentItem(bannerPager.getAdapter().getCount() - 1);
                        Logger.info(TAG, " 滑动到第一张");

                    }

                    break;
                /*正在被拖动中处理*/
                case 1:

                    // A new drag clears the flag, so the idle that follows can wrap unless a
                    // settle comes first.
                    isSwitching = false;

                    Logger.info(TAG, "手势滑动，空闲中");

                    break;
                /*触摸后自动滑动中（譬如自动播放），或手指松开后自动滑向中间位置）*/
                case 2:
                    //自动切换，
                    isSwitching = true;
                    Logger.info(TAG, " banner 切换中");
                    break;

                default:
                    break;
            }
        }
    }


    //banner自动滚动任务
    private class BannerAutoScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (bannerPager) {
                // Example: with 3 banners, position 2 becomes (2 + 1) % 3 = 0, so scrolling wraps
                // back to the first page.
                currentBannerPos = (currentBannerPos + 1) % bannerViews.size();
                // Only a message is sent here; the page moves when bannerHandler handles message
                // 100 on its own thread.
                bannerHandler.sendEmptyMessage(100);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same guard as in setUserVisibleHint: nothing is passed to bannerPager.removeOnPageChangeListener if the view was never created.
        if (bannerPager != null){
            Logger.info(TAG, ("AAA mainfragment onDestroyView remove on pagechange"));
            bannerPager.removeOnPageChangeListener(bannerPageListener);
        }
        // The pager is gone with the view, so its auto-scroll stops too.
        if (bannerScheduler != null) {
            bannerScheduler.shutdown();
        }
    }

    /**
     * Only the page listener is removed. The scheduler keeps posting moves until onDestroyView,
     * and the dots do not follow them until the listener is added again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bannerPager != null){
            Logger.info(TAG, ("AAA mainfragment onStop remove on pagechange"));
            bannerPager.removeOnPageChangeListener(bannerPageListener);
        }
    }
}
