/*
 * Tests the topic list against the feed server, started fresh before each test and stopped after
 * it. They cover filtering by category with newest first, merging a changed feed on
 * pull-to-refresh, and keeping the stored list when a fetch comes back empty or fails. Stored
 * order, read through storedTitles, follows feed order, the reverse of the shown list.
 */
package com.callerex.app;

import static com.callerex.app.AppDriver.article;
import static com.callerex.app.AppDriver.openTopic;
import static com.callerex.app.AppDriver.pullDown;
import static com.callerex.app.AppDriver.storedTitles;
import static com.callerex.app.AppDriver.titles;
import static com.callerex.app.AppDriver.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TopicListTest {

    @Before
    public void startFeed() throws Exception {
        AppDriver.startFeed();
    }

    @After
    public void stopFeed() throws Exception {
        AppDriver.stopFeed();
    }

    @Test
    public void topicShowsItsArticlesNewestFirstAndStoresTheWholeFeed() throws Exception {
        article("a1", "Sun cream", "Use it daily", "prevention");
        article("a2", "What a tumour is", "The basics", "whatiscancer");
        article("a3", "Quit smoking", "It is never too late", "prevention");
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);

        ListView list = openTopic(activity, R.id.prevention_protection);

        // Only the two prevention articles are shown, a3 before a1, while storage keeps all three
        // in feed order.
        assertEquals("Prevention and Protection", activity.getTitle().toString());
        assertEquals(Arrays.asList("Quit smoking", "Sun cream"), titles(list));
        assertTrue(unread(list, 0) && unread(list, 1));
        assertEquals(Arrays.asList("Sun cream", "What a tumour is", "Quit smoking"), storedTitles());
    }

    @Test
    public void pullDownMergesTheChangedFeed() throws Exception {
        article("a1", "Kept", "Same", "kidscorner");
        article("a2", "Edited", "Old summary", "kidscorner");
        article("a3", "Dropped", "Gone soon", "kidscorner");
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        // This button's list takes the kidscorner articles.
        openTopic(activity, R.id.awareness_campaign);
        ArticleLab lab = ArticleLab.get(activity);
        // Marks Kept and Edited, lab indexes 0 and 1 in feed order, as read by giving them a
        // stored page.
        lab.changeArticle(0, "<p>read</p>");
        lab.changeArticle(1, "<p>read</p>");

        article("a2", "Edited", "New summary", "kidscorner");
        AppDriver.remove("a3");
        article("a4", "Added", "Fresh", "kidscorner");
        // Between the two fetches a2's summary changed, a3 was removed and a4 was added.
        ListView list = pullDown(activity);

        assertEquals(Arrays.asList("Added", "Edited", "Kept"), titles(list));
        // Added is unread because it is new, Edited is unread again because its summary changed,
        // and Kept stays read.
        assertTrue(unread(list, 0));
        assertTrue(unread(list, 1));
        assertFalse(unread(list, 2));
        assertEquals("New summary", ((Article) list.getAdapter().getItem(1)).getSummary());
        // Dropped is gone from storage and Added comes last, in feed order.
        assertEquals(Arrays.asList("Kept", "Edited", "Added"), storedTitles());
    }

    @Test
    public void emptyOrFailedFetchKeepsTheStoredList() throws Exception {
        article("a1", "First", "One", "early-detect");
        article("a2", "Second", "Two", "early-detect");
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        openTopic(activity, R.id.early_detection);

        // With both files gone the feed answers with an empty list, which must not wipe the shown
        // or stored articles.
        AppDriver.remove("a1");
        AppDriver.remove("a2");
        assertEquals(Arrays.asList("Second", "First"), titles(pullDown(activity)));

        // Now the fetch fails outright; the list and storage must still hold both articles.
        AppDriver.stopFeed();
        assertEquals(Arrays.asList("Second", "First"), titles(pullDown(activity)));
        assertEquals(Arrays.asList("First", "Second"), storedTitles());
    }
}
