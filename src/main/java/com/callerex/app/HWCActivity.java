package com.callerex.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The start: holds the fragment container and opens the main page in it.
 */
public class HWCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwc);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new MainPageFragment())
                    .commit();
        }
    }
}
