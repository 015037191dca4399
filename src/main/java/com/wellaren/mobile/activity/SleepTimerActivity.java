/*
 * Lets the user choose the sleep timer length with a seek bar whose starting position is the
 * stored minute count. The start and cancel buttons and the seek bar are each handled by a
 * listener object given this activity, and the seek listener also gets the minute label.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.context.ApplicationContext;

public class SleepTimerActivity extends Activity {
    ApplicationContext app;

    /**
     * Initial value of 30 minutes.
     */
    int minutes = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sleep_timer_layout);
        this.setTitle(R.string.SleepTimer);

        app = (ApplicationContext) this.getApplicationContext();

        Button start = (Button) findViewById(R.id.sleep_timer_start_button);
        start.setOnClickListener(startListener);

        Button cancel = (Button) findViewById(R.id.sleep_timer_cancel_button);
        cancel.setOnClickListener(cancelListener);

        TextView label = (TextView) findViewById(R.id.sleep_timer_minute_label);

        SeekBar seekBar = (SeekBar) findViewById(R.id.sleep_timer_seek_bar);
        // The bar starts at the stored minute count, so its progress value is read directly as
        // minutes.
        seekBar.setProgress(app.preferences.getSleepTimerMinutes());

        seekBar.setOnSeekBarChangeListener(new SleepTimerSeekListener(this, label));
    }

    /**
     * Field initializers run during construction, before onCreate, so both listeners exist when
     * onCreate assigns them to the buttons.
     */
    private View.OnClickListener startListener = new SleepTimerStartListener(this);

    private View.OnClickListener cancelListener = new SleepTimerCancelListener(this);
}
