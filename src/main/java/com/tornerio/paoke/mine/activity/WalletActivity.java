package com.tornerio.paoke.mine.activity;

public class WalletActivity extends com.tornerio.paoke.base.BaseActivity {
}
