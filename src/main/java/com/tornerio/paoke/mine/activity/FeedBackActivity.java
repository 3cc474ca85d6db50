package com.tornerio.paoke.mine.activity;

public class FeedBackActivity extends com.tornerio.paoke.base.BaseActivity {
}
