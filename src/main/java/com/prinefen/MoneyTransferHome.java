/*
 * Provides static helpers for the money-transfer screens: starting each sub-screen for a result
 * with its own request code, resetting the shared transfer session values, and converting dp to
 * pixels. Two parallel arrays supply the home options' labels and icons. The instance methods read
 * the stored bank table into BankDetail objects.
 */
package com.prinefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import com.norvalia.AppGlobals;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.data.BankDetail;
import com.prinefen.model.TransferSessionStore;

public class MoneyTransferHome extends AppCompatActivity {

    /**
     * Multiplies by the screen density without rounding; for example, 8 dp at density 2.0 gives
     * 16.0f.
     */
    public static float dpToPx(final int dp, final Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

	/*
	 * home page option list
	 */
    public static String[] moduleNames = {"Sender Enroll", "Upload KYC", "Send Money", "Enquiry", "Refund", "Report"};

    /**
     * Parallel to moduleNames: the icon at each index belongs to the label at the same index, and
     * there are six of each, so reordering one array means reordering the other.
     */
    public static int[] moduleIcons = {R.drawable.registration, R.drawable.upload_kyc, R.drawable.send_money, R.drawable.enquiry, R.drawable.refund, R.drawable.reports};
    /**
     * Reassigned on every loadBankList call.
     */
    DatabaseHelper bankDatabase;

    /**
     * Each screen uses its own request code: 200 registration, 300 report, 400 send, 500 refund,
     * and AppGlobals.kycRequestCode for KYC. The caller's onActivityResult tells the results apart
     * by these codes.
     */
    public static void openRegistration(Activity context) {
        Intent myIntent = new Intent(context, MoneyTransferRegistration.class);
        context.startActivityForResult(myIntent, 200);
    }
    
    public static void openReport(Activity context, String tag) {
        Intent myIntent = new Intent(context, MoneyTransferReport.class);
        // The tag is passed through unchanged as the "tag" extra.
        myIntent.putExtra("tag",tag);
        context.startActivityForResult(myIntent, 300);
    }
    
    public static void openAddKyc(Activity context) {
        Intent myIntent = new Intent(context, MoneyTransferAddKYCDetail.class);
        // The "from" extra is set to "MTH" for the KYC screen.
        myIntent.putExtra("from","MTH");
        context.startActivityForResult(myIntent, AppGlobals.kycRequestCode);
    }
    
    public static void openRefund(Activity context) {
        Intent myIntent = new Intent(context, MoneyTransferRefund.class);
        context.startActivityForResult(myIntent, 500);
    }

    public static void openSend(Activity context) {
        Intent myIntent = new Intent(context, MoneyTransferSend.class);
        context.startActivityForResult(myIntent, 400);
    }
    
    /**
     * Sets each listed sender, beneficiary, bank, amount, transaction and KYC value in
     * TransferSessionStore to an empty string, and also calls setSenderDetail with
     * AppGlobals.defaultSessionValue, an empty string and 0.
     */
    public static void clearTransferData() {

        TransferSessionStore.setSenderDetail(AppGlobals.defaultSessionValue);

        TransferSessionStore.setSenderName("");
        TransferSessionStore.setSenderMobile("");
        TransferSessionStore.setSenderId("");
        TransferSessionStore.setSenderDetail("");
        TransferSessionStore.setBeneficiaryName("");
        TransferSessionStore.setBeneficiaryMobile("");
        TransferSessionStore.setBankName("");
        TransferSessionStore.setAccountNumber("");
        TransferSessionStore.setIfscCode("");
        TransferSessionStore.setTransferAmount("");
        TransferSessionStore.setTransactionId("");
        TransferSessionStore.setBeneficiaryId("");
        TransferSessionStore.setKycStatus("");
        TransferSessionStore.setSenderDetail(0);

    }

    public ArrayList<BankDetail> loadBankList(Context con) {

        // A new DatabaseHelper is created on each call.
        bankDatabase = new DatabaseHelper(con);
        ArrayList<BankDetail> bankList = new ArrayList<>();
        Cursor cur = bankDatabase.getTableData(DatabaseHelper.bankTable);
        // A null or empty cursor skips the loop, so the caller gets an empty list, not null.
        if (cur != null && cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    BankDetail bObj = new BankDetail();
                    // Column names must match the bank table exactly, because each value is looked
                    // up by name in every row.
                    bObj.setBankId(cur.getString(cur.getColumnIndex("BankID")));
                    bObj.setBankCode(cur.getString(cur.getColumnIndex("BankCode")));
                    bObj.setBankName(cur.getString(cur.getColumnIndex("BankName")));
                    bObj.setIfscStatus(cur.getInt(cur.getColumnIndex(("IFSCStatus"))));
                    bObj.setChannels(cur.getInt(cur.getColumnIndex(("Channels"))));
                    // Only a stored 1 becomes true; for example, 0 or 2 both become false.
                    bObj.setVerifications((cur.getInt(cur.getColumnIndex(("Verifications"))) == 1));
                    bObj.setMasterIfsc(cur.getString(cur.getColumnIndex("MasterIFSC")));
                    bankList.add(bObj);
                } while (cur.moveToNext());
            }
        }
        // The cursor is closed whenever one was returned, including when it had no rows.
        if (cur != null) {
            cur.close();
        }
        return bankList;
    }

    public ArrayList<BankDetail> getBankList(Context con) {
        // Delegates to loadBankList, so each call reads the table again and returns a new list.
        return loadBankList(con);
    }
}
