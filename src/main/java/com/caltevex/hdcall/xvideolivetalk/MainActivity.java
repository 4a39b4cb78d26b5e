/*
 * Home screen with two buttons: one opens the more-apps grid and the other opens the thank-you
 * screen. It replaces the default back action with the exit bottom sheet. Nothing besides the
 * target class is passed to the started activities.
 */
package com.caltevex.hdcall.xvideolivetalk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.caltevex.hdcall.xvideolivetalk.AppSpace.BottomSheetFragment;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.Moreapps;
import com.caltevex.hdcall.xvideolivetalk.AppSpace.ThankyouActivity;

/**
 * The home screen; back shows the more-apps exit sheet.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Moreapps.class));
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ThankyouActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The "exit" tag lets the sheet be found again in the fragment manager. Each back press
        // adds a new sheet, and this activity is never finished by back.
        new BottomSheetFragment().show(getSupportFragmentManager(), "exit");
    }
}
