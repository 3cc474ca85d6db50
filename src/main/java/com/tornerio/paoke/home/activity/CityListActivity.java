package com.tornerio.paoke.home.activity;

public class CityListActivity extends com.tornerio.paoke.base.BaseActivity {
}
