/*
 * Downloads one fixed news page over HTTP and scrapes it into Article objects with plain string
 * searches. fetchNewItems cuts the page down to the span between the first <li> and the last
 * </li>, then calls articleParsing in a loop. The shared field index carries the position of the
 * next <li> from each parse back to the loop, which ends when none is left. The result is null
 * when the download fails or the page has no <li>.
 */
package com.callerex.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ListFetcher {
    String url = "http://newsfeed.example/hwnewsfeed/news.aspx";
    /**
     * Shared cursor between fetchNewItems and articleParsing; -1 after a parse means no further
     * item.
     */
    int index;

    String getHtmlString(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        // Stays null when an IOException stops the read.
        String htmlString = null;

        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
            String s = "";
            StringBuilder htmlBuilder = new StringBuilder();
            while ((s = buffer.readLine()) != null) {
                // readLine drops line breaks, so a tag split across lines is joined without a gap.
                htmlBuilder.append(s);
            }
            content.close();
            htmlString = htmlBuilder.toString();
        } catch (IOException exc) {
        } finally {
            // Closes the connection, and with it a response stream that an error left open.
            client.getConnectionManager().shutdown();
        }

        return htmlString;
    }

    public ArrayList<Article> fetchNewItems() {
        ArrayList<Article> localList = new ArrayList<>();

        String html = getHtmlString(url);
        if(html == null){
            localList = null;
        }else {
            // Adding 4 skips the "<li>" tag. A missing tag gives -1 + 4 = 3 and a tag at the very
            // start gives 4, and both fall below 5 and yield null.
            index = html.indexOf("<li>") + 4;
            if (index < 5){
                localList = null;
            }else{
                int eindex = html.lastIndexOf("</li>");
                html = html.substring(index, eindex);
                index = 0;
                // Ends once articleParsing finds no further <li> and sets index to -1.
                while (index >= 0) {
                    // Drops everything before the next <li>, so each parse starts at offset 0.
                    html = html.substring(index);
                    index = 0;
                    Article a = articleParsing(html);
                    localList.add(a);
                }
            }
        }
        return localList;
    }



    Article articleParsing(String html) {
        // index is 0 here, so this is the whole remaining text.
        String localHtml = html.substring(index);

        Article a = new Article();
        // Every fetched article starts as new; the merge keeps it only when it is added or changed.
        a.setNew(true);

        //LINK
        int sIndex = localHtml.indexOf("href=\"") + 6;
        int eIndex = localHtml.indexOf("\"", sIndex);
        a.setLink(localHtml.substring(sIndex, eIndex));

        //IMG
        sIndex = localHtml.indexOf("<img src") + 11;
        eIndex = localHtml.indexOf("\"", sIndex);
        // A failed cut is caught and leaves the image address null.
        try {
            a.setSummaryImg(localHtml.substring(sIndex, eIndex));
        }
        catch (Exception e){

        }

        //TITLE
        sIndex = localHtml.indexOf("a href", eIndex);
        sIndex = localHtml.indexOf(">", sIndex)+1;
        eIndex = localHtml.indexOf("</a>", sIndex);
        a.setTitle(localHtml.substring(sIndex, eIndex));

        //SUMMARY
        sIndex = localHtml.indexOf("<p>", eIndex) + 3;
        eIndex = localHtml.indexOf("</p>", sIndex);
        a.setSummary(localHtml.substring(sIndex, eIndex));

        //CATEGORY
        sIndex = localHtml.indexOf("<p hidden", eIndex) + 19;
        eIndex = localHtml.indexOf("</p>", sIndex);
        a.setCategory(localHtml.substring(sIndex, eIndex));

        // Found relative to this item's text, which fetchNewItems then cuts to; -1 ends its loop.
        index = localHtml.indexOf("<li>", eIndex);

        return a;
    }


}
