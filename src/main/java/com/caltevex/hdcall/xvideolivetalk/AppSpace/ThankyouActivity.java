/*
 * A full-screen closing screen whose OK button ends this activity together with the ones beneath
 * it.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.caltevex.hdcall.xvideolivetalk.R;

public class ThankyouActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
                // finishAffinity also finishes the activities beneath this one in the task that
                // share its affinity, so OK leaves the app rather than returning to the previous
                // screen.
                finishAffinity();
            }
        });
    }

    // Back is disabled; the screen closes only through the OK button
    @Override
    public void onBackPressed()
    {
    }

}
