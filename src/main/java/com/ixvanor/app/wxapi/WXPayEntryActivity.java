package com.ixvanor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.uts.UTSAndroid;

/** WeChat delivers its pay receipt here; it goes on to the app's activity-result listeners. */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        UTSAndroid.INSTANCE.dispatchActivityResult(0, RESULT_OK, intent);
        finish();
    }
}
