/*
 * Tests the new-articles screen and loading at boot. newArticles opens WatchActivity, checks that
 * its list stays the same through recreation, then goes Back to the main page beneath it and
 * returns the listed titles. The fetch test shows that an article is listed once after a fetch
 * brings it, and again only after a later fetch adds or changes it; the boot test shows stored
 * articles loaded once the boot broadcast arrives.
 */
package com.callerex.app;

import static com.callerex.app.AppDriver.article;
import static com.callerex.app.AppDriver.openTopic;
import static com.callerex.app.AppDriver.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewArticlesTest {

    /** Starts WatchActivity, reads its list, turns the device, then goes Back to the main page beneath it. */
    private static List<String> newArticles() {
        ActivityController<WatchActivity> controller = Robolectric.buildActivity(WatchActivity.class).setup();
        List<String> titles = titles((ListView) controller.get().findViewById(R.id.job_listView));
        // recreate acts like a configuration change such as rotation; the list after it must match
        // the one before.
        WatchActivity watch = controller.recreate().get();
        assertEquals("New Articles", watch.getTitle().toString());
        assertEquals(titles, titles((ListView) watch.findViewById(R.id.job_listView)));
        // One back-stack entry: the new-articles fragment sits above the main page, so popping it
        // brings back the topic buttons.
        assertEquals(1, watch.getFragmentManager().getBackStackEntryCount());
        watch.getFragmentManager().popBackStackImmediate();
        assertNotNull(watch.findViewById(R.id.about_cancer));
        return titles;
    }

    @Test
    public void fetchedArticlesAreListedOnceUntilAFetchAddsOrChangesThem() throws Exception {
        AppDriver.startFeed();
        try {
            article("a1", "Sun cream", "Use it daily", "prevention");
            article("a2", "Quit smoking", "Never too late", "prevention");
            article("a3", "What a tumour is", "The basics", "whatiscancer");
            // Opening one topic fetches the whole feed, so all three articles count as new
            // whatever their category, listed newest first.
            openTopic(Robolectric.setupActivity(HWCActivity.class), R.id.prevention_protection);

            assertEquals(Arrays.asList("What a tumour is", "Quit smoking", "Sun cream"), newArticles());
            // A second visit lists nothing, since the same articles aren't listed twice.
            assertEquals(Collections.emptyList(), newArticles());

            // a2 gets a new summary and a4 is added; a1 and a3 are unchanged, so they stay off the
            // next listing.
            article("a2", "Quit smoking", "Changed summary", "prevention");
            article("a4", "Check moles", "Look monthly", "early-detect");
            openTopic(Robolectric.setupActivity(HWCActivity.class), R.id.early_detection);
            assertEquals(Arrays.asList("Check moles", "Quit smoking"), newArticles());
        } finally {
            AppDriver.stopFeed();
        }
    }

    @Test
    public void bootCompletedLoadsTheStoredArticles() {
        ArticleLab lab = AppDriver.storeOnly("Saved");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast be delivered before the lab is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("Saved"), titles(lab.getArticles()));
    }
}
