/*
 * Test helpers that act on the app the way a user would and control the local feed server it reads
 * from. startFeed must run before article, remove or any fetch, and stopFeed ends it; both use the
 * shared static folder and process. Articles are written as files that the server rereads on every
 * request, so a test can change the feed between two fetches. The wait helpers poll a condition
 * while idling the main looper, so results that background work posts to the UI thread get
 * delivered, and they fail the test if the condition never holds.
 */
package com.callerex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would, against the feed stand-in in stubs/. */
class AppDriver {
    /**
     * Each startFeed call creates a new temporary folder, so article files written under an
     * earlier start are not served.
     */
    static File feed;
    /**
     * Child JVM running FeedServer.java; stopFeed dereferences it, so it needs a prior startFeed.
     */
    static Process server;

    static void startFeed() throws Exception {
        feed = Files.createTempDirectory("feed").toFile();
        // Runs the single source file directly with the current JVM's java launcher; stdout and
        // stderr go to one appended log, so a server that fails to start leaves its output there.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/FeedServer.java", feed.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/feed-stand-in.log"))).start();
        // Tries port 80 up to 300 times, 50 ms apart (about 15 s), and returns at the first
        // connection that succeeds, so no fetch is made before the server listens.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("feed stand-in did not start");
    }

    static void stopFeed() throws Exception {
        // waitFor blocks until the process has ended and let go of port 80, before a later
        // startFeed binds it again.
        server.destroy();
        server.waitFor();
    }

    /** One article file of the stand-in's folder. */
    static void article(String name, String title, String summary, String category) throws Exception {
        // Writes the layout FeedServer reads: title, summary, category, image file name, then
        // body. Files.write truncates an existing file, so calling again with the same name
        // changes that article in place, e.g. a new summary.
        Files.write(new File(feed, name + ".txt").toPath(), (title + "\n" + summary + "\n" + category
                + "\n" + name + ".png\n<p>Body of " + title + "</p>\n").getBytes(StandardCharsets.UTF_8));
    }

    static void remove(String name) {
        // The boolean result is ignored; afterwards the next fetch of the list no longer contains
        // this article.
        new File(feed, name + ".txt").delete();
    }

    /** Saves articles with these titles to the default shared preferences, leaving ArticleLab empty. */
    static ArticleLab storeOnly(String... titles) {
        ArticleLab lab = ArticleLab.get(RuntimeEnvironment.getApplication());
        // Clearing first keeps articles from earlier tests out of what gets saved.
        lab.getArticles().clear();
        for (String title : titles) {
            Article a = new Article();
            a.setTitle(title);
            a.setLink("http://newsfeed.example/" + title);
            lab.addStartArticle(a);
        }
        lab.saveArticles(prefs());
        // Cleared again so the articles exist only in the preferences; a test can then tell that
        // the app itself loaded them back.
        lab.getArticles().clear();
        return lab;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The articles the default shared preferences hold, read as the app reads them. */
    static List<String> storedTitles() {
        ArrayList<Article> stored = ArticleLab.get(RuntimeEnvironment.getApplication()).loadArticles(prefs());
        return titles(stored);
    }

    static List<String> titles(List<Article> articles) {
        List<String> titles = new ArrayList<>();
        for (Article a : articles) {
            titles.add(a.getTitle());
        }
        return titles;
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Article, so any other item type throws
            // ClassCastException.
            titles.add(((Article) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms (about 10 s); each round idles the main looper so callbacks
        // posted by background work, such as task results, run. The final assert fails the test if
        // the condition still doesn't hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the fetch that was just started has put a new adapter on the list. */
    static ListView awaitList(Activity activity, ListAdapter before) throws InterruptedException {
        // Idling first runs the pending fragment transaction, so the list view exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.job_listView);
        // With before null the first adapter set ends the wait; otherwise only a replacement
        // counts, so the adapter left from before a refresh doesn't end it early.
        await(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list;
    }

    /** Taps a main-page button and waits for the topic list it fetches. */
    static ListView openTopic(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        return awaitList(activity, null);
    }

    /** Pulls the list down with the finger, as a refresh is asked for, and waits for it. */
    static ListView pullDown(Activity activity) throws InterruptedException {
        ListAdapter before = ((ListView) activity.findViewById(R.id.job_listView)).getAdapter();
        View swipe = activity.findViewById(R.id.swiperefresh);
        long t = SystemClock.uptimeMillis();
        // A synthesized drag: down at y 10, moves in 20 px steps to y 800, then up at 800. Every
        // event reuses the same timestamp.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 800, 0));
        return awaitList(activity, before);
    }

    /** Whether a row carries the unread highlight. */
    static boolean unread(ListView list, int position) {
        Context context = list.getContext();
        // A fresh row is built with a null convertView, so the check reads what the adapter
        // produces now rather than a recycled row.
        Drawable background = list.getAdapter().getView(position, null, list)
                .findViewById(R.id.unread_label).getBackground();
        // Only a ColorDrawable of exactly lighter_red counts as unread; any other background, or
        // none, reads as read.
        return background instanceof ColorDrawable
                && ((ColorDrawable) background).getColor() == context.getColor(R.color.lighter_red);
    }
}
