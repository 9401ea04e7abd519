/*
 * Plain data holder for an app record: the same nine scalar fields as AppSummary, plus maps of
 * sources and messages keyed by integer.
 */
package com.prilerex.chinadaily.server;

import java.util.HashMap;

public class AppResponse {
    public String appId;
    public String name;
    public int platform;
    public String cdnPath;
    public String bundleId;
    public String apnsTokenApi;
    public int testToggles;
    public String testDates;
    public int updateTime;

    public HashMap<Integer, SourceSummary> sources;
    public HashMap<Integer, MessageSummary> messages;
}
