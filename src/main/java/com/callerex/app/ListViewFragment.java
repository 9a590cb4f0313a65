/*
 * Shows the articles for the keyword passed as KEYWORD, either the flagged new items or one
 * category. Its state is static so the nested static adapter and AsyncTask can reach the current
 * views. A category view starts CheckNews, which fetches the page off the main thread and merges
 * it into ArticleLab: it adds unseen links, replaces entries whose title or summary changed, and
 * drops links no longer served. It then saves and rebuilds the adapter. The new-articles view
 * shows the flagged items once, then clears the flags and saves. Tapping a row opens
 * WebViewArticle with the link and the stored index.
 */
package com.callerex.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListViewFragment extends Fragment {

    /**
     * Each onCreateView overwrites these statics, so the most recently built view is the one a
     * running task updates.
     */
    private static Context mContext;
    private static Resources resbundle;
    private static LayoutInflater layoutInflater;
    private static ProgressBar mProgressBar;
    private static String mKeyword;
    private static CheckNews mCheckNews;
    private static ListView mListView;
    private static SwipeRefreshLayout mSwipeRefreshLayout;
    private static ArticleAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Arguments are required; without them getString is called on null.
        mKeyword = bundle.getString("KEYWORD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_listview, container, false);
        getActivity().invalidateOptionsMenu();
        resbundle = getResources();
        mContext = getActivity();
        layoutInflater = getActivity().getLayoutInflater();

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                initiateRefresh();
            }
        });

        mListView = (ListView) v.findViewById(R.id.job_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                getActivity().setTitle(article.getTitle());
                Bundle bundle = new Bundle();
                bundle.putString("WEBLINK", article.getLink());
                // The list position can't be used, because the filtered list is reversed and
                // partial. The index into ArticleLab is found by link.
                bundle.putInt("ARTICLEINDEX", ArticleLab.get(getActivity()).getArticleIndex(article));
                Fragment web = new WebViewArticle();
                web.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, web).addToBackStack("listfragment").commit();
            }
        });

        if (savedInstanceState != null){
            // Reuses the static adapter from before recreation instead of fetching again.
            mListView.setAdapter(mAdapter);
        }
        else {
            if (mKeyword.equals("new-articles")) {
                mAdapter = new ArticleAdapter(
                        ArticleLab.get(mContext).getFilteredArticles(mKeyword));
                mListView.setAdapter(mAdapter);
                // After this a second visit shows nothing until a fetch adds or changes items.
                ArticleLab.get(getActivity()).falseNewArticles();
                SharedPreferences mPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // getFilteredArticles saved before the flags changed, so this second save stores
                // the cleared flags.
                ArticleLab.get(getActivity()).saveArticles(mPrefs);
            } else {
                initiateRefresh();
            }
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void initiateRefresh() {

        // A fresh task each time, since an AsyncTask can run only once.
        mCheckNews = new CheckNews(getActivity());
        mCheckNews.execute();
    }

    private static void onRefreshComplete() {
        // Remove spinner
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private static class ArticleAdapter extends ArrayAdapter<Article> {

        public ArticleAdapter(ArrayList<Article> articles) {
            // Resource 0 means getView builds every row itself. It relies on mContext, which
            // onCreateView sets.
            super(mContext, 0, articles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_article, null);
            }

            Article a = getItem(position);

            ImageView summaryImageView = (ImageView) convertView.findViewById(R.id.job_list_item_image);
            Picasso.with(getContext())
                    .load(a.getSummaryImg())
                    .into(summaryImageView);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.job_list_item_title);
            titleTextView.setText(a.getTitle());

            TextView summaryTextView = (TextView) convertView.findViewById(R.id.job_list_item_company);
            summaryTextView.setText(a.getSummary());


            LinearLayout backgroundLayout = (LinearLayout) convertView.findViewById(R.id.unread_label);
            // Rows are recycled, so a read row must clear any red background left from an earlier
            // unread row.
            if (a.getHTML() != null) {
                backgroundLayout.setBackgroundResource(0);
            } else {
                backgroundLayout.setBackgroundColor(resbundle.
                        getColor(R.color.lighter_red));
            }
            return convertView;
        }
    }

    private static class CheckNews extends AsyncTask<Void, Void, Void> {

        Activity mActivity;
        ArrayList<Article> articlesList;

        private CheckNews(Activity activity) {
            mActivity = activity;

        }

        @Override
        protected Void doInBackground(Void... param) {
            ListFetcher listF = new ListFetcher();
            // Null when the download failed or no item was found.
            articlesList = listF.fetchNewItems();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            ArrayList<Article> oldList = ArticleLab.get(mActivity).getArticles();
            Article oldArticle;

            try {
                // A null list or a null title or summary throws here and is caught, leaving the
                // stored list untouched.
                for (int i = 0; i < articlesList.size(); i++) {
                    // contains and indexOf match by link.
                    if (oldList.contains(articlesList.get(i))) {
                        oldArticle = oldList.get(oldList.indexOf(articlesList.get(i)));
                        // A replacement carries new set to true and no HTML, so a changed item
                        // shows again as new and unread. An unchanged one keeps its old flags.
                        if (!oldArticle.getTitle().equals(articlesList.get(i).getTitle())
                                || !oldArticle.getSummary().equals(articlesList.get(i).getSummary())) {
                            ArticleLab.replaceArticles(oldList.indexOf(articlesList.get(i)), articlesList.get(i));
                        }
                    } else {
                        ArticleLab.get(mActivity).addStartArticle(articlesList.get(i));
                    }
                }

                // Picks up the entries just added.
                oldList = ArticleLab.get(mActivity).getArticles();
                // Walk backwards so removals don't skip the following entry
                for (int i = oldList.size() - 1; i >= 0; i--) {
                    // Drops stored articles whose links the fetch no longer returned.
                    if (!articlesList.contains(oldList.get(i))) {
                        ArticleLab.get(mActivity).removeArticle(i);
                    }
                }
            }
            catch (NullPointerException e){

            }

            // Saves even when the merge was skipped.
            ArticleLab.get(mActivity).saveArticles(mPrefs);

            mProgressBar.setVisibility(ProgressBar.GONE);
            mProgressBar.clearAnimation();

            mAdapter = new ArticleAdapter(
                    ArticleLab.get(mContext).getFilteredArticles(mKeyword));
            mListView.setAdapter(mAdapter);
            onRefreshComplete();
            mCheckNews = null;

        }
    }
}
