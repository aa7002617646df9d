package com.garlevan.dianlc.activity;

/**
 * 红包规则
 */
public class AimRedPacketRuleActivity extends AimPlainActivity {
}
