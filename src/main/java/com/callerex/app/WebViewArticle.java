package com.callerex.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Shows the webpage online.
 */
public class WebViewArticle extends Fragment {

    /**
     * Static, so the static CheckNews task can read these fields. Each task copies the link and
     * index when it starts and is handed the views, since a newer instance overwrites the fields.
     */
    private static String mWebLink;
    private static int mArticleIndex;
    private static Article article;
    private ProgressBar mProgressBar;
    private WebView webView;
    private static CheckNews mCheckNews;
    private static SharedPreferences mPrefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Both arguments must be supplied by whoever creates the fragment; ARTICLEINDEX indexes
        // the ArticleLab article list.
        mWebLink = getArguments().getString("WEBLINK");
        mArticleIndex = getArguments().getInt("ARTICLEINDEX");

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview_layout, container, false);

        // mArticleIndex must lie within the article list, or get() throws.
        article = ArticleLab.get(getActivity()).getArticles().get(mArticleIndex);

        getActivity().invalidateOptionsMenu();
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        webView = (WebView) v.findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // Instantiate and execute the asynctask to fetch the article's HTML.

        if (isNetworkAvailable()) {
            // Offline, no task runs and the HTML stored by an earlier onPostExecute is shown
            // instead.
            mCheckNews = new CheckNews(getActivity(), webView, mProgressBar);
            mCheckNews.execute();
        }
        else
            // No network connection - load the downloaded article, if available.
            if (article.getHTML() != null) {
                webView.loadData(article.getHTML(), "text/html; charset=UTF-8", null);
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.clearAnimation();
            }
            else {
                webView.loadData(getResources().getString(R.string.new_article_not_found), "text/html; charset=UTF-8", null);
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.clearAnimation();
            }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.webview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_facebook:
                String urlToShare = mWebLink;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Replace the ?tmpl=component in the weblink with ?, then add it to the intent message.
                urlToShare = urlToShare.replace("?tmpl=component", "?");
                intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

                // See if official Facebook app is found
                boolean facebookAppFound = false;
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    // Matched by lower-cased package prefix; setPackage then sends the share only
                    // to that app.
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        intent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }

                // As fallback, open sharer.php in a browser
                if (!facebookAppFound) {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                    sharerUrl = sharerUrl.replace("?tmpl=component", "");
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks whether there is a network connection (wifi or 3G).
     *
     * @return                  true if there is a network connection; otherwise, return false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Our AsyncTask class to load the article's HTML in the background.
     */
    private static class CheckNews extends AsyncTask<Void, Void, Void> {

        Activity mActivity;
        String mWebLink = WebViewArticle.mWebLink;
        int mArticleIndex = WebViewArticle.mArticleIndex;
        WebView webView;
        ProgressBar mProgressBar;
        String mHtml;

        private CheckNews(Activity activity, WebView view, ProgressBar progressBar) {
            mActivity = activity;
            webView = view;
            mProgressBar = progressBar;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ListFetcher lf = new ListFetcher();

            // Get the website's HTML file
            mHtml = lf.getHtmlString(mWebLink);
            return null;

        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            if (mHtml == null) {
                // The page could not be fetched: show the stored copy, or say it is missing, as offline.
                String stored = ArticleLab.get(mActivity).getArticles().get(mArticleIndex).getHTML();
                webView.loadData(stored != null ? stored : mActivity.getString(R.string.new_article_not_found), "text/html; charset=UTF-8", null);
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.clearAnimation();
                return;
            }

            // Get rid of the buttons on the page.
            int iIndex = mHtml.indexOf("<div class=\"btn-group pull-right\">");
            if (iIndex >= 0) {
                int endIndex = mHtml.indexOf("</div>", iIndex);
                if (endIndex >= 0) {
                    // The cut stops before "</div>", so that closing tag stays; replace() drops
                    // every copy of the cut text.
                    mHtml = mHtml.replace(mHtml.substring(iIndex, endIndex), "");
                }
            }

            // Remove the Javascript code from the webpage
            iIndex = mHtml.indexOf("<script type='text/javascript'>", iIndex);
            // Searching starts at the button block's index; when that was -1, indexOf treats it as
            // 0 and searches the whole page.
            if (iIndex >= 0) {
                mHtml = mHtml.substring(0, iIndex);
            }
            // Closing tags are always appended, because the script cut may have removed them.
            mHtml += "</body>\n" + "</html>";


            try {
                // Load the data in the webview
                webView.loadData(mHtml, "text/html; charset=UTF-8", null);
            } catch (NullPointerException e) {
                // Shouldn't come to this...
                webView.loadData("Null Pointer Exception", "text/html; charset=UTF-8", null);
            }

            // Hide the progress bar.
            mProgressBar.setVisibility(View.GONE);
            mProgressBar.clearAnimation();

            // Change the html in the article.
            ArticleLab.get(mActivity).changeArticle(mArticleIndex, mHtml);
            // Stores the cleaned HTML with the article so that the offline branch of onCreateView
            // can show it later.
            ArticleLab.get(mActivity).saveArticles(mPrefs);
            // Lets go of the finished task, and with it the activity and views it holds.
            mCheckNews = null;
        }
    }

}
