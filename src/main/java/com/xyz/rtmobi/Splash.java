/*
 * Full-screen splash that sets a custom font on its bottom text. After two seconds it starts
 * MainActivity, finishes itself and fades between the two. If the splash is destroyed first,
 * cancelling the timer drops the pending launch.
 */
package com.xyz.rtmobi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends BaseActivity {

    Timer scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "Quicksand-Regular.ttf");

        TextView bottom = (TextView) this.findViewById(R.id.bottom);

        bottom.setTypeface(typeface);

        scheduler = new Timer();

        // The task runs on the Timer's own background thread after 2000 ms.
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                waitToGo();
            }
        }, 2000);

    }

    public void waitToGo() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops the launch if the splash is destroyed within the two seconds.
        scheduler.cancel();
    }

}
