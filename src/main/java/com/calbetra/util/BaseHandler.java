package com.calbetra.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the main thread, which a screen hands to the helpers that report back to it.
 */
public class BaseHandler extends Handler {

	public BaseHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		Loger.i("message " + msg.what);
	}
}
