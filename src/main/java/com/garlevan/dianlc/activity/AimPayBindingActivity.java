package com.garlevan.dianlc.activity;

/**
 * 绑定银行卡
 */
public class AimPayBindingActivity extends AimPlainActivity {
}
