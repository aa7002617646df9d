package com.garlevan.dianlc.activity;

/**
 * 新手体验标
 */
public class AimExpDetailActivity extends AimPlainActivity {
}
