/*
 * Bundles a source's breaking news strings with its columns keyed by integer.
 */
package com.prilerex.chinadaily.server;

import java.util.ArrayList;
import java.util.HashMap;

public class SourceResponse {
    public ArrayList<String> breakingNews;
    public HashMap<Integer, ColumnSummary> columns;
}
