/*
 * Sets the inherited forceShowMsgOnFront flag to true before handing each notify message to the
 * base receiver's own handling.
 */
package com.netease.messiah;

import android.content.Context;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class PushReceiver extends PushClientReceiver {
	@Override
	public void onReceiveNotifyMessage(Context context,NotifyMessage message){
		forceShowMsgOnFront = true;
		super.onReceiveNotifyMessage(context, message);
	}
}
