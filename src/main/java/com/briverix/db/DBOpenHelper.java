/*
 * Builds and reads a SQLite database whose single table, region, holds id, name, type and
 * parent_id columns. One helper per process is shared through getmInstance. The first time the
 * database is opened, SQLiteOpenHelper calls onCreate, which runs the bundled SQL script one
 * statement at a time. Every lookup goes through query, which maps each row to a SimpleLocation of
 * id, name and type.
 */
package com.briverix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briverix.entity.SimpleLocation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The regions database: provinces, cities and counties with the ids the server uses. It is
 * created on first open from the bundled assets/regions.sql.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "regions.db";
    private static final int DB_VERSION = 1;
    private static final String REGIONS_SQL = "regions.sql";

    private static DBOpenHelper mInstance;

    private Context mContext;

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static synchronized DBOpenHelper getmInstance(Context context) {
        if (mInstance == null) {
            // Keeping the application context stops the shared helper from holding on to whichever
            // activity first asked for it.
            mInstance = new DBOpenHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try {
            InputStream in = mContext.getAssets().open(REGIONS_SQL);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding only after all bytes are gathered keeps a multi-byte UTF-8 character intact
            // when it is split across two 4096-byte reads.
            script = out.toString("UTF-8");
        } catch (IOException e) {
            // onCreate cannot throw IOException, so the failure is rethrown unchecked and the
            // database open fails.
            throw new IllegalStateException("cannot read " + REGIONS_SQL, e);
        }
        // Every semicolon ends a statement, so the script must not contain one inside a value;
        // blank pieces, such as the text after the final semicolon, are skipped.
        for (String statement : script.split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<SimpleLocation> getProvinceList() {
        return query("SELECT id, name, type FROM region WHERE type = 1 ORDER BY id", new String[0]);
    }

    /**
     * The regions one level below the given one: the cities of a province, the counties of a
     * city.
     */
    public ArrayList<SimpleLocation> getCitiesByProvinceId(int provinceId) {
        // Any region id works as the parent, so a city id returns that city's children.
        return query("SELECT id, name, type FROM region WHERE parent_id = ? ORDER BY id",
                new String[]{String.valueOf(provinceId)});
    }

    /**
     * The names of the two regions joined, e.g. "上海市上海市" for 310000 and 310100; an id that
     * is not found (-1 for none) adds nothing.
     */
    public String getLocationByIds(int provinceId, int cityId) {
        return getName(provinceId) + getName(cityId);
    }

    private String getName(int id) {
        ArrayList<SimpleLocation> found = query("SELECT id, name, type FROM region WHERE id = ?",
                new String[]{String.valueOf(id)});
        return found.isEmpty() ? "" : found.get(0).getName();
    }

    private ArrayList<SimpleLocation> query(String sql, String[] args) {
        ArrayList<SimpleLocation> locations = new ArrayList<>();
        // getReadableDatabase runs onCreate first when the database does not exist yet.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                locations.add(new SimpleLocation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return locations;
    }
}
