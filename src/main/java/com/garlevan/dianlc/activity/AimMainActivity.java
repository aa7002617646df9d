/*
 * Home page that hosts one MainFragment in fl_main_content. Each time the user comes back to this
 * page it tells the fragment to refresh and to treat itself as visible.
 */
package com.garlevan.dianlc.activity;

import android.view.View;

import com.garlevan.dianlc.R;
import com.garlevan.dianlc.b.MainFragment;

/**
 * 首页：显示 MainFragment，回到首页时刷新
 */
public class AimMainActivity extends BaseActivity {
    private MainFragment mainFragment;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.aim_activity_main);
    }

    @Override
    public void bindViews() {
        // After a recreation the fragment manager has already restored the fragment, so it is
        // reused and only added when absent, which keeps a second copy from being stacked.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, mainFragment).commit();
        }
    }

    @Override
    public void doEvent() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mainFragment.refresh();
        mainFragment.setUserVisibleHint(true);
    }

    @Override
    public void onClick(View v) {
    }
}
