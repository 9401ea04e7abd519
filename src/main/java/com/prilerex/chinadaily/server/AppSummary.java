/*
 * Public-field holder for one app's settings, with no methods and no checks on the values.
 */
package com.prilerex.chinadaily.server;

public class AppSummary {
    public String appId;
    public String name;
    public int platform;
    public String cdnPath;
    public String bundleId;
    public String apnsTokenApi;
    public int testToggles;
    public String testDates;
    public int updateTime;
}
