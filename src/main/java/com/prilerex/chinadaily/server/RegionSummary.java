/*
 * Public-field holder for one region, with two name variants and a position.
 */
package com.prilerex.chinadaily.server;

public class RegionSummary {
    public int regionId;
    public String name;
    public String nameB;
    public int position;
}
