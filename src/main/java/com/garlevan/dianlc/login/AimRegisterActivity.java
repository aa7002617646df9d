package com.garlevan.dianlc.login;

import com.garlevan.dianlc.activity.AimPlainActivity;

/**
 * 注册
 */
public class AimRegisterActivity extends AimPlainActivity {
}
