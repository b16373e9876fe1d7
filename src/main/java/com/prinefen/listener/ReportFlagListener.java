/*
 * Callback interface that hands over loaded beneficiaries together with a boolean flag.
 */
package com.prinefen.listener;

import com.prinefen.model.Beneficiary;

import java.util.ArrayList;

public interface ReportFlagListener {
    void onReportLoadedWithFlag(ArrayList<Beneficiary> data, boolean mTypeInward);
}
