package com.example.hourskeep.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Passes the "android.intent.action.MY_BROADCAST" extras msg, id and name to the handler as
 * what, arg1 and the data string "name".
 */
public class MyReceiver extends BroadcastReceiver {
	Handler handler;

	public MyReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.MY_BROADCAST".equals(intent.getAction())) {
			Message msg = new Message();
			msg.what = intent.getIntExtra("msg", 0);
			msg.arg1 = intent.getIntExtra("id", 0);
			Bundle data = new Bundle();
			data.putString("name", intent.getStringExtra("name"));
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
