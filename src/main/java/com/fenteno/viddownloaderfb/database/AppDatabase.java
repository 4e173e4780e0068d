/*
 * Stores the app's lists in SQLite through SQLiteOpenHelper. Friends and Likes share one column
 * layout, Groups has no image column, and Favorites holds videos. Each public method opens the
 * database, does one read or write, and closes the helper before returning, so callers get plain
 * lists and never hold a cursor. Reads rebuild model objects by column position, which ties them
 * to the column order set in onCreate.
 */
package com.fenteno.viddownloaderfb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenteno.viddownloaderfb.model.FavoriteItem;
import com.fenteno.viddownloaderfb.model.GroupItem;
import com.fenteno.viddownloaderfb.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fetched lists by table name ("Friends" and "Likes" hold FavoriteItem rows, "Groups"
 * GroupItem rows) in the order they were saved, and the favourite videos, links and downloaded
 * files alike.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * These two tables share the schema that getItems and saveItems read and write by position.
     */
    private static final String[] ITEM_TABLES = {"Friends", "Likes"};
    private static final String FAVORITES = "Favorites";

    public AppDatabase(Context context) {
        // SQLiteOpenHelper calls onCreate only when this database file is first opened and has no
        // tables yet.
        super(context, "viddownloader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : ITEM_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (name TEXT, image TEXT, url TEXT, flag INTEGER)");
        }
        db.execSQL("CREATE TABLE Groups (name TEXT, url TEXT, flag INTEGER)");
        // link holds the VideoInfo flag as an integer. 1 marks a page link; any other value marks
        // a file path.
        db.execSQL("CREATE TABLE " + FAVORITES + " (thumbnail TEXT, url TEXT, title TEXT, date TEXT, time TEXT, link INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the tables if they don't exist yet.
     */
    public void initialize() {
        // Opening the database for writing is what makes the helper run onCreate on first use.
        // Closing it right away keeps no connection open.
        getWritableDatabase();
        close();
    }

    /**
     * Empties every table.
     */
    public void clearAll() {
        for (String table : ITEM_TABLES) {
            deleteAll(table);
        }
        deleteAll("Groups");
        deleteAll(FAVORITES);
    }

    public void deleteAll(String table) {
        // A null where clause deletes every row. The table name is not checked, so an unknown name
        // fails inside SQLite.
        getWritableDatabase().delete(table, null, null);
        close();
    }

    public int getCount(String table) {
        // The count is read before close, so it is taken from the open database.
        int count = (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
        close();
        return count;
    }

    public List<FavoriteItem> getItems(String table) {
        List<FavoriteItem> items = new ArrayList<>();
        // Null columns select all columns in table order, so indexes 0 to 3 are name, image, url
        // and flag. Ordering by rowid gives insertion order.
        Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // Only a stored 1 reads back as true.
            items.add(new FavoriteItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
        }
        cursor.close();
        close();
        return items;
    }

    /**
     * Rows are appended without checking for duplicates, so saving the same list twice stores each
     * item twice. Replacing a list needs deleteAll first.
     */
    public void saveItems(List<FavoriteItem> items, String table) {
        SQLiteDatabase db = getWritableDatabase();
        for (FavoriteItem item : items) {
            ContentValues values = new ContentValues();
            values.put("name", item.getName());
            values.put("image", item.getImageUrl());
            values.put("url", item.getUrl());
            // ContentValues stores the boolean as 1 or 0, and getItems turns it back by comparing
            // with 1.
            values.put("flag", item.getFlag());
            db.insert(table, null, values);
        }
        close();
    }

    /**
     * Adds the saved groups to the given list and returns it.
     */
    public List<GroupItem> getGroups(List<GroupItem> groups) {
        Cursor cursor = getReadableDatabase().query("Groups", null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // The Groups columns come back as name, url and flag at indexes 0, 1 and 2.
            groups.add(new GroupItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2) == 1));
        }
        cursor.close();
        close();
        return groups;
    }

    /**
     * Writes into the named table using the Groups columns, so that table must have name, url and
     * flag columns.
     */
    public void saveGroups(List<GroupItem> groups, String table) {
        SQLiteDatabase db = getWritableDatabase();
        for (GroupItem group : groups) {
            ContentValues values = new ContentValues();
            values.put("name", group.getName());
            values.put("url", group.getUrl());
            values.put("flag", group.getFlag());
            db.insert(table, null, values);
        }
        close();
    }

    /**
     * Saves a favourite video; isLink tells a page link from a downloaded file's path.
     */
    public void save(VideoInfo video) {
        ContentValues values = new ContentValues();
        values.put("thumbnail", video.getThumbnail());
        values.put("url", video.getUrl());
        values.put("title", video.getTitle());
        values.put("date", video.getDate());
        values.put("time", video.getTime());
        // isLink is stored as 1 or 0. getFavorites sets it back on each row it reads.
        values.put("link", video.isLink());
        getWritableDatabase().insert(FAVORITES, null, values);
        close();
    }

    public List<VideoInfo> getFavorites() {
        List<VideoInfo> videos = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(FAVORITES, null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // Columns 0 to 4 map to the constructor's thumbnail, url, title, date and time. The
            // link flag is set separately because the constructor always starts it as true.
            VideoInfo video = new VideoInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            video.setLink(cursor.getInt(5) == 1);
            videos.add(video);
        }
        cursor.close();
        close();
        return videos;
    }
}
