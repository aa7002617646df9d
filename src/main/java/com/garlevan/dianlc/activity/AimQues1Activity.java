package com.garlevan.dianlc.activity;

/**
 * 常见问题
 */
public class AimQues1Activity extends AimPlainActivity {
}
