/*
 * Holds a column's articles keyed by integer, iterated in insertion order.
 */
package com.prilerex.chinadaily.server;

import java.util.LinkedHashMap;

public class ColumnResponse {
    public LinkedHashMap<Integer, ArticleSummary> articles;
}
