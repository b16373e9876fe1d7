/*
 * Holds one ledger row as five text fields, plus one class-wide list of rows for the report
 * screen. The list goes in through setEntries and comes back through getEntries. Amounts, balance
 * and date stay strings and are never parsed here.
 */
package com.norvalia.model;

import java.util.ArrayList;

/** One ledger row (TRNDATE, PARTICULARS, CRAMT, DRAMT, BALANCE); the last "My ledger" answer is kept for its report screen. */
public class LedgerEntry {
    private String trnDate = "";
    private String particulars = "";
    private String crAmount = "";
    private String drAmount = "";
    private String balance = "";

    public void setTrnDate(String trnDate) { this.trnDate = trnDate; }
    public String getTrnDate() { return trnDate; }
    public void setParticulars(String particulars) { this.particulars = particulars; }
    public String getParticulars() { return particulars; }
    public void setCrAmount(String crAmount) { this.crAmount = crAmount; }
    public String getCrAmount() { return crAmount; }
    public void setDrAmount(String drAmount) { this.drAmount = drAmount; }
    public String getDrAmount() { return drAmount; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getBalance() { return balance; }

    /**
     * Static, so one list serves the whole process. It starts empty, and setEntries swaps in the
     * caller's own list object, so later edits to that list show through getEntries.
     */
    private static ArrayList<LedgerEntry> entries = new ArrayList<>();

    public static void setEntries(ArrayList<LedgerEntry> list) { entries = list; }
    public static ArrayList<LedgerEntry> getEntries() { return entries; }
}

