/*
 * Callback interface through which a caller receives a loaded list of beneficiaries.
 */
package com.prinefen.listener;

import com.prinefen.model.Beneficiary;

import java.util.ArrayList;

public interface ReportListener {

    void onReportLoaded(ArrayList<Beneficiary> data);
}
