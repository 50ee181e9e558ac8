// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (a handle on one database file, here unencrypted, over android.database.sqlite).
package net.sqlcipher.database;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Handle on a database that android.database.sqlite opened, e.g. the one a corruption report names. */
    public static SQLiteDatabase from(android.database.sqlite.SQLiteDatabase db) {
        return new SQLiteDatabase(db);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    /** Path of the database file. */
    public String getPath() {
        return db.getPath();
    }
}
