package com.tornerio.paoke.mine.activity;

public class SettingActivity extends com.tornerio.paoke.base.BaseActivity {
}
