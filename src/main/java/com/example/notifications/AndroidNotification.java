package com.example.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Receives the alarm broadcast scheduled by SetNotification and turns it into a notification, so
 * the extra keys in both methods must stay identical.
 */
public class AndroidNotification extends BroadcastReceiver
{
    private static final String sideChannelID = "STARCHART_Side_CHANNEL";   // Channel for less important notifications
    private static final String mainChannelID = "STARCHART_MAIN_CHANNEL";   // Channel for notifications in the app

    // Create a different notification channels
    static NotificationChannel sideChannel, mainChannel;

    public static void init(Context _context)
    {
        // Channels exist only from Android O; below that the channel IDs are never set on a
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // create the Notification manager and the channels for different events
            NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

            //Importance of main channel is set to high
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Once a channel exists, recreating it with the same ID does not change its
            // importance, so a new importance needs a new ID.
            mainChannel = new NotificationChannel(mainChannelID, "StarChart", importance);
            notificationManager.createNotificationChannel(mainChannel);

            //Importance of side channel is set to low as it is used by non-important (unwanted notifications)
            importance = NotificationManager.IMPORTANCE_LOW;
            sideChannel = new NotificationChannel(sideChannelID, "StarChartSideChannel", importance);
            notificationManager.createNotificationChannel(sideChannel);
        }
    }

    /**
     * Shows a local notification with given parameters to the Android System
     */
    public static void localNotification(Context _context, int _ID, String _head, String _body, String _iconName, boolean highPriority,String _URL)
    {
        Resources res = _context.getResources();
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);

        // the web link, where the user is redirected
        notificationIntent.setData(Uri.parse(_URL));

        // The request code _ID keeps one tap intent per notification ID; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(_context, _ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder =
                new Notification.Builder(_context)
                        .setSmallIcon(res.getIdentifier(_iconName, "drawable", _context.getPackageName()))
                        .setContentTitle(_head)
                        .setContentIntent(pendingIntent)
                        .setContentText(_body);

        // Tapping the notification also removes it.
        builder.setAutoCancel(true);

        // Boolean used to set the priority to the first channel – which is the main one and always the default or another one based on API versions and priority
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // decide in which channel we show the notification
            if (highPriority)
            {
                // Requires init to have run first, or the channel does not exist.
                builder.setChannelId(mainChannelID);
            }
            else
            {
                builder.setChannelId(sideChannelID);
            }
        }

        // build the notification
        NotificationManager notifyMgr = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Posting again with the same _ID replaces the shown notification; cancelNotification uses
        // the same ID.
        notifyMgr.notify(_ID, notification);
    }

    /**
     * Remove a local notification from the system
     */
    public static void cancelNotification(Context _context, int _ID)
    {
        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(_ID);
    }

    public static void cancelAllNotifications(Context _context)
    {
        NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Callback for Android System that creates a local notifcation
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing ID yields -1, and a missing PRIORITY falls back to the main channel.
        int liID = intent.getIntExtra("ID", -1);
        String lsHeader = intent.getStringExtra("HEAD");
        String lsBody = intent.getStringExtra("BODY");
        String lsIconName = intent.getStringExtra("ICON");
        String lsURL = intent.getStringExtra("URL");

        //Get the priority of the notification
        boolean lbHighPriority = intent.getBooleanExtra("PRIORITY", true);
        localNotification(context, liID, lsHeader, lsBody, lsIconName, lbHighPriority, lsURL);
    }

    /**
     * Creates local notification using the Android System.
     *
     * @param _context The Android System Context for finding the AlarmManager as well
     * @param _ID the id of the notification
     * @param _head set the head line
     * @param _body set the text
     * @param _year set the year of notification
     * @param _month set the month of notification, 1 to 12
     * @param _day set the day of notification
     * @param _icon icon icon file name
     * @param _highPriority set the priority channel
     * @param _URL the url to notifify
     */
    public static int SetNotification(Context _context, int _ID, String _head, String _body, int _year, int _month, int _day, int _hour, int _minutes, String _icon, boolean _highPriority, String _URL)
    {
        //Intent to be fired when the Pending intent is launched
        Intent iNotificationIntent = new Intent(_context, AndroidNotification.class);
        iNotificationIntent.putExtra("ID", _ID);
        iNotificationIntent.putExtra("HEAD", _head);
        iNotificationIntent.putExtra("BODY", _body);
        iNotificationIntent.putExtra("ICON", _icon);
        iNotificationIntent.putExtra("PRIORITY", _highPriority);
        iNotificationIntent.putExtra("URL", _URL);

        //Pending Intent to be scheduled
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // Request code _ID gives each ID its own alarm; scheduling an equal intent again replaces
        // the earlier alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(_context, _ID, iNotificationIntent, 0);
        int liReturn = -1;

        // Parts are not zero padded: month 3 and minute 7 give "/3/" and ":7:", which the default
        // lenient parse still accepts.
        String lsConcatenatedDateAndTime = Integer.toString(_year) + "/" + Integer.toString(_month) + "/" + Integer.toString(_day) + " " + Integer.toString(_hour) + ":" + Integer.toString(_minutes) + ":00";
        // Only used below Android N; parsed in the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        // android.icu.util.Calendar is only available from Android N onwards
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // clear() zeroes seconds and milliseconds, so the alarm fires at the start of the
            // minute.
            calendar.clear();
            // Calendar months are 0-based: _month 12 becomes 11.
            calendar.set(_year, _month - 1, _day, _hour, _minutes);
            // RTC_WAKEUP wakes the device; a time already past fires at once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            liReturn = 1;
        }
        else
        {
            try
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP, sdf.parse(lsConcatenatedDateAndTime).getTime(), alarmIntent);
                liReturn = 1;

            }
            catch (ParseException e)
            {
                System.out.println("Error in parsing date ********");
            }
        }
        // 1 when an alarm was set, -1 when the date string failed to parse.
        return liReturn;
    }
}
