/*
 * Holds one related article's fields; hasThumbnails is true only for a positive thumbnails count,
 * as in ArticleSummary.
 */
package com.prilerex.chinadaily.server;

public class RelatedArticleSummary {
    public int relatedArticleId;
    public String title;
    public String description;
    public String titleB;
    public String descriptionB;
    public int thumbnails;
    public String path;

    public boolean hasThumbnails() {
        return thumbnails > 0;
    }
}
