/*
 * Base class for local timed notifications, delivered as AlarmManager broadcasts to the receiver
 * class given to Initialise. Entries are queued with AddTimedNotification and scheduled together
 * by SendAllTimedNotifications, which uses each entry's list index as the alarm's request code and
 * id. CancelTimedNotification rebuilds a matching PendingIntent from that id to cancel an alarm.
 * Initialise must run before any other method, since it creates the list that the others lock on,
 * and it calls the subclass's Setup last. Also provides a check of notification permission and a
 * way to open the system settings for it.
 */
package com.lannotro.ftt;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

public abstract class FTTPushNotifications
{
	protected class NotificationData 
	{
		/**
		 * The delay in seconds, counted from when the entry is scheduled and not from when it was
		 * added.
		 */
		public int iSeconds;
		public String sMessage;
		public int iReward;
		public int iType;		
		public boolean bOnlySendIfCallbackTrue;
	}
	
    protected FTTMainActivity mActivity;
	
	protected ArrayList<NotificationData> m_Notifications;
	protected String m_sDevicePushToken = null;
	/**
	 * The receiver class must be the same for sending and cancelling, because a PendingIntent is
	 * matched on its intent's component as well as its request code.
	 */
	protected Class<?> m_ExternalReceiverClass = null;
	
	/**
	 * Limits the number of queued entries, and also sets how many alarm ids Initialise cancels.
	 */
	private static final int  miMaxNotifications = 50;
    
    public abstract void Setup();

	public void Initialise(FTTMainActivity activity, Class<?> externalReceiverClass) 
	{
		mActivity = activity;
		m_ExternalReceiverClass = externalReceiverClass;
		
		// The list must exist before the cancel call below, because that call synchronizes on it.
		m_Notifications = new ArrayList<NotificationData>();
	
		// clear whatever was previously set
		CancelAllTimedNotifications(miMaxNotifications);
		
		Setup();
	}

	/**
	 * Returns the new entry's index, which becomes its alarm id when the list is sent. For
	 * example, the third entry gets 2. Returns -1 when 50 entries are already queued or the
	 * message is empty.
	 */
	public int AddTimedNotification(int iSeconds, String sMessage, int iReward, int iType, boolean bOnlySendIfCallbackTrue)
	{
	    synchronized (m_Notifications)
	    {
	        if (m_Notifications.size() < miMaxNotifications)
	        {
	            if (sMessage.length() > 0)
	            {
	                NotificationData notdata = new NotificationData();
	                notdata.iSeconds = iSeconds;
	                notdata.sMessage = sMessage;
	                notdata.iReward = iReward;
	                notdata.iType = iType;
	                notdata.bOnlySendIfCallbackTrue = bOnlySendIfCallbackTrue;
	                
	                m_Notifications.add(notdata);
	                
	                return m_Notifications.size() - 1;
	            }
	            else
	            {
	                return -1;
	            }
	        }
	        else
	        {
	            return -1;
	        }
	    }
	}

