package com.garlevan.dianlc.activity;

/**
 * 充值
 */
public class aimAccountRecharge extends AimPlainActivity {
}
