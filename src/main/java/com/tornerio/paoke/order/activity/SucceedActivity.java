/*
 * Shows a success screen for an accepted order sheet, then opens OrderMeDetailsActivity for that
 * sheet. It goes there either after a two-second wait on a background thread or at once when the
 * check-order row is tapped. Both paths pass the same extras and finish this screen.
 */
package com.tornerio.paoke.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_creatsheet_succeed)
public class SucceedActivity extends BaseActivity {
	/**
	 * Read from the "sheetid" extra but forwarded under the differently cased key "sheetId".
	 */
	private String sheetid;
	public static boolean isOrder=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("接单成功");
		sheetid=getIntent().getStringExtra("sheetid");
		// Opens the order details automatically after two seconds
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					// Skips the launch if the activity was already destroyed during the wait.
					if(!SucceedActivity.this.isDestroyed()){
						Intent intent=new Intent(SucceedActivity.this,OrderMeDetailsActivity.class);
						intent.putExtra("sheetId",sheetid);
						intent.putExtra("issuccees",true);
						SucceedActivity.this.startActivity(intent);
						SucceedActivity.this.finish();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Event(R.id.ll_checkorder)
	private void btnClick(View v) {
		switch (v.getId()) {
			// Same hand-off as the timed path, without waiting.
			case R.id.ll_checkorder:
				Intent intent=new Intent(SucceedActivity.this,OrderMeDetailsActivity.class);
				intent.putExtra("sheetId",sheetid);
				intent.putExtra("issuccees",true);
				startActivity(intent);
				finish();
				break;
		}

	}

}
