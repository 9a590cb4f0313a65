/*
 * Robolectric tests for opening an article from the Prevention and Protection list: what the page
 * view shows, what gets stored, what happens offline, when the fetch fails, when results come back
 * out of order, and where sharing goes. Each test starts the feed server with two prevention
 * articles, a1 Sun cream and a2 Quit smoking, and stops it afterwards. The list shows them newest
 * first, so row 0 is Quit smoking and row 1 is Sun cream, while ArticleLab keeps feed order, so
 * its index 0 is Sun cream.
 */
package com.callerex.app;

import static com.callerex.app.AppDriver.article;
import static com.callerex.app.AppDriver.awaitList;
import static com.callerex.app.AppDriver.openTopic;
import static com.callerex.app.AppDriver.unread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Before
    public void startFeed() throws Exception {
        AppDriver.startFeed();
        article("a1", "Sun cream", "Use it daily", "prevention");
        article("a2", "Quit smoking", "Never too late", "prevention");
    }

    @After
    public void stopFeed() throws Exception {
        AppDriver.stopFeed();
    }

    /** Taps a row and returns what the article's WebView was given. */
    private static ShadowWebView.LoadData read(Activity activity, ListView list, int position) throws Exception {
        // Clicking the row opens the article; idling runs the fragment transaction so the WebView
        // exists before it is looked up.
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The page arrives from a background fetch, so the test waits until the WebView has been
        // given data.
        AppDriver.await(() -> webView.getLastLoadData() != null);
        return webView.getLastLoadData();
    }

    @Test
    public void openingAnArticleShowsTheCleanedPageAndMarksItRead() throws Exception {
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        ListView list = openTopic(activity, R.id.prevention_protection);

        String page = read(activity, list, 1).data;

        assertEquals("Sun cream", activity.getTitle().toString());
        assertTrue(page.contains("<p>Body of Sun cream</p>"));
        // The Print/Email button group and the script that FeedServer puts in every page must be
        // gone, and the page must end in a form other than the server's own ending, so it is
        // rebuilt and not passed through as fetched.
        assertFalse(page.contains("Print"));
        assertFalse(page.contains("<script"));
        assertTrue(page.endsWith("</body>\n</html>"));
        // The shown page is kept both in memory and in the saved preferences, at index 0, Sun
        // cream's place in feed order.
        assertEquals(page, ArticleLab.get(activity).getArticles().get(0).getHTML());
        assertEquals(page, ArticleLab.get(activity).loadArticles(AppDriver.prefs()).get(0).getHTML());

        // Going back rebuilds the list, which must now show Sun cream, whose page is stored,
        // without the highlight, and Quit smoking still with it.
        activity.getFragmentManager().popBackStackImmediate();
        list = awaitList(activity, null);
        assertEquals("Sun cream", ((Article) list.getAdapter().getItem(1)).getTitle());
        assertFalse(unread(list, 1));
        assertTrue(unread(list, 0));
    }

    @Test
    public void aPageThatComesBackAfterTheNextArticleIsOpenedStaysWithItsOwnArticle() throws Exception {
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        ListView list = openTopic(activity, R.id.prevention_protection);
        List<Runnable> fetches = new ArrayList<>();
        // From here every AsyncTask is queued in fetches instead of run, so the test chooses the
        // order in which background work finishes.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);

        // Queues Sun cream's page fetch at index 0; going back then queues the list refresh at
        // index 1.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().popBackStackImmediate();
        // remove(1) takes the refresh out first, leaving the page fetch alone at index 0.
        fetches.remove(1).run(); // the list's refresh comes back before Sun cream's page
        list = awaitList(activity, null);
        fetches.remove(0).run(); // Sun cream's page has arrived but is not yet handed back
        // Opening Quit smoking queues its own page fetch; idling then delivers Sun cream's late
        // result while Quit smoking's page is on screen.
        shadowOf(list).performItemClick(0);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWebView shown = shadowOf((WebView) activity.findViewById(R.id.webView));
        List<Article> articles = ArticleLab.get(activity).getArticles();
        assertEquals("Quit smoking", activity.getTitle().toString());
        // The late result must not reach Quit smoking's WebView, yet it is still stored with Sun
        // cream at lab index 0, while Quit smoking at index 1 has nothing yet.
        assertNull(shown.getLastLoadData());
        assertTrue(articles.get(0).getHTML().contains("<p>Body of Sun cream</p>"));
        assertNull(articles.get(1).getHTML());

        // Only Quit smoking's page fetch is left in the queue; once it runs and is delivered, its
        // page is shown and stored at index 1.
        fetches.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.getLastLoadData().data.contains("<p>Body of Quit smoking</p>"));
        assertTrue(articles.get(1).getHTML().contains("<p>Body of Quit smoking</p>"));
    }

    @Test
    public void offlineShowsTheStoredPageOrSaysItIsMissing() throws Exception {
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        ListView list = openTopic(activity, R.id.prevention_protection);
        // Gives Sun cream (lab index 0) a stored copy; Quit smoking has none.
        ArticleLab.get(activity).changeArticle(0, "<p>Stored page</p>");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertEquals("<p>Stored page</p>", read(activity, list, 1).data);

        activity.getFragmentManager().popBackStackImmediate();
        list = awaitList(activity, null);
        // Row 0 is Quit smoking, which has no stored page, so the not-found string is shown
        // instead.
        assertEquals(activity.getString(R.string.new_article_not_found), read(activity, list, 0).data);
    }

    @Test
    public void aPageThatCannotBeFetchedOnlineShowsTheStoredCopy() throws Exception {
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        ListView list = openTopic(activity, R.id.prevention_protection);
        ArticleLab.get(activity).changeArticle(0, "<p>Stored page</p>");
        // Stopping the server makes the page fetch fail while the device still reports a
        // connection.
        AppDriver.stopFeed();

        assertEquals("<p>Stored page</p>", read(activity, list, 1).data);
        // The failed fetch must leave the stored copy in place.
        assertEquals("<p>Stored page</p>", ArticleLab.get(activity).getArticles().get(0).getHTML());
    }

    @Test
    public void shareGoesToTheFacebookAppOrElseToTheSharerPage() throws Exception {
        HWCActivity activity = Robolectric.setupActivity(HWCActivity.class);
        read(activity, openTopic(activity, R.id.prevention_protection), 1);

        // With no app registered for a text/plain send, sharing opens the sharer page in a browser
        // with the article's link as the u parameter.
        shadowOf(activity).clickMenuItem(R.id.action_facebook);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://newsfeed.example/a1?",
                browser.getDataString());

        // Registers an app able to take exactly this send intent, so the second share goes
        // straight to that package with the link as its text.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://newsfeed.example/a1?");
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, facebook);

        shadowOf(activity).clickMenuItem(R.id.action_facebook);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals("http://newsfeed.example/a1?", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
