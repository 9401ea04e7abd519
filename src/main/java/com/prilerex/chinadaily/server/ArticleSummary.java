/*
 * Holds one article's fields as public values, together with its pictures, media and locations
 * keyed by integer and an ordered list of related articles. The B-suffixed fields sit beside their
 * plain counterparts, as in the article table.
 */
package com.prilerex.chinadaily.server;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleSummary {
    /**
     * Boxed, so it can be null, unlike the int fields, which default to zero.
     */
    public Integer position;
    public int articleId;
    public int contentMode;
    public String title;
    public String description;
    public String author;
    public String source;
    public String keywords;
    public String content;
    public String titleB;
    public String descriptionB;
    public String authorB;
    public String sourceB;
    public String keywordsB;
    public String contentB;
    public int columnId;
    public int isAd;
    public int mapEnabled;
    public int regions;
    public int thumbnails;
    public String shareUrl;
    public String path;
    public int specialId;
    public int sequence;
    public int updateTime;
    public int publishTime;

    public HashMap<Integer, PictureSummary> pictures;
    public HashMap<Integer, MediaSummary> medias;
    public HashMap<Integer, LocationSummary> locations;
    public ArrayList<RelatedArticleSummary> relatedArticles;

    /**
     * True for any positive count; zero or a negative count gives false.
     */
    public boolean hasThumbnails() {
        return thumbnails > 0;
    }
}
