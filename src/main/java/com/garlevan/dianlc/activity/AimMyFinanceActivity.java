/*
 * Shows the user's investment holdings. On start it refreshes the asset totals, copies them into
 * AppConfig's static fields and shows total capital in the header. It then fetches the holdings
 * list when a connection is present. Each array element of that response becomes a MyFinanceInfo
 * appended to financeInfos, the list the inner adapter reads for its count and rows, and either
 * the list or a no-data panel is then shown. The back button closes the screen with RESULT_OK.
 */
package com.garlevan.dianlc.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.util.ApiUrls;
import com.garlevan.dianlc.util.AppConfig;
import com.garlevan.dianlc.util.CommonUtil;
import com.garlevan.dianlc.util.Logger;
import com.garlevan.dianlc.util.NetworkClient;
import com.garlevan.dianlc.entity.MyFinanceInfo;
import com.garlevan.dianlc.ui.NoNetworkDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AimMyFinanceActivity extends BaseActivity {

    private static final String TAG ="AimMyFinanceActivity";
    private TextView totalAssetText;
    private ListView financeListView;
    private FinanceListAdapter financeAdapter;
    private RelativeLayout noDataLayout;
    /**
     * Backing list shared with FinanceListAdapter; only parseFinanceList adds to it, one entry per
     * array element in response order.
     */
    private ArrayList<MyFinanceInfo>  financeInfos = new ArrayList<>();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.aim_activity_my_finance);
        // The adapter, the network client and the no-network dialog all take context, so it has to
        // be set before bindViews and doEvent use it.
        context = this;
    }

    @Override
    public void bindViews() {
        findViewById(R.id.btn_finance_back).setOnClickListener(this);
        totalAssetText = (TextView)findViewById(R.id.tv_total_asset);
        financeListView=(ListView)findViewById(R.id.lv_my_finance);
        // The adapter is attached while the list is still empty; rows appear once parseFinanceList
        // fills financeInfos and calls notifyDataSetChanged.
        financeAdapter=new FinanceListAdapter();
        financeListView.setAdapter(financeAdapter);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
    }

    @Override
    public void doEvent() {
        // The header total and the holdings list are filled separately, and neither step reads the
        // other's result.
        refreshAsset();
        loadMyFinance();
    }

    @Override
    protected void handleAssetResponse(JSONObject data) {

        // optInt returns 0 when "error" is absent, so a response without that key is handled as a
        // success.
        int error = data.optInt("error");
        if (error == 0) {
            JSONObject dataObj = data.optJSONObject("data");
            // These static AppConfig fields are shared with other screens; here profit is filled
            // from the asset object's "expectProfit" key.
            AppConfig.totalAsset = dataObj.optString("totalAsset");
            JSONObject assetObj = dataObj.optJSONObject("asset");
            JSONObject balanceObj = dataObj.optJSONObject("balance");

            AppConfig.available = balanceObj.optString("available");
            AppConfig.profit = assetObj.optString("expectProfit");
            AppConfig.totalProfit = assetObj.optString("totalProfit");
            AppConfig.totalCapital = assetObj.optString("totalCapital");
            Logger.debug(TAG, "MY FINANCE Activity refresh,totalCapital: " + AppConfig.totalCapital);
            // The header shows totalCapital, not totalAsset; optString gives "" for a missing key,
            // so the header then shows empty text.
            totalAssetText.setText(""+AppConfig.totalCapital);
        }

    }

    private void loadMyFinance() {

        // Network type 0 is treated as no connection: the dialog is shown, no request is made and
        // the list keeps its current contents.
        int networkType = NetworkClient.getNetworkType(context);
        if (networkType == 0) {
            NoNetworkDialog dialog = new NoNetworkDialog(context);
            dialog.show();
        } else {

            String url = ApiUrls.getMyFinanceUrl();
            NetworkClient.getInstance(context).setShowProgress(true).get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Logger.debug(TAG, "AAA get my finance result: " + response);
                    parseFinanceList(response);
                }

                @Override
                public void onFailure(String errorMsg) {
                    // On failure only the error is shown; the list and the no-data panel keep
                    // their visibility.
                    showError(context, errorMsg);
                }

            });

        }
    }

    private void parseFinanceList(JSONObject response) {

        // A non-zero error leaves both the list and the no-data panel as they were.
        int error = response.optInt("error");
        if (error == 0) {
            // Each element is copied field by field; optString gives "" and optInt gives 0 for a
            // missing key, so a record without "status" is shown as status 0.
            JSONArray list = response.optJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject object = list.optJSONObject(i);
                MyFinanceInfo financeInfo = new MyFinanceInfo();
                financeInfo.setProductId(object.optInt("productId"));
                Logger.debug(TAG,"AAA expectedProfit: "+object.optString("expectedProfit"));
                financeInfo.setExpectedProfit(object.optString("expectedProfit"));
                financeInfo.setProductName(object.optString("productName"));
                financeInfo.setProductEndAt(object.optString("productEndAt"));
                financeInfo.setCashInAt(object.optString("cashInAt"));
                financeInfo.setProductPeriod(object.optInt("productPeriod"));
                financeInfo.setProductRate(object.optString("productRate"));
                financeInfo.setStatus(object.optInt("status"));
                financeInfo.setSumSettled(object.optString("sumSettled"));
                financeInfo.setUpdatedAt(object.optString("updatedAt"));
                financeInfos.add(financeInfo);
            }

            // INVISIBLE rather than GONE keeps the hidden view's space in the layout while the
            // other view is shown.
            if (!financeInfos.isEmpty()) {
                financeListView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.INVISIBLE);
                financeAdapter.notifyDataSetChanged();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                financeListView.setVisibility(View.INVISIBLE);

            }
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_finance_back) {
            // No data Intent is attached, so the caller only learns that the screen was closed
            // normally.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Adapter over the activity's financeInfos; the position doubles as the item id.
     */
    public class FinanceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return financeInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return financeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: child views are looked up once when a row is inflated, cached in
            // a ViewHolder stored as the tag, and every field is set again on each bind.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // With a null parent the item layout's root layout_* attributes are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.aim_my_finance_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvFinanceName = (TextView) convertView.findViewById(R.id.tv_finance_name);
                viewHolder.tvInvestPeriod = (TextView) convertView.findViewById(R.id.tv_invest_period);
                viewHolder.tvExpectRate = (TextView) convertView.findViewById(R.id.tv_invest_expect_rate);
                viewHolder.tvInvestAmount  = (TextView) convertView.findViewById(R.id.tv_invest_amount);
                viewHolder.tvInvestBenefit  = (TextView) convertView.findViewById(R.id.tv_invest_benefit);
                viewHolder.ivProductStatus    = (ImageView) convertView.findViewById(R.id.iv_product_status);
                viewHolder.tvInvestDate  = (TextView) convertView.findViewById(R.id.tv_invest_date);
                viewHolder.tvExpireDesc = (TextView) convertView.findViewById(R.id.tv_expire_desc);
                viewHolder.tvExpireDate =(TextView) convertView.findViewById(R.id.tv_expire_date);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyFinanceInfo financeInfo = financeInfos.get(position);
            viewHolder.tvFinanceName.setText(financeInfo.getProductName());
            // The period fills the aim_common_days format, so a productPeriod of 30 is passed as
            // the number 30.
            viewHolder.tvInvestPeriod.setText(getString(R.string.aim_common_days,financeInfo.getProductPeriod()));
            viewHolder.tvExpectRate.setText(financeInfo.getProductRate());

            // sumSettled must parse as a number, since Double.parseDouble throws on "" or other
            // text; the int cast truncates, so "1500.75" is shown as 1500.
            double amount = Double.parseDouble(financeInfo.getSumSettled());
            viewHolder.tvInvestAmount.setText(""+(int)amount);
            viewHolder.tvInvestBenefit.setText(financeInfo.getExpectedProfit());
            viewHolder.tvInvestDate.setText(CommonUtil.formatDate(financeInfo.getCashInAt()));
            viewHolder.tvExpireDate.setText(CommonUtil.formatDate(financeInfo.getProductEndAt()));

            // Status selects the badge: 1 and 2 show a badge with the expiry line, 3 shows a badge
            // without it, and 0 hides the badge and the expiry line.
            if (financeInfo.getStatus() == 1){
                viewHolder.ivProductStatus.setVisibility(View.VISIBLE);
                viewHolder.ivProductStatus.setBackgroundResource(R.drawable.aim_product_inreturn);
                viewHolder.tvExpireDesc.setVisibility(View.VISIBLE);
                viewHolder.tvExpireDate.setVisibility(View.VISIBLE);
            }else if (financeInfo.getStatus() == 2) {
                viewHolder.ivProductStatus.setVisibility(View.VISIBLE);
                viewHolder.ivProductStatus.setBackgroundResource(R.drawable.aim_product_cleared);
                viewHolder.tvExpireDesc.setVisibility(View.VISIBLE);
                viewHolder.tvExpireDate.setVisibility(View.VISIBLE);
            }else if (financeInfo.getStatus() == 3){
                viewHolder.ivProductStatus.setVisibility(View.VISIBLE);
                viewHolder.ivProductStatus.setBackgroundResource(R.drawable.aim_product_selledover);
                viewHolder.tvExpireDesc.setVisibility(View.INVISIBLE);
                viewHolder.tvExpireDate.setVisibility(View.INVISIBLE);
            }else if (financeInfo.getStatus() == 0) {
                viewHolder.ivProductStatus.setVisibility(View.INVISIBLE);
                viewHolder.tvExpireDesc.setVisibility(View.INVISIBLE);
                viewHolder.tvExpireDate.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder{

            public TextView tvFinanceName;
            public TextView tvInvestPeriod;
            public TextView tvExpectRate;
            public TextView tvInvestAmount;
            public TextView tvInvestBenefit;
            public TextView tvInvestDate;
            public TextView tvExpireDate;
            public TextView tvExpireDesc;
            public ImageView ivProductStatus;
        }
    }
}
