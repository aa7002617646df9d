package com.garlevan.dianlc.activity;

/**
 * 购买记录
 */
public class AimBuymentActivity extends AimPlainActivity {
}
