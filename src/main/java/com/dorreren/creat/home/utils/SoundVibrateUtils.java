package com.dorreren.creat.home.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * 设备应答提示: a command's reply from the server plays the notification sound and vibrates, each
 * only when switched on in the settings. List updates (1, 180) and detail replies (7) stay quiet.
 */
public class SoundVibrateUtils {

    public static void playSoundVibrate(Context context, int type) {
        if (type == 1 || type == 7 || type == 180) {
            return;
        }
        if (MediaUtil.isShowPlayRing(context)) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        if (VibrateUtil.isShowShock(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
    }
}
