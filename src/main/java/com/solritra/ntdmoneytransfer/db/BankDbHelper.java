/*
 * Keeps bank lists in one SQLite file, in tables named by the caller. No table is created when the
 * database opens, so each public method first creates its table if absent and then clears, fills
 * or reads it. insertBanks writes a whole list in one transaction. queryTable returns a cursor
 * that the caller must close.
 */
package com.solritra.ntdmoneytransfer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solritra.ntdmoneytransfer.model.BankInfo;

import java.util.ArrayList;

/**
 * Local cache of the NTD bank list, in its own database file. A bank table has the columns
 * BankID, BankName, IFSCStatus (the bank's master IFSC) and ACC_VER (0 = account can't be verified).
 */
public class BankDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ntd_banks.db";

    public BankDbHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the schema exists only in createTable.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The table name is concatenated into the SQL rather than bound, so it must be a valid plain
     * identifier.
     */
    private void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (BankID INTEGER, BankName TEXT, IFSCStatus TEXT, ACC_VER INTEGER)");
    }

    public void clearTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        createTable(db, table);
        // A null where-clause deletes every row, but the table itself remains.
        db.delete(table, null, null);
    }

    public void insertBanks(String table, ArrayList<BankInfo> banks) {
        SQLiteDatabase db = getWritableDatabase();
        createTable(db, table);
        // All rows commit together. If an exception escapes the loop, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row.
        db.beginTransaction();
        try {
            for (BankInfo bank : banks) {
                ContentValues values = new ContentValues();
                values.put("BankID", bank.getBankId());
                values.put("BankName", bank.getBankName());
                values.put("IFSCStatus", bank.getMasterIfsc());
                values.put("ACC_VER", bank.getAccVerify());
                // insert returns -1 on a failed row instead of throwing, and the result is not
                // checked, so one failed row does not undo the others.
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor queryTable(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = getWritableDatabase();
        createTable(db, table);
        // groupBy and having are null. The cursor stays open until the caller closes it.
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
