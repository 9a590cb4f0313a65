/*
 * Opens directly on the list of new articles. On first creation it sets the title and places a
 * ListViewFragment with the new-articles keyword in fragmentContainer.
 */
package com.callerex.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public class WatchActivity extends HWCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.new_articles_list);
        if (savedInstanceState != null) {
            // Recreated, as on rotation: the restored fragments and back stack already hold the list.
            return;
        }
        Bundle bundle = new Bundle();
        // This keyword selects items by their new flag, and the fragment clears the flags after
        // showing them.
        bundle.putString("KEYWORD","new-articles");
        Fragment listFragment = new ListViewFragment();
        listFragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, listFragment)
                .addToBackStack("mainfragment")
                .commit();
    }

}
