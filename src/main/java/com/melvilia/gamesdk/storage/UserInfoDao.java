/*
 * Stores login accounts in one SQLite table keyed by user id. Passwords pass through AesCipher on
 * write and on read, and a login_time orders every query newest first. One process-wide helper is
 * built on the application context. saveUser overwrites the whole row for a known user id, which
 * moves that account to the front, and all reads go through query, after which callers filter the
 * decrypted records.
 */
package com.melvilia.gamesdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.AccountRecord;
import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.StorageHelper;
import com.melvilia.gamesdk.util.crypto.AesCipher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的登录账号（密码加密保存），最近登录的排在最前
 */
public class UserInfoDao extends SQLiteOpenHelper {
    private static final String TABLE = "dy_users";
    private static UserInfoDao instance;

    private UserInfoDao(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized UserInfoDao getInstance(Context context) {
        if (instance == null) {
            String dir = StorageHelper.getDbPath();
            // With no directory, the bare file name lands in the app's own database folder;
            // otherwise the absolute path is used as given.
            String name = TextUtils.isEmpty(dir) ? "dy_users.db" : new File(dir, "dy_users.db").getAbsolutePath();
            // The application context keeps the long-lived singleton from holding the caller's
            // Activity.
            instance = new UserInfoDao(context.getApplicationContext(), name);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, username TEXT, mobile TEXT,"
                + " password TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存当前登录的账号
     */
    public void saveUser(UserSession session) {
        ContentValues values = new ContentValues();
        values.put("user_id", session.getUserId());
        values.put("username", session.getUsername());
        values.put("mobile", session.getMobile());
        values.put("password", AesCipher.encryptDefault(session.getPassword()));
        values.put("login_time", System.currentTimeMillis());
        // user_id is the primary key, so saving a known account replaces its row, new login_time
        // included, and that account sorts first next time.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 最近一次用账号密码登录的账号
     */
    public AccountRecord getLastUser() {
        List<AccountRecord> users = queryUsers(null);
        // Null when no account with a password is stored.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 账号密码登录过的账号（手机验证码登录的不含密码）
     */
    public List<AccountRecord> queryUsers(String username) {
        List<AccountRecord> users = new ArrayList<>();
        // A null username drops the WHERE clause and reads every row.
        for (AccountRecord record : query(username == null ? null : "username=?", username)) {
            // Records whose decrypted password equals CommonUtils.getSeparator() are skipped.
            if (!CommonUtils.getSeparator().equals(record.getPassword())) {
                users.add(record);
            }
        }
        return users;
    }

    /**
     * 有手机号的账号
     */
    public List<AccountRecord> queryPhoneUsers(String mobile) {
        // With null, rows whose mobile is NULL are left out too, since NULL<>'' is not true in
        // SQL.
        return query(mobile == null ? "mobile<>''" : "mobile=?", mobile);
    }

    public void deleteUser(AccountRecord record) {
        getWritableDatabase().delete(TABLE, "user_id=?", new String[]{record.getUserId()});
    }

    public void updatePassword(String mobile, String password) {
        ContentValues values = new ContentValues();
        values.put("password", AesCipher.encryptDefault(password));
        // Every row sharing this mobile gets the new password, so several accounts can change at
        // once.
        getWritableDatabase().update(TABLE, values, "mobile=?", new String[]{mobile});
    }

    private List<AccountRecord> query(String selection, String arg) {
        List<AccountRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection,
                arg == null ? null : new String[]{arg}, null, null, "login_time DESC");
        try {
            while (cursor.moveToNext()) {
                AccountRecord record = new AccountRecord();
                record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                record.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                record.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile")));
                record.setPassword(AesCipher.decryptDefault(cursor.getString(cursor.getColumnIndexOrThrow("password"))));
                records.add(record);
            }
        } finally {
            // Closed in finally so the cursor is released even when getColumnIndexOrThrow or
            // decryption throws.
            cursor.close();
        }
        return records;
    }
}
