/*
 * Public-field holder for one column; its fields match the column table in DatabaseUtil except
 * sourceId, which it lacks.
 */
package com.prilerex.chinadaily.server;

public class ColumnSummary {
    public int columnId;
    public int type;
    public String title;
    public String description;
    public String titleB;
    public String descriptionB;
    public int mapEnabled;
    public int articleCount;
    public int regions;
    public int icons;
    public int iconUpdateTime;
    public int articleUpdateTime;
    public int position;
}
