package com.lannotro.dls3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that FTTPushNotifications schedules and shows their notification.
 */
public class NotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PushNotifications.SendNotification(context, intent.getExtras());
	}
}
