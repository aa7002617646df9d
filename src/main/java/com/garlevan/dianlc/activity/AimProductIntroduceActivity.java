package com.garlevan.dianlc.activity;

/**
 * 产品介绍
 */
public class AimProductIntroduceActivity extends AimPlainActivity {
}
