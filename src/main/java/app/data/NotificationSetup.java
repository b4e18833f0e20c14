/*
 * Registers a low-importance channel when constructed and builds the notification, titled with the
 * app name, that HandCoverService passes to startForeground. Construct an instance before calling
 * buildNotification so the channel exists.
 */
package app.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ralrilix.stttoyt.R;

/**
 * Creates the notification channel on construction and builds the notification that keeps the
 * hand cover service in the foreground.
 */
public class NotificationSetup {
    private static final String CHANNEL_ID = "hand_cover";
    private Context context;

    public NotificationSetup(Context context) {
        this.context = context;
        // Channels exist only from Android 8.0. Creating a channel whose id already exists keeps
        // that one channel, so constructing again adds none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public Notification buildNotification() {
        // The channel-id constructor needs Android 8.0; older versions use the plain builder and
        // have no channels.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.strHCS_D))
                .setSmallIcon(R.drawable.placeholder)
                .build();
    }
}
