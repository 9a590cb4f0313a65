/*
 * Keeps one in-memory article list in static fields, created on the first get() call. Screens add,
 * replace, remove and flag entries through it, then persist the whole list to the default
 * SharedPreferences as Gson JSON under keys MyObject0, MyObject1 and so on. loadArticles reads
 * those keys back in order and swaps in the new list. getFilteredArticles saves before it filters,
 * so every filtered view also writes the current list to storage.
 */
package com.callerex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class ArticleLab {
    private static ArticleLab sArticleLab;

    /**
     * Static, so the static replaceArticles can reach it without an instance.
     */
    private static ArrayList<Article> mArticles;
    private static Context mAppContext;

    private ArticleLab(Context appContext) {
        mAppContext = appContext;
        mArticles = new ArrayList<Article>();
    }

    public static ArticleLab get(Context c) {
        if (sArticleLab == null) {
            // Holds the application context, which outlives any single activity passed in.
            sArticleLab = new ArticleLab(c.getApplicationContext());
        }
        return sArticleLab;
    }

    public void addStartArticle(Article article) {
        mArticles.add(article);
    }

    public void falseNewArticles(){
        for(int i = 0; i < mArticles.size(); i ++){
            mArticles.get(i).setNew(false);
        }
    }

    public void changeArticle(int articleID, String html){
        mArticles.get(articleID).setHTML(html);
    }

    public ArrayList<Article> getFilteredArticles(String keyword){
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(mAppContext);
        saveArticles(mPrefs);
        ArrayList<Article> filteredArrayList = new ArrayList<>();
        if (keyword.equals("new-articles")) {
            for (int i = 0; i < mArticles.size(); i++) {
                if (mArticles.get(i).getNew()) {
                    // Inserting at the front reverses stored order: stored A, B, C that all match
                    // come back as C, B, A.
                    filteredArrayList.add(0, mArticles.get(i));
                }
            }
        } else {
            for (int i = 0; i < mArticles.size(); i++) {
                // The keyword must equal the scraped category text exactly.
                if (mArticles.get(i).getCategory().equals(keyword)) {
                    filteredArrayList.add(0, mArticles.get(i));
                }
            }
        }
        return filteredArrayList;
    }


    /**
     * An index outside the list is swallowed, leaving the list unchanged.
     */
    public static void replaceArticles(int articleID, Article article){
        try {
            mArticles.set(articleID, article);
        }
        catch (Exception e){

        }
    }

    public ArrayList<Article> getArticles() {
        return mArticles;
    }

    public int getArticleIndex(Article article){
        // Matches by link through Article.equals, not by identity; returns -1 when no link
        // matches.
        return mArticles.indexOf(article);
    }



    public void saveArticles(SharedPreferences mSP) {
        SharedPreferences.Editor prefsEditor = mSP.edit();
        // Clears every key in the default preferences, so no MyObjectN remains from an earlier,
        // longer list.
        prefsEditor.clear();
        Gson gson = new Gson();
        for (int index = 0; index < mArticles.size(); index++) {
            String json = gson.toJson(mArticles.get(index));
            prefsEditor.putString("MyObject" + index, json);
        }
        // apply() writes in the background and does not report failure.
        prefsEditor.apply();
    }


    public ArrayList<Article> loadArticles(SharedPreferences mSP) {
        Map<String, ?> prefsMap = mSP.getAll();
        ArrayList<Article> articleList = new ArrayList<Article>();
        Gson gson = new Gson();
        // Stops at the first missing key, so keys MyObject0 to MyObject2 give three articles even
        // when other preferences raise the count.
        for (int index = 0; index < prefsMap.size(); index++) {
            String json = mSP.getString("MyObject" + index, "");
            if (json.equals("")) {
                break;

            }
            Article obj = gson.fromJson(json, Article.class);
            articleList.add(obj);

        }
        // Replaces the list reference, so a list obtained earlier from getArticles no longer
        // reflects later changes.
        mArticles = articleList;
        return articleList;
    }

    public void removeArticle(int position) {
        try {
            // Later entries shift down by one, which is why callers remove from the end.
            mArticles.remove(position);
        } catch (NullPointerException e) {
        }
    }

}
