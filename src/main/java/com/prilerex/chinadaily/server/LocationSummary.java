/*
 * Public-field holder for one map location; latitude and longitude are floats, narrower than the
 * table's real columns.
 */
package com.prilerex.chinadaily.server;

public class LocationSummary {
    public int locationId;
    public float latitude;
    public float longitude;
    public String pin;
    public String pinHD;
    public String title;
    public String description;
    public int position;
}
