/*
 * Turns incoming push data messages into local notifications for the signed-in user.
 * onMessageReceived reads the numeric "type" and compares the message's optional "userName" with
 * the stored user, and passes the messages that match to showNotification. For each type,
 * showNotification builds the intent a tap will open and sends broadcasts so open screens can
 * refresh. It then posts a notification whose tap starts that intent with SeenNotification stacked
 * on top. Every step runs inside a catch-all, so a malformed message is dropped without a
 * notification or error.
 */
package com.example.m3000j.chitvabiz.galritro_Notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.m3000j.chitvabiz.R;
import com.example.m3000j.chitvabiz.galritro_Operation.Operations;
import com.example.m3000j.chitvabiz.galritro_Pages.Home;
import com.example.m3000j.chitvabiz.galritro_Pages.SeenNotification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            // "user1" holds the user name kept on this device; messages carrying another userName
            // are dropped, so one device only shows its own user's notifications.
            SharedPreferences settings = getSharedPreferences("mypref", Context.MODE_PRIVATE);
            // "type" must be present and numeric; otherwise parseInt throws, the outer catch
            // swallows it and nothing is shown. Types other than 1, 2 and 3 fall through the
            // switch and are ignored.
            int type = Integer.parseInt(remoteMessage.getData().get("type"));


            switch (type) {
                case 1:
                    // Types 1 and 3 are shown only when a userName is present and equals the
                    // stored one; a message without userName shows nothing.
                    if (remoteMessage.getData().containsKey("userName")) {
                        if (settings.getString("user1", "").equals(remoteMessage.getData().get("userName")))
                            showNotification(remoteMessage, type);
                    }

                    break;
                case 2:
                    // Type 2 without a userName goes to every user; with one it is filtered the
                    // same way as types 1 and 3.
                    if (!remoteMessage.getData().containsKey("userName"))
                        showNotification(remoteMessage, type);
                    else if (settings.getString("user1", "").equals(remoteMessage.getData().get("userName")))
                        showNotification(remoteMessage, type);

                    break;
                case 3:
                    if (remoteMessage.getData().containsKey("userName")) {
                        if (settings.getString("user1", "").equals(remoteMessage.getData().get("userName")))
                            showNotification(remoteMessage, type);
                    }

                    break;
            }


        } catch (Exception e) {
        }

    }


    /**
     * Builds the tap intent and the side-effect broadcasts for the given type, then posts the
     * notification. "target" is parsed for every type, so it must be numeric even for types 1 and
     * 3, or the catch below drops the whole notification.
     */
    private void showNotification(RemoteMessage remoteMessage, final int type) {
        try {
            Intent main = null;
            CharSequence title = remoteMessage.getData().get("title");
            CharSequence content = remoteMessage.getData().get("content");
            int target = Integer.parseInt(remoteMessage.getData().get("target"));
            String value = remoteMessage.getData().get("value");
            String requireAck = remoteMessage.getData().get("requireAck");
            // Used as the notification id in notify(); if type 1 parsing fails it stays -1, so
            // such notifications share one slot and replace each other.
            int id = -1;

            switch (type) {
                case 1:
                    // appointment notification: value holds the appointment as JSON
                    try {
                        JSONObject resById = new JSONObject(value);
                        id = resById.getInt("id");
                        // The date arrives as an eight-digit yyyyMMdd integer and is split by
                        // character position: 0–3 year, 4–5 month, 6–7 day. Any other length makes
                        // substring or parseInt throw, and the inner catch skips the rest of this
                        // branch.
                        int t = resById.getInt("date");
                        String tmp = String.valueOf(t);
                        Operations.YearMonthDate currentDay = new Operations.YearMonthDate(Integer.parseInt(tmp.substring(0, 4)), Integer.parseInt(tmp.substring(4, 6)), Integer.parseInt(tmp.substring(6, 8)));
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                        // "time" is parsed as HH:mm with a fixed US locale, so "09:30" yields hour
                        // 9 and minute 30 as extras.
                        Date date = sdf.parse(resById.getString("time"));
                        main = new Intent(getApplicationContext(), Home.class);
                        main.putExtra("currentDay", currentDay);
                        main.putExtra("hour", date.getHours());
                        main.putExtra("minute", date.getMinutes());
                        main.putExtra("appointmentId", id);

                        main.putExtra("status", 2);
                        // NEW_TASK is needed because the activity is started from a service
                        // context, not from an activity.
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                        try {
                            // These broadcasts are sent as soon as the message arrives, whether or
                            // not it is tapped: one refreshes the day's list by date, the other a
                            // details view by appointment id.
                            Intent intent = new Intent("refresh_appointment");
                            intent.putExtra("dateOfAppointment", currentDay);
                            sendBroadcast(intent);


                            intent = new Intent("refresh_appointment_details");
                            intent.putExtra("id", id);
                            sendBroadcast(intent);


                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                    }

                    break;
                case 2:
                    // For type 2 the notification id comes from the data's "id". target selects
                    // what a tap opens: 1 Home with title and message, 2 the link in value, 3 a
                    // store page, 4 any viewer for the URI in value.
                    id = Integer.parseInt(remoteMessage.getData().get("id"));
                    switch (target) {
                        case 1:
                            main = new Intent(getApplicationContext(), Home.class);
                            main.putExtra("message", content);
                            main.putExtra("title", title);
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                            break;
                        case 2:
                            main = new Intent(Intent.ACTION_VIEW);
                            main.setData(Uri.parse(value));
                            // The package is pinned only when that app is installed; otherwise
                            // ACTION_VIEW goes to whatever app handles the link.
                            if (Operations.isAppAvailable(this, "org.telegram.messenger"))
                                main.setPackage("org.telegram.messenger");
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        case 3:
                            main = new Intent(Intent.ACTION_VIEW);
                            // value is taken as an application package name and appended to a
                            // market: details URI.
                            main.setData(Uri.parse("market://details?id=" + value));
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        case 4:
                            main = new Intent(Intent.ACTION_VIEW);
                            main.setData(Uri.parse(value));
                            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                    }


                    break;
                case 3:
                    // For type 3, value is the chat id. It is stored in the static
                    // Operations.chatId, which is shared with the rest of the app, and also used
                    // as the notification id.
                    id = Integer.parseInt(value);
                    Operations.chatId = id;
                    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                    // Only the top activity of the most recent task is inspected; a class name
                    // containing "Support" means the chat screen is currently in front.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    String name = taskInfo.get(0).topActivity.getClassName();
                    // When the chat screen is not in front, the unread count is refreshed and a
                    // tap opens Home with status 3. When it is in front, only update_messages is
                    // sent so that screen reloads, and main stays null.
                    if (!name.contains("Support")) {
                        Intent intent = new Intent("update_message_count");
                        sendBroadcast(intent);


                        main = new Intent(getApplicationContext(), Home.class);
                        main.putExtra("status", 3);
                        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        Intent intent = new Intent("update_messages");
                        sendBroadcast(intent);
                    }

                    break;
            }


            // requireAck must be present in the data; the value "true" additionally refreshes the
            // shown notification count.
            if (requireAck.equals("true")) {
                Intent intent = new Intent("show_notification_number");
                sendBroadcast(intent);
            }
            // SeenNotification is stacked above main and receives the ack flag and the data's
            // "id". For types 1 and 3 this id can differ from the one passed to notify().
            Intent seen = new Intent(getApplicationContext(), SeenNotification.class);
            seen.putExtra("requireAck", requireAck);
            seen.putExtra("id", Integer.parseInt(remoteMessage.getData().get("id")));
            // The request code is the current time cast to int, so each notification gets its own
            // PendingIntent rather than replacing an earlier one. FLAG_ONE_SHOT lets the tap fire
            // only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivities(getBaseContext(), (int) System.currentTimeMillis(), new Intent[]{main, seen}, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getBaseContext(), NOTIFICATION_CHANNEL_ID);
            mNotifyBuilder.setAutoCancel(true);

            mNotifyBuilder.setContentTitle(title);
            mNotifyBuilder.setContentText(content);
            mNotifyBuilder.setContentIntent(resultPendingIntent);
            mNotifyBuilder.setSubText(getResources().getString(R.string.app_name_fa));
            mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
            mNotifyBuilder.setSmallIcon(R.drawable.icon_note);
            mNotifyBuilder.setOngoing(false);
            // The notification itself is silent and only vibrates, because the sound is played
            // separately by the MediaPlayer below.
            mNotifyBuilder.setSound(null);
            mNotifyBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            mNotifyBuilder.setWhen(0);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel is created only once, with high importance, lights and no sound. The
                // builder already carries the channel id from its constructor.
                if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                    NotificationChannel channelCo = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    channelCo.enableLights(true);
                    channelCo.setLightColor(Color.RED);
                    channelCo.enableVibration(true);
                    channelCo.setSound(null, null);
                    mNotifyBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    notificationManager.createNotificationChannel(channelCo);
                }
            }

            // A raw sound resource plays for every notification shown, and each player is released
            // in its completion callback.
            final MediaPlayer mp = MediaPlayer.create(this, R.raw.man);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // Posting with an id already in use replaces that notification instead of adding
            // another.
            notificationManager.notify(id, mNotifyBuilder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Used both as the builder's channel id and as the id of the channel created on Android O and
     * later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "default_channel_id";
    private static final String NOTIFICATION_CHANNEL_NAME = "Default Channel";


}
