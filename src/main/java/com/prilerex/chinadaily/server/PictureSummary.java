/*
 * Public-field holder for one picture; like MediaSummary, it carries a saved flag that its table
 * lacks.
 */
package com.prilerex.chinadaily.server;

public class PictureSummary {
    public int pictureId;
    public String file;
    public String fileHD;
    public String description;
    public int width;
    public int height;
    public int relatedLocationId;
    public boolean saved;
}
