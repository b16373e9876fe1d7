package com.solritra.ntdmoneytransfer.listener;

import com.solritra.ntdmoneytransfer.model.Beneficiary;

import java.util.ArrayList;

/**
 * Callbacks of BeneficiaryAdapter to the screen that hosts the beneficiary list.
 */
public interface BeneficiaryListener {

    void onSendBeneficiary(int position);

    void onDeleteResult(String beneficiaryId, int otpRequired, String otp, ArrayList<Beneficiary> beneficiaries);

    void onBeneficiariesLoaded(ArrayList<Beneficiary> beneficiaries);
}
