/*
 * Delivers the loaded ReportItem rows of a report to the caller.
 */
package com.norvalia.listeners;

import java.util.ArrayList;
import com.norvalia.model.ReportItem;

public interface OfflineReportListener {
    void onReportLoaded(ArrayList<ReportItem> items);
}

