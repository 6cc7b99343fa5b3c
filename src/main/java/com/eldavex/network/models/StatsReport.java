/*
 * Wraps a list of report data objects under a single data field.
 */
package com.eldavex.network.models;

import java.util.List;

public class StatsReport {
    public List<StatsReportDataObject> data;
}
