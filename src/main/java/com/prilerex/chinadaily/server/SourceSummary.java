/*
 * Public-field holder for one source, with its regions kept as an ordered list.
 */
package com.prilerex.chinadaily.server;

import java.util.ArrayList;

public class SourceSummary {
    public int sourceId;
    public int position;
    public String name;
    public String path;
    public int editions;
    public String shareApi;
    public ArrayList<RegionSummary> regions;
}
