/*
 * Holds one scraped news item: title, link, summary, image address, category, a new flag and
 * cached page HTML. Equality compares links only, which is how the merge and index lookups match a
 * fetched item against a stored one.
 */
package com.callerex.app;

public class Article {

    private String mTitle;

    private String mLink;

    private String mSummary;

    private String mSummaryImg;

    private String mCategory;

    /**
     * Boxed and left null until setNew is called; callers unbox it directly when filtering.
     */
    private Boolean mNew;

    /**
     * Stays null until a page is stored; the list adapter draws a row as read when this is
     * non-null.
     */
    private String mHTML;

    @Override
    public String toString(){
        return "Article{mTitle='" + mTitle + "'}";
    }

    @Override
    public boolean equals(Object o){
        // Only the link counts, so an entry whose title or summary changed still matches its
        // stored copy.
        Article a = (Article)o;
        return this.mLink.equals(a.mLink);
    }

    public String getTitle(){
        return mTitle;

    }
    public void setTitle(String title){
        mTitle = title;
    }
    public String getLink(){
        return mLink;
    }
    public void setLink(String link){
        mLink = link;
    }
    public String getSummary(){
        return mSummary;
    }

    public Boolean getNew(){
        return mNew;
    }

    public void setNew(Boolean n){
        mNew = n;

    }
    public void setSummary(String summary){
        mSummary = summary;
    }

    public String getSummaryImg(){
        return mSummaryImg;
    }

    public void setSummaryImg(String img){
        mSummaryImg = img;
    }

    public String getCategory(){
        return mCategory;
    }

    public void setCategory(String category){
        mCategory = category;
    }

    public String getHTML(){
        return mHTML;
    }

    public void setHTML(String HTML){
        mHTML = HTML;
    }


}