	public void CancelTimedNotification(int iNotificationID)
	{
	    AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(mActivity, m_ExternalReceiverClass);
	    // The rebuilt intent has the same component and request code as the scheduled one. Extras
	    // are ignored when PendingIntents are matched, so this finds and cancels the scheduled
	    // alarm.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, iNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * First cancels alarm ids 0 to iMaxNotifications-1. Then it walks the list, cancels each entry
	 * again by its position and removes only entries of type 6 or 7. For example, types [1,6,2]
	 * cancel ids 0, 1 and 2, and leave [1,2], which the next send schedules as ids 0 and 1.
	 */
	public void CancelAllTimedNotifications(int iMaxNotifications)
	{
	    for (int i = 0; i < iMaxNotifications; ++i)
	    {
	        CancelTimedNotification(i);
	    }
	    
        synchronized (m_Notifications)
        {
            int iID = 0;
                    
            ListIterator<NotificationData> iter = m_Notifications.listIterator();
            
            // Go through the list of notifications and remove specific types
            while(iter.hasNext())
            {
                NotificationData notdata = iter.next();
                
                // need to cancel the notification properly
                CancelTimedNotification(iID);
                
                // Remove the notifications from the list if of a certain type
                if (notdata.iType == 6 ||
                    notdata.iType == 7)
                {
                    iter.remove();
                }
                
                ++iID;
            }
        }
	}
	
	public void Reset()
	{   
        synchronized (m_Notifications)
        {
            // Only empties the list; alarms that are already scheduled stay scheduled.
            m_Notifications.clear();	// This will clear out the list of notifications
            return;
        }
	}
	
	/**
	 * The request code is iID, so each id is a separate alarm. FLAG_UPDATE_CURRENT replaces the
	 * extras of an existing intent with the same id, and set replaces that id's earlier alarm. Any
	 * failure is only logged.
	 */
	public void SendTimedNotification(String sMsg, int iSeconds, int iID, int iType, boolean bOnlySendIfCallbackTrue)
	{   
        try
        {
            Log.d("Notification", "SendTimedNotification: " + iID + " in " + iSeconds + " seconds.");
            
            AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
            
            Intent intent = new Intent(mActivity, m_ExternalReceiverClass);
            intent.putExtra("default", sMsg);
            intent.putExtra("id", iID);                 // integer id
            intent.putExtra("type", iType);             // and an integer type
            intent.putExtra("fromNotification", true);
    
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, iID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            Calendar firstTime = Calendar.getInstance();
            // The 1000L makes the multiplication long. For example, 3,000,000 seconds gives
            // 3,000,000,000 ms, which would overflow an int.
            firstTime.setTimeInMillis(System.currentTimeMillis() + iSeconds * 1000L);           // convert to ms
        
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime.getTimeInMillis(), pendingIntent);
        }
        catch (Exception e)
        {
            Log.d("Notification", "Failed to send Notification: " + e.getMessage());
        }
	}
	
	public void SendAllTimedNotifications()
	{
		// Schedule them all
		if (m_Notifications != null)
		{
            synchronized (m_Notifications)
            {
                for (int i = 0; i < m_Notifications.size(); ++i)
                {
                    NotificationData notdata = m_Notifications.get(i);	
                    SendTimedNotification(notdata.sMessage, notdata.iSeconds, i, notdata.iType, notdata.bOnlySendIfCallbackTrue);
                }
            }
		}
	}
    
    public int GetNotificationTime(int iID)
	{
        // Returns 0 when the index is past the end of the list.
        if (iID < m_Notifications.size())
        {
            return m_Notifications.get(iID).iSeconds;
        }

        return 0;
    }

    public int GetNotificationReward(int iID)
	{
        if (iID < m_Notifications.size())
        {
            return m_Notifications.get(iID).iReward;
        }

        return 0;
    }

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    
    /**
     * On API 24 and later it asks NotificationManager directly. On older versions it calls
     * AppOpsManager's checkOpNoThrow by reflection with the post-notification op value and
     * compares the result to MODE_ALLOWED. If any reflection step fails, it returns true.
     */
    public boolean HavePermissions()
    {
        Context context = mActivity.getApplicationContext();
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        {
            return mNotificationManager.areNotificationsEnabled();
        }
        else 
        {
            AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            
            try 
            {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                
                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
                int value = ((Integer)opPostNotificationValue.get(Integer.class)).intValue();
    
                return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                
            } 
            catch (ClassNotFoundException e) 
            {   
                e.printStackTrace();
            } 
            catch (NoSuchMethodException e) 
            {   
                e.printStackTrace();
            } 
            catch (NoSuchFieldException e) 
            {   
                e.printStackTrace();
            } 
            catch (InvocationTargetException e) 
            {   
                e.printStackTrace();
            } 
            catch (IllegalAccessException e) 
            {   
                e.printStackTrace();
            }
            
            return true;
        }
        
    }
    
    /**
     * Chooses the intent by API level. Versions above N_MR1 use the notification settings screen
     * with EXTRA_APP_PACKAGE. Lollipop through N_MR1 use the same screen with "app_package" and
     * "app_uid" extras. Older versions open the app's details page. Every branch carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void OpenSettings()
    {
        Context context = mActivity.getApplicationContext();
        
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) 
        {
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) // Lollipop through N_MR1
        {        
            int uid = context.getApplicationInfo().uid;
           
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", uid);
        }
        else
        {            
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }

        mActivity.startActivity(intent);
    }
}
