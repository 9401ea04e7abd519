/*
 * Defines the SQLite schema for the local store and opens the database through Android's
 * SQLiteOpenHelper. The helper calls onCreate when the database file is first created, and that
 * method runs the table statements in sequence; no table declares foreign keys, so their order
 * does not matter. Rows link only by plain integer and text columns, such as sourceId, columnId,
 * and the articlePath plus articleId pair used by pictures, media, locations, saved articles and
 * related links. On an existing install, a schema change reaches the file only through the version
 * number and onUpgrade.
 */
package com.prilerex.chinadaily.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseUtil extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "chinadaily";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it routes an
     * existing database through onUpgrade instead of onCreate.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * _id is declared integer primary key, so it aliases SQLite's rowid: an insert can supply the
     * server id directly, and an insert without one gets the next rowid. Only name is required.
     */
    private static final String APP_TABLE_CREATE =
            "create table app (_id integer primary key, " +
            "name text not null," +
            "bundleId text," +
            "platform integer," +
            "cdnPath text," +
            "apnsTokenApi text," +
            "testToggles integer," +
            "testDates text," +
            "updateTime integer);";

    /**
     * Every column except shareApi is not null, so an insert missing position, name, path or
     * editions fails.
     */
    private static final String SOURCE_TABLE_CREATE =
            "create table source (_id integer primary key, " +
            "position integer not null," +
            "name text not null," +
            "path text not null," +
            "editions integer not null," +
            "shareApi text);";

    /**
     * AUTOINCREMENT means ids are never reused, even after rows are deleted; each row holds one
     * news string tied to a source by sourceId.
     */
    private static final String BREAKINGS_TABLE_CREATE =
            "create table breaking_news (_id integer primary key autoincrement, " +
            "sourceId integer not null," +
            "news text not null);";

    /**
     * Both name variants and the position are required for every region row.
     */
    private static final String REGION_TABLE_CREATE =
            "create table region (_id integer primary key, " +
            "sourceId integer not null," +
            "name text not null," +
            "nameB text not null," +
            "position integer not null);";

    /**
     * A column belongs to a source through sourceId; type, title, mapEnabled and articleCount must
     * be present.
     */
    private static final String COLUMN_TABLE_CREATE =
            "create table column (_id integer primary key, " +
            "sourceId integer not null," +
            "type integer not null," +
            "title text not null," +
            "description text," +
            "titleB text," +
            "descriptionB text," +
            "mapEnabled integer not null," +
            "articleCount integer not null," +
            "regions integer," +
            "icons integer," +
            "iconUpdateTime integer," +
            "articleUpdateTime integer," +
            "position integer);";

    /**
     * The required fields are contentMode, title, path, columnId, updateTime, publishTime and
     * sequence; every text field except path has a B-suffixed variant, and all of those variants
     * may be null.
     */
    private static final String ARTICLE_TABLE_CREATE =
            "create table article (_id integer primary key, " +
            "contentMode integer not null," +
            "title text not null," +
            "description text," +
            "author text," +
            "source text," +
            "keywords text," +
            "content text," +
            "titleB text," +
            "descriptionB text," +
            "authorB text," +
            "sourceB text," +
            "keywordsB text," +
            "contentB text," +
            "isAd integer," +
            "mapEnabled integer," +
            "regions integer," +
            "thumbnails integer," +
            "shareUrl text," +
            "path text not null," +
            "columnId integer not null," +
            "position integer," +
            "specialId integer," +
            "updateTime integer not null," +
            "publishTime integer not null," +
            "sequence integer not null);";

    /**
     * Each picture row records both articlePath and articleId for its article; file, width and
     * height are required.
     */
    private static final String PICTURE_TABLE_CREATE =
            "create table picture (_id integer primary key, " +
            "articlePath text not null," +
            "articleId integer not null," +
            "file text not null," +
            "fileHD text," +
            "description text," +
            "width integer not null," +
            "height integer not null," +
            "relatedLocationId integer);";

    /**
     * relatedPictureId refers to a picture row by number only; nothing in the schema requires that
     * picture to exist.
     */
    private static final String MEDIA_TABLE_CREATE =
            "create table media (_id integer primary key, " +
            "articlePath text not null," +
            "articleId integer not null," +
            "type integer," +
            "file text not null," +
            "fileHD text," +
            "description text," +
            "time integer," +
            "relatedPictureId integer);";

    /**
     * Coordinates use SQLite's real type, a floating-point value, and both are required.
     */
    private static final String LOCATION_TABLE_CREATE =
            "create table location (_id integer primary key, " +
            "articlePath text not null," +
            "articleId integer not null," +
            "latitude real not null," +
            "longitude real not null," +
            "pin text," +
            "pinHD text," +
            "title text," +
            "description text," +
            "position integer);";

    /**
     * Stores each related article once under its own id; which articles point to it is kept in
     * related_relation.
     */
    private static final String RELATED_ARTICLE_TABLE_CREATE =
            "create table related_article (_id integer primary key, " +
            "title text not null," +
            "description text," +
            "titleB text," +
            "descriptionB text," +
            "thumbnails integer," +
            "path text not null);";

    /**
     * Each row joins one related article (relatedPath, relatedId) to one article (articlePath,
     * articleId), so a related article can be linked under many articles.
     */
    private static final String RELATED_RELATION_TABLE_CREATE =
            "create table related_relation (_id integer primary key autoincrement, " +
            "relatedPath text not null," +
            "relatedId integer not null," +
            "articlePath text not null," +
            "articleId integer not null);";

    /**
     * There is no unique constraint on url, so inserting the same url twice adds two rows.
     */
    private static final String IMAGE_TABLE_CREATE =
            "create table image (_id integer primary key autoincrement, " +
            "url text not null," +
            "path integer not null);";

    /**
     * A hidden column is recorded as a columnSource text plus columnId; the same pair can be
     * stored more than once.
     */
    private static final String COLUMN_HIDDEN_CREATE =
            "create table column_hidden (_id integer primary key autoincrement, " +
            "columnSource text not null," +
            "columnId integer not null);";

    /**
     * Only pictureId and jsontext may be null; type is required for every saved entry.
     */
    private static final String ARTICLE_SAVED_CREATE =
            "create table article_saved (_id integer primary key autoincrement, " +
            "articlePath text not null," +
            "articleId integer not null," +
            "type integer not null," +
            "pictureId integer," +
            "jsontext text);";

    /**
     * A null cursor factory selects the default cursor; the file is opened or created only on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseUtil(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper runs this inside a transaction, so if any statement throws, none of the tables is
     * left behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(APP_TABLE_CREATE);
        db.execSQL(SOURCE_TABLE_CREATE);
        db.execSQL(BREAKINGS_TABLE_CREATE);
        db.execSQL(REGION_TABLE_CREATE);
        db.execSQL(COLUMN_TABLE_CREATE);
        db.execSQL(ARTICLE_TABLE_CREATE);
        db.execSQL(PICTURE_TABLE_CREATE);
        db.execSQL(MEDIA_TABLE_CREATE);
        db.execSQL(LOCATION_TABLE_CREATE);
        db.execSQL(RELATED_ARTICLE_TABLE_CREATE);
        db.execSQL(RELATED_RELATION_TABLE_CREATE);
        db.execSQL(IMAGE_TABLE_CREATE);
        db.execSQL(COLUMN_HIDDEN_CREATE);
        db.execSQL(ARTICLE_SAVED_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
