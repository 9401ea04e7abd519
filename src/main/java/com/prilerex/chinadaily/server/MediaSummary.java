/*
 * Public-field holder for one media item; saved has no matching column in the media table.
 */
package com.prilerex.chinadaily.server;

public class MediaSummary {
    public int mediaId;
    public int type;
    public String file;
    public String fileHD;
    public String description;
    public int time;
    public int relatedPictureId;
    public boolean saved;
}
