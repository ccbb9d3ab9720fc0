package com.lannotro.dls3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTPushNotifications;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PushNotifications extends FTTPushNotifications
{
    /**
     * Holds the outer object only weakly, so the pending task does not keep it alive.
     */
    private static class RegisterTask extends AsyncTask<Void, Void, String>
    {
        RegisterTask(PushNotifications notifications) {
            notificationsReference = new WeakReference<PushNotifications>(notifications);
        }

        // Creates the notification channel and fetches the device push token in the background.
        @Override
        protected String doInBackground(Void... params)
        {
            try {
                PushNotifications notifications = notificationsReference.get();
                Context appContext = notifications.mActivity.getApplicationContext();

                notifications.CreateNotificationChannel(appContext);

                InstanceID instanceID = InstanceID.getInstance(appContext, null);

                // Blocking network call, so it runs off the main thread. An IOException here also
                // skips the first-launch update below.
                notifications.m_sDevicePushToken = instanceID.getToken(appContext.getString(R.string.project_number), "GCM", null);
                Log.i("registrationId", notifications.m_sDevicePushToken);
                // Clear the first launch flag once a token has been obtained.
                SharedPreferences sp = notifications.mActivity.getPreferences(Context.MODE_PRIVATE);
                // Defaults to true, so a missing flag counts as a first launch.
                boolean bFirstLaunch = sp.getBoolean(appContext.getString(R.string.first_launch),  true);
                if (bFirstLaunch)
                {
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putBoolean(appContext.getString(R.string.first_launch),  false);
                    // commit() writes synchronously. That is acceptable here because this runs on
                    // a background thread.
                    spe.commit();
                }
            } catch (IOException ex) {
                // On error, log it and don't retry.
                Log.i("Registration Error", ex.getMessage());
            }

            // The result is not used, since onPostExecute does nothing.
            return "Task Finished";
        }

        @Override
        protected void onPostExecute(String result)
        {

        }

        private WeakReference<PushNotifications> notificationsReference;
    }

    // Public API
    public static void SendNotification(Context _AppContext, Bundle data)
    {
        // With no data, nothing is shown.
        if( data == null )
        {
            return;
        }

        // data may be directly in data OR in nested bundle (depending from where it comes from)
        Bundle ourBundle;
        // First check if we contain body or default. If not, then get the notification bundle from within data.
        if (data.containsKey("body") || data.containsKey("default"))
        {
            // We are presumably the top level bundle.
            ourBundle = data;
        }
        else
        {
            // We are within the notification bundle
            ourBundle = data.getBundle("notification");
        }
        // Reached when the top level has neither key and holds no "notification" bundle.
        if( ourBundle == null )
        {
            return;
        }

        String message = ourBundle.getString("body");
        String title = ourBundle.getString("title");

        // Fall back to "default" for the body, and to the body for the title
        if( message == null )
        {
            message = ourBundle.getString("default");
        }
        if( title == null && message != null )
        {
            title = message;
        }
        // Only reached when there is no title, body or default, so there is nothing to show.
        if( title == null )
        {
            return;
        }

        // Read from the outer data, not from ourBundle. getInt gives 0 when "id" is absent, so all
        // such notifications share id 0 and replace each other.
        int notification_id = data.getInt("id");
        Log.i("Notification", "About to send notification: " + notification_id);

        Intent resultIntent = new Intent(_AppContext, MainActivity.class);
        // The payload keys travel as extras. "fromNotification" marks the launch as coming from a
        // notification.
        resultIntent.putExtras(ourBundle);
        resultIntent.putExtra("fromNotification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its extras are overwritten by the latest notification.
        PendingIntent contentIntent = PendingIntent.getActivity(_AppContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // check if we have Android L 5.0 version
        boolean isAdrL5 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;

        // On Android O and later a notification only appears on an existing channel.
        // CreateNotificationChannel creates this id from the same resource.
        String channelID = _AppContext.getString(R.string.notification_channel_id);

        // Lollipop and later get the silhouette status-bar icon; older versions use the launcher
        // icon. PRIORITY_LOW only matters before O, where there are no channels.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(_AppContext,null)
                		.setSmallIcon(isAdrL5 ? R.drawable.icon_silhouette : R.mipmap.ic_launcher)
						.setContentTitle(title)
                		.setContentText(message)
                		.setPriority(NotificationCompat.PRIORITY_LOW)
                		.setChannelId(channelID)
                		.setAutoCancel(true)
                		.setLargeIcon(BitmapFactory.decodeResource(_AppContext.getResources(), R.mipmap.ic_launcher));

        // The stack builder object will contain an artificial back stack for the started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(_AppContext);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) _AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notification_id,mBuilder.build());

    }

    /**
     * Null until the background registration has stored a token.
     */
    public String GetDevicePushToken()
    {
        if( m_sDevicePushToken != null )
        {
            return m_sDevicePushToken;
        }
        return null;
    }

    @Override
    public void SendAllTimedNotifications()
    {
        if( !FTTJNI.HaveServerTimeForMatch() )
        {
            // Without server time the notifications would be scheduled against a wrong current time.
            return;
        }

        super.SendAllTimedNotifications();
    }

    @Override
    public void SendTimedNotification(String message, int nSeconds, int nAction, int notification_id, boolean adjust)
    {
        // Never send a notification that will be shown more than 3 weeks from now
        if( nSeconds > 60 * 60 * 24 * 3 * 7 )
        {
            // The limit is 60*60*24*21 = 1,814,400 seconds. A delay of exactly that is still sent.
            return;
        }

        // If we are adjusting for the last send time, then we only handle notifications that have been asked to send.
        if( adjust )
        {
            // With adjust set, the native per-id flag decides; the 3-week limit above has already
            // been applied.
            if( !FTTJNI.GetShouldSendNotification(notification_id))
            {
                return;
            }
        }
        else
        {
            // For times 0 and less, ask the native side for the delay; skip the notification if it is still not in the future
            if (nSeconds <= 0)
            {
                // The original value (0 or negative) is passed through so the native side can work
                // out the delay for this id.
                nSeconds = FTTJNI.GetNotificationsSeconds(notification_id, nSeconds);
                if (nSeconds <= 0) {
                    return;
                }
            }
        }

        super.SendTimedNotification( message, nSeconds, nAction, notification_id, adjust);
    }

    // FTTPushNotifications
    @Override
    public void Setup()
    {
        // Only starts the background task, so the token arrives later.
        Register();
    }

    /**
     * Recreating an existing channel id updates only its name and description and keeps the user's
     * settings. That lets this run on every registration.
     */
    private void CreateNotificationChannel(Context context) {
        // Android Oreo notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel);
            String description = context.getString(R.string.notification_channel_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notification_channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void Register() {
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the serial executor.
        new RegisterTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
