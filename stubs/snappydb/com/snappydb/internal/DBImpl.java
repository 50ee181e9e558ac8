// Stand-in for SnappyDB's native store (com.snappydb.internal.DBImpl), kept here in one SQLite file per store.
package com.snappydb.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.snappydb.DB;
import com.snappydb.SnappydbException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Values are kept as Java-serialized bytes, Strings as text, so get(String) reads what
 * put stored as a String.
 */
public class DBImpl implements DB {
    private static final String TABLE = "kv";
    private SQLiteDatabase db;

    public DBImpl(File folder) throws SnappydbException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SnappydbException("Can't create the store folder " + folder);
        }
        try {
            // Each store is one SQLite file inside the folder, where SnappyDB keeps a LevelDB
            // store there.
            db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "store.sqlite"), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (k TEXT PRIMARY KEY NOT NULL, text_value TEXT, blob_value BLOB)");
        } catch (SQLException e) {
            throw new SnappydbException("Can't open the store " + folder, e);
        }
    }

    private SQLiteDatabase db() throws SnappydbException {
        if (db == null || !db.isOpen()) {
            throw new SnappydbException("Database is closed");
        }
        return db;
    }

    private static void checkKey(String key) throws SnappydbException {
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("Key must not be empty");
        }
    }

    /** The stored value (String or deserialized object), or null for a missing key. */
    private Object read(String key) throws SnappydbException {
        checkKey(key);
        try (Cursor c = db().rawQuery("SELECT text_value, blob_value FROM " + TABLE + " WHERE k = ?",
                new String[]{key})) {
            // A missing key gives null here, where SnappyDB throws a SnappydbException for it.
            if (!c.moveToFirst()) {
                return null;
            }
            if (!c.isNull(0)) {
                return c.getString(0);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(1)))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new SnappydbException("Can't read the value of " + key, e);
            }
        } catch (SQLException e) {
            throw new SnappydbException("Can't read " + key, e);
        }
    }

    @Override
    public String get(String key) throws SnappydbException {
        Object value = read(key);
        if (value != null && !(value instanceof String)) {
            throw new SnappydbException("Value of " + key + " is not a String");
        }
        return (String) value;
    }

    @Override
    public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        if (value != null && !className.isInstance(value)) {
            throw new SnappydbException("Value of " + key + " is not a " + className.getName());
        }
        return className.cast(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T[] getArray(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        if (value == null) {
            return null;
        }
        if (!value.getClass().isArray()) {
            throw new SnappydbException("Value of " + key + " is not an array");
        }
        int length = Array.getLength(value);
        T[] result = (T[]) Array.newInstance(className, length);
        for (int i = 0; i < length; i++) {
            Object item = Array.get(value, i);
            if (item != null && !className.isInstance(item)) {
                throw new SnappydbException("Item " + i + " of " + key + " is not a " + className.getName());
            }
            result[i] = (T) item;
        }
        return result;
    }

    @Override
    public void put(String key, Serializable value) throws SnappydbException {
        checkKey(key);
        if (value == null) {
            throw new SnappydbException("Value of " + key + " must not be null");
        }
        ContentValues row = new ContentValues();
        row.put("k", key);
        if (value instanceof String) {
            row.put("text_value", (String) value);
            row.putNull("blob_value");
        } else {
            // Objects are written with Java serialization here, where SnappyDB uses Kryo, so a
            // value holding a field that cannot be serialized fails at this step.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            } catch (IOException e) {
                throw new SnappydbException("Can't serialize the value of " + key, e);
            }
            row.putNull("text_value");
            row.put("blob_value", bytes.toByteArray());
        }
        try {
            db().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            throw new SnappydbException("Can't write " + key, e);
        }
    }

    @Override
    public void del(String key) throws SnappydbException {
        checkKey(key);
        try {
            db().delete(TABLE, "k = ?", new String[]{key});
        } catch (SQLException e) {
            throw new SnappydbException("Can't delete " + key, e);
        }
    }

    @Override
    public String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<>();
        // substr compares exactly, where LIKE would treat '%' and '_' in the prefix as wildcards.
        try (Cursor c = db().rawQuery("SELECT k FROM " + TABLE + " WHERE substr(k, 1, ?) = ? ORDER BY k",
                new String[]{String.valueOf(prefix.length()), prefix})) {
            while (c.moveToNext()) {
                keys.add(c.getString(0));
            }
        } catch (SQLException e) {
            throw new SnappydbException("Can't list keys of " + prefix, e);
        }
        return keys.toArray(new String[0]);
    }
}
