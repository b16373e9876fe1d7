/*
 * Creates and queries the app's local SQLite tables. All twelve tables are created together in
 * onCreate the first time the database file is opened. Most methods take the table name as an
 * argument and place it straight into the SQL, so callers pass one of the name constants. Only
 * values are bound through "?" placeholders. Several methods are aliases that just delegate, such
 * as the readers to getAllRows and the deleters to clearTable. Each returned Cursor belongs to the
 * caller, who must close it.
 */
package com.norvalia.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.data.BankDetail;
import com.norvalia.data.GroupItem;
import com.norvalia.model.StateItem;

import java.util.ArrayList;

/**
 * The app's local tables: chat messages, operator services, settings (SMS centre number),
 * money-transfer banks and proof types, downline members, saved login, mobile numbers that
 * passed the OTP, states, theme, member groups and payment modes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onCreate only when AppData.db does not exist yet.
     */
    private static final String DATABASE_NAME = "AppData.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Several constants name the same table. For example, SMS_TABLE, settingsTable and
     * SETTINGS_TABLE are all "SettingsTable", so rows written under one name are read under the
     * others.
     */
    public static final String CHAT_TABLE = "ChatTable";
    public static final String TABLE_CHAT = CHAT_TABLE;
    public static final String SERVICE_TABLE = "ServiceTable";
    public static final String serviceTable = SERVICE_TABLE;
    public static final String SETTINGS_TABLE = "SettingsTable";
    public static final String settingsTable = SETTINGS_TABLE;
    public static final String SMS_TABLE = SETTINGS_TABLE;
    public static final String BANK_TABLE = "BankTable";
    public static final String bankTable = BANK_TABLE;
    public static final String BANK_LIST_TABLE = BANK_TABLE;
    public static final String TABLE_PROOF_LIST = "ProofTable";
    public static final String ID_TYPE_TABLE = TABLE_PROOF_LIST;
    public static final String distributorTable = "DistributorTable";
    public static final String loginTable = "LoginTable";
    public static final String mobileNumberTable = "MobileNumberTable";
    public static final String stateTable = "StateTable";
    public static final String themeTable = "ThemeTable";
    public static final String TABLE_GROUP = "GroupTable";
    public static final String TABLE_PAYMENT_MODE = "PaymentModeTable";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a primary key or unique constraint, so inserting the same values twice
        // stores two rows.
        db.execSQL("CREATE TABLE " + CHAT_TABLE + " (MobileNumber TEXT, UserType TEXT, Message TEXT, MsgTime TEXT)");
        db.execSQL("CREATE TABLE " + SERVICE_TABLE + " (ServiceID TEXT, ServiceName TEXT, SMSCode TEXT, ServiceType TEXT,"
                + " ServiceMode TEXT, OperatorID TEXT, PLANS_LINK TEXT, UBServices INTEGER)");
        // updateSetting writes with no WHERE clause and so changes every row here; it does nothing
        // until a row has been inserted.
        db.execSQL("CREATE TABLE " + SETTINGS_TABLE + " (CellNo TEXT, Setting INTEGER)");
        db.execSQL("CREATE TABLE " + BANK_TABLE + " (BankID TEXT, BankCode TEXT, BankName TEXT, IFSCStatus INTEGER,"
                + " Channels INTEGER, Verifications INTEGER, MasterIFSC TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PROOF_LIST + " (ID INTEGER, ProofName TEXT)");
        db.execSQL("CREATE TABLE " + distributorTable + " (MemberName TEXT, MemberCode TEXT, MemberId TEXT, FirmName TEXT,"
                + " MobileNumber TEXT, Commision TEXT, Balance TEXT, DMRBal TEXT)");
        db.execSQL("CREATE TABLE " + loginTable + " (UserID TEXT, Password TEXT)");
        db.execSQL("CREATE TABLE " + mobileNumberTable + " (MobileNumber TEXT, Flag TEXT)");
        db.execSQL("CREATE TABLE " + stateTable + " (MemberId INTEGER, STATE_NAME TEXT)");
        db.execSQL("CREATE TABLE " + themeTable + " (Themename TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_GROUP + " (GroupId TEXT, GroupName TEXT, MobileNumber TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PAYMENT_MODE + " (ID INTEGER, PaymentMode TEXT)");
    }

    /**
     * DATABASE_VERSION is fixed at 1, so the stored version never falls below it and this method
     * is not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // opens the database, which creates the tables on first use
    public void prepareTable(String table) {
        // The table argument plays no part here: the first open makes every table at once through
        // onCreate.
        getWritableDatabase();
    }

    // --- reading ---

    public Cursor getAllRows(String table) {
        // The table name is concatenated rather than bound, so it must be a real table name; a
        // name that does not exist makes rawQuery throw.
        return getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
    }

    public Cursor getTableData(String table) {
        return getAllRows(table);
    }

    public Cursor getData(String table) {
        return getAllRows(table);
    }

    public Cursor queryAll(String table) {
        return getAllRows(table);
    }

    public Cursor getRowsWhere(String table, String column, String value) {
        // Only value is bound; column is placed into the SQL as it is written.
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + column + " = ?", new String[]{value});
    }

    public Cursor queryByColumn(String table, String column, String value) {
        return getRowsWhere(table, column, value);
    }

    // services of one mode (level)
    public Cursor queryByType(String table, int level) {
        // The level is bound as text to match the TEXT ServiceMode column, so level 2 matches "2".
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE ServiceMode = ?",
                new String[]{String.valueOf(level)});
    }

    // services whose type is one of the comma-separated ids, of one mode (level)
    public Cursor queryByOperator(String table, String ids, int level) {
        // Example: ids "3, 5" with level 2 gives marks "?,?" and args ["3","5","2"], so the query
        // is ServiceType IN (?,?) AND ServiceMode = ?. An empty ids string gives one placeholder
        // that matches ServiceType "".
        String[] types = ids.split(",");
        String[] args = new String[types.length + 1];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            args[i] = types[i].trim();
        }
        // The level goes last because its "?" comes after the IN list in the SQL.
        args[types.length] = String.valueOf(level);
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE ServiceType IN (" + marks + ") AND ServiceMode = ?", args);
    }

    // services whose type is one of the comma-separated ids
    public Cursor queryByServiceTypes(String table, String ids) {
        String[] types = ids.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            // The trimmed array itself serves as the bound arguments, since it holds exactly one
            // value per placeholder.
            types[i] = types[i].trim();
        }
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE ServiceType IN (" + marks + ")", types);
    }

    // members whose firm name contains the typed text
    public Cursor queryDistributorsWhere(String search, String table) {
        // The argument order is (search, table), the reverse of the other readers. The text is
        // wrapped in %…%, so an empty search matches every non-null FirmName, and any % or _ the
        // user types acts as a wildcard.
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE FirmName LIKE ?", new String[]{"%" + search + "%"});
    }

    // --- writing ---

    public void clearTable(String table) {
        // A null WHERE deletes every row but keeps the table, so deleteTable below empties the
        // table and does not drop it.
        getWritableDatabase().delete(table, null, null);
    }

    public void deleteAllRows(String table) {
        clearTable(table);
    }

    public void deleteTable(String table) {
        clearTable(table);
    }

    public void insertChatMessage(String table, String mobile, String userType, String message, String time) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", mobile);
        values.put("UserType", userType);
        values.put("Message", message);
        values.put("MsgTime", time);
        getWritableDatabase().insert(table, null, values);
    }

    public void saveChatMessage(String table, String mobile, String userType, String message, String time) {
        insertChatMessage(table, mobile, userType, message, time);
    }

    public void saveLogin(String userId, String password) {
        ContentValues values = new ContentValues();
        values.put("UserID", userId);
        values.put("Password", password);
        // Each call appends a row to loginTable; earlier rows stay unless the table is cleared
        // first.
        getWritableDatabase().insert(loginTable, null, values);
    }

    public void insertMobileNumber(String table, String mobile, String flag) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", mobile);
        values.put("Flag", flag);
        getWritableDatabase().insert(table, null, values);
    }

    public void insertTheme(String theme) {
        ContentValues values = new ContentValues();
        values.put("Themename", theme);
        getWritableDatabase().insert(themeTable, null, values);
    }

    public void updateTheme(String theme) {
        ContentValues values = new ContentValues();
        values.put("Themename", theme);
        // This update changes every row and changes nothing on an empty table, so insertTheme must
        // have stored a row before this has any effect.
        getWritableDatabase().update(themeTable, values, null, null);
    }

    public void insertValue(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().insert(table, null, values);
    }

    // sets the setting value on the stored settings row
    public void updateSetting(String table, int value) {
        ContentValues values = new ContentValues();
        values.put("Setting", value);
        getWritableDatabase().update(table, values, null, null);
    }

    // sets column to value on the rows where whereColumn = whereValue (every row when whereColumn is "")
    public void updateSetting(String table, String whereColumn, String whereValue, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // An empty whereColumn updates every row, and a null whereColumn throws
        // NullPointerException here.
        if (whereColumn.isEmpty()) {
            getWritableDatabase().update(table, values, null, null);
        } else {
            getWritableDatabase().update(table, values, whereColumn + " = ?", new String[]{whereValue});
        }
    }

    public void saveGroups(String table, String mobile, ArrayList<GroupItem> groups) {
        // One database handle is reused, but the inserts run outside a transaction. An exception
        // partway through leaves the rows already inserted.
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < groups.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("GroupId", groups.get(i).getId());
            values.put("GroupName", groups.get(i).getName());
            values.put("MobileNumber", mobile);
            db.insert(table, null, values);
        }
    }

    // a proof type (EKO KYC)
    public void insertRecord(String table, int id, String name) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("ProofName", name);
        getWritableDatabase().insert(table, null, values);
    }

    public void insertStates(String table, ArrayList<StateItem> states) {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < states.size(); i++) {
            ContentValues values = new ContentValues();
            // The state id is stored in the column named MemberId.
            values.put("MemberId", states.get(i).getStateId());
            values.put("STATE_NAME", states.get(i).getStateName());
            db.insert(table, null, values);
        }
    }

    public void insertBankList(String table, ArrayList<BankDetail> banks) {
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < banks.size(); i++) {
            BankDetail bank = banks.get(i);
            ContentValues values = new ContentValues();
            values.put("BankID", bank.getBankId());
            values.put("BankCode", bank.getBankCode());
            values.put("BankName", bank.getBankName());
            // The transfer type goes into the column named IFSCStatus.
            values.put("IFSCStatus", bank.getTransferType());
            values.put("Channels", bank.getChannels());
            // The flag is stored as an integer, so a verified bank gives 1 and any other gives 0.
            values.put("Verifications", bank.isVerified() ? 1 : 0);
            values.put("MasterIFSC", bank.getIfscCode());
            db.insert(table, null, values);
        }
    }
}
