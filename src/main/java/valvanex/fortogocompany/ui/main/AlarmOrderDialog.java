/*
 * Alarm activity for a new order. It loops a raw sound and closes either when the button is tapped
 * or when a delayed runnable fires, setting a different result code in each case. The handler and
 * runnable are kept in fields so the button and onDestroy can cancel the timeout.
 */
package valvanex.fortogocompany.ui.main;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.utility.other.Settings;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;

public class AlarmOrderDialog extends Activity {

    MediaPlayer mMediaPlayer;
    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window go to the windows behind it, and this activity still receives
        // them as outside events.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.alert_dialog);

        // An outside touch leaves the alarm open.
        setFinishOnTouchOutside(false);

        // raw resource id of the alarm sound
        String strUri="android.resource://" + this.getPackageName() + "/" + R.raw.alarm_new_order;

        Uri selectedSoundUri = Uri.parse(strUri);

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, selectedSoundUri);

            mMediaPlayer.setLooping(true);
            // prepare() runs synchronously on the main thread; looping repeats the sound until
            // stop().
            mMediaPlayer.prepare();

            mMediaPlayer.start();
        } catch (Exception ignored) {
        }

        // The button and the timeout end the alarm even when its sound failed.
        handler = new Handler();
        runnable = () -> {
            mMediaPlayer.stop();
            setResult(MainActivity.KEY_ALARM_DIE);
            finish();
        };
        // DEFAULT_TIME_RING is 2 minutes. The timeout sets KEY_ALARM_DIE rather than the
        // KEY_ALARM_RESPONSE result set by the button.
        handler.postDelayed(runnable, Settings.DEFAULT_TIME_RING);

        Button closeAlarm = findViewById(R.id.closeAlarm);
        closeAlarm.setOnClickListener(view -> {

            // Removing the timeout before finishing stops it from later setting KEY_ALARM_DIE or
            // finishing again.
            handler.removeCallbacks(runnable);
            mMediaPlayer.stop();
            setResult(MainActivity.KEY_ALARM_RESPONSE);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A timeout still pending is cancelled, and the player is stopped and released.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    /**
     * Empty so the back key cannot dismiss the alarm.
     */
    @Override
    public void onBackPressed() {
    }

}
