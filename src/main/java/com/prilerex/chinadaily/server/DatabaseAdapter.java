/*
 * Keeps the news app's downloaded catalogue in a local SQLite database and converts rows to and
 * from the *Summary objects. It stores one app record, sources with their regions and
 * breaking-news lines, columns per source, and articles per column with their pictures, media,
 * locations and shared related articles. It also stores image url-to-file mappings, hidden-column
 * flags and JSON snapshots of saved articles. Callers construct the adapter with a Context, call
 * open() before anything else and close() when done, because every method goes through the handle
 * open() sets. Most inserts replace: they first delete any row with the same key. Deletes cascade
 * by hand down source, column, article and article children, with each parent delete calling the
 * child deletes before removing its own row.
 */
package com.prilerex.chinadaily.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.prilerex.chinadaily.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Each method maps one entity to its table through the column-name constants below. None of them
 * starts a transaction, so a multi-table cascade that throws part way keeps the deletes it already
 * made.
 */
public class DatabaseAdapter
{
	/**
	 * Used to build the database helper and, in deleteImage and deleteAllImages, to resolve stored
	 * image paths against the app's files directory.
	 */
	private final Context mCtx;
	/**
	 * Helper created in open(); close() goes through it.
	 */
	private DatabaseUtil dbUtil;
	/**
	 * Writable handle obtained in open(). Every query below uses it, so calling any other method
	 * before open() throws a NullPointerException.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Id column name shared by the tables. Picture, media, location, article and related-article
	 * rows are identified by this id together with a path column, not by the id alone.
	 */
	private static final String TABLE_ID = "_id";
	
	// App
	private static final String APP_TABLE_NAME = "app";
	private static final String APP_NAME = "name";
	private static final String APP_BUNDLEID = "bundleId";
	private static final String APP_PLATFORM = "platform";
	private static final String APP_CDNPATH = "cdnPath";
	private static final String APP_APNSTOKENAPI = "apnsTokenApi";
	private static final String APP_TESTTOGGLES = "testToggles";
	private static final String APP_TESTDATES = "testDates";
	private static final String APP_UPDATETIME = "updateTime";
	
	// Source
	private static final String SOURCE_TABLE_NAME = "source";
	private static final String SOURCE_NAME = "name";
	private static final String SOURCE_POSITION = "position";
	private static final String SOURCE_PATH = "path";
	private static final String SOURCE_EDITTIONS = "editions";
	private static final String SOURCE_SHAREAPI = "shareApi";

	// Breaking News
	private static final String BREAKINGS_TABLE_NAME = "breaking_news";
	private static final String BREAKINGS_SOURCEID = "sourceId";
	private static final String BREAKINGS_NEWS = "news";
	
	// Region
	private static final String REGION_TABLE_NAME = "region";
	private static final String REGION_SOURCEID = "sourceId";
	private static final String REGION_NAME = "name";
	private static final String REGION_NAMEB = "nameB";
	private static final String REGION_POSITION = "position";
	
	// Column
	private static final String COLUMN_TABLE_NAME = "column";
	private static final String COLUMN_SOURCEID = "sourceId";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_TITLEB = "titleB";
	private static final String COLUMN_DESCRIPTIONB = "descriptionB";
	private static final String COLUMN_MAPENABLED = "mapEnabled";
	private static final String COLUMN_ARTICLECOUNT = "articleCount";
	private static final String COLUMN_REGIONS = "regions";
	private static final String COLUMN_ICONS = "icons";
	private static final String COLUMN_ICONUPDATETIME = "iconUpdateTime";
	private static final String COLUMN_ARTICLEUPDATETIME = "articleUpdateTime";
	private static final String COLUMN_POSITION = "position";
	
	// Article
	private static final String ARTICLE_TABLE_NAME = "article";
	private static final String ARTICLE_COLUMNID = "columnId";
	private static final String ARTICLE_CONTENTMODE = "contentMode";
	private static final String ARTICLE_TITLE = "title";
	private static final String ARTICLE_DESCRIPTION = "description";
	private static final String ARTICLE_AUTHOR = "author";
	private static final String ARTICLE_SOURCE = "source";
	private static final String ARTICLE_KEYWORDS = "keywords";
	private static final String ARTICLE_CONTENT = "content";
	private static final String ARTICLE_TITLEB = "titleB";
	private static final String ARTICLE_DESCRIPTIONB = "descriptionB";
	private static final String ARTICLE_AUTHORB = "authorB";
	private static final String ARTICLE_SOURCEB = "sourceB";
	private static final String ARTICLE_KEYWORDSB = "keywordsB";
	private static final String ARTICLE_CONTENTB = "contentB";
	private static final String ARTICLE_ISAD = "isAd";
	private static final String ARTICLE_MAPENABLED = "mapEnabled";
	private static final String ARTICLE_REGIONS = "regions";
	private static final String ARTICLE_THUMBNAILS = "thumbnails";
	private static final String ARTICLE_SHAREURL = "shareUrl";
	private static final String ARTICLE_PATH = "path";
	private static final String ARTICLE_POSITION = "position";
	/**
	 * Sentinel stored in the position column when an article's position is null, because the
	 * column holds an int. fetchArticle turns it back into null, so an article whose real position
	 * is 100000 is also read back as null.
	 */
	private static final int ARTICLE_POSITION_NULL = 100000;
	private static final String ARTICLE_SPECIALID = "specialId";
	private static final String ARTICLE_UPDATETIME = "updateTime";
	private static final String ARTICLE_PUBLISHTIME = "publishTime";
	private static final String ARTICLE_SEQUENCE = "sequence";
	
	// Related Article
	private static final String RELATED_ARTICLE_TABLE_NAME = "related_article";
	private static final String RELATED_ARTICLE_TITLE = "title";
	private static final String RELATED_ARTICLE_DESCRIPTION = "description";
	private static final String RELATED_ARTICLE_TITLEB = "titleB";
	private static final String RELATED_ARTICLE_DESCRIPTIONB = "descriptionB";
	private static final String RELATED_ARTICLE_THUMBNAILS = "thumbnails";
	private static final String RELATED_ARTICLE_PATH = "path";
	
	// Related Relation
	private static final String RELATED_RELATION_TABLE_NAME = "related_relation";
	private static final String RELATED_RELATION_RELATEDID = "relatedId";
	private static final String RELATED_RELATION_RELATEDPATH = "relatedPath";
	private static final String RELATED_RELATION_ARTICLEID = "articleId";
	private static final String RELATED_RELATION_ARTICLEPATH = "articlePath";
	
	// Picture
	private static final String PICTURE_TABLE_NAME = "picture";
	private static final String PICTURE_ARTICLEID = "articleId";
	private static final String PICTURE_ARTICLEPATH = "articlePath";
	private static final String PICTURE_FILE = "file";
	private static final String PICTURE_FILEHD = "fileHD";
	private static final String PICTURE_DESCRIPTION = "description";
	private static final String PICTURE_WIDTH = "width";
	private static final String PICTURE_HEIGHT = "height";
	private static final String PICTURE_RELATEDLOCATIONID = "relatedLocationId";
	
	// Media
	private static final String MEDIA_TABLE_NAME = "media";
	private static final String MEDIA_ARTICLEID = "articleId";
	private static final String MEDIA_ARTICLEPATH = "articlePath";
	private static final String MEDIA_TYPE = "type";
	private static final String MEDIA_FILE = "file";
	private static final String MEDIA_FILEHD = "fileHD";
	private static final String MEDIA_DESCRIPTION = "description";
	private static final String MEDIA_TIME = "time";
	private static final String MEDIA_RELATEDPICTUREID = "relatedPictureId";
	
	// Location
	private static final String LOCATION_TABLE_NAME = "location";
	private static final String LOCATION_ARTICLEID = "articleId";
	private static final String LOCATION_ARTICLEPATH = "articlePath";
	private static final String LOCATION_LATITUDE = "latitude";
	private static final String LOCATION_LONGITUDE = "longitude";
	private static final String LOCATION_PIN = "pin";
	private static final String LOCATION_PINHD = "pinHD";
	private static final String LOCATION_TITLE = "title";
	private static final String LOCATION_DESCRIPTION = "description";
	private static final String LOCATION_POSITION = "position";
	
	// Image
	private static final String IMAGE_TABLE_NAME = "image";
	private static final String IMAGE_URL = "url";
	private static final String IMAGE_PATH = "path";
	
	// Hidden column
	private static final String COLUMN_HIDDEN_TABLE_NAME = "column_hidden";
	/**
	 * Holds the source id of the hidden column; a hidden column is identified by the pair (source
	 * id, column id).
	 */
	private static final String COLUMN_HIDDEN_COLUMNSOURCE = "columnSource";
	private static final String COLUMN_HIDDEN_COLUMNID = "columnId";
	
	// Saved Article
	private static final String ARTICLE_SAVED_TABLE_NAME = "article_saved";
	private static final String ARTICLE_SAVED_ARTICLEPATH = "articlePath";
	private static final String ARTICLE_SAVED_ARTICLEID = "articleId";
	private static final String ARTICLE_SAVED_TYPE = "type";
	/**
	 * Holds the picture id for type 2 saves and the media id for type 3 saves. It is not set for
	 * type 1 saves.
	 */
	private static final String ARTICLE_SAVED_PICTUREID = "pictureId";
	/**
	 * Gson JSON of the whole ArticleSummary taken at save time, so a saved article can be rebuilt
	 * after its live article rows are deleted.
	 */
	private static final String ARTICLE_SAVED_JSONTEXT = "jsontext";
	
	/**
	 * Only stores the context; no database work happens until open().
	 */
	public DatabaseAdapter(Context ctx)
	{
		mCtx = ctx;
	}
	
	/**
	 * Builds a new DatabaseUtil on each call and takes its writable database. An SQLException from
	 * the helper propagates to the caller.
	 */
	public void open() throws SQLException
	{
		dbUtil = new DatabaseUtil(mCtx);
		mDb = dbUtil.getWritableDatabase();
	}
	
	/**
	 * Closes through the helper made in open(). Calling it before open() throws a
	 * NullPointerException because dbUtil is still null.
	 */
	public void close()
	{
		dbUtil.close();
	}
	
	/**
	 * Replaces the app row: it deletes any row with the same id, then inserts. appId is a String
	 * but is stored as an integer id, so a non-numeric appId makes parseInt throw
	 * NumberFormatException before anything is deleted.
	 */
	public void insertApp(AppSummary app)
	{
		deleteApp(Integer.parseInt(app.appId));
		
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, Integer.parseInt(app.appId));
		cv.put(APP_NAME, app.name);
		cv.put(APP_BUNDLEID, app.bundleId);
		cv.put(APP_PLATFORM, app.platform);
		cv.put(APP_CDNPATH, app.cdnPath);
		cv.put(APP_APNSTOKENAPI, app.apnsTokenApi);
		cv.put(APP_TESTTOGGLES, app.testToggles);
		cv.put(APP_TESTDATES, app.testDates);
		cv.put(APP_UPDATETIME, app.updateTime);
		
		mDb.insert(APP_TABLE_NAME, null, cv);
	}
	
	/**
	 * Overwrites every column except the id of the row matching appId. If no such row exists,
	 * nothing is written, unlike insertApp.
	 */
	public void updateApp(AppSummary app)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(APP_NAME, app.name);
		cv.put(APP_BUNDLEID, app.bundleId);
		cv.put(APP_PLATFORM, app.platform);
		cv.put(APP_CDNPATH, app.cdnPath);
		cv.put(APP_APNSTOKENAPI, app.apnsTokenApi);
		cv.put(APP_TESTTOGGLES, app.testToggles);
		cv.put(APP_TESTDATES, app.testDates);
		cv.put(APP_UPDATETIME, app.updateTime);
		
		mDb.update(APP_TABLE_NAME, cv, TABLE_ID + "=?", new String[]{app.appId});
	}
	
	public boolean deleteApp(int id)
	{
		// True only when at least one row was removed.
		return mDb.delete(APP_TABLE_NAME, TABLE_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}
	
	/**
	 * Reads the row the cursor is currently on; the caller positions it. The id round-trips
	 * through int, so an appId of "007" stored by insertApp comes back as "7".
	 */
	public AppSummary fetchApp(Cursor c)
	{
		AppSummary app = new AppSummary();
		
		app.appId = Integer.valueOf(c.getInt(c.getColumnIndex(TABLE_ID))).toString();
		app.name = c.getString(c.getColumnIndex(APP_NAME));
		app.bundleId = c.getString(c.getColumnIndex(APP_BUNDLEID));
		app.platform = c.getInt(c.getColumnIndex(APP_PLATFORM));
		app.cdnPath = c.getString(c.getColumnIndex(APP_CDNPATH));
		app.apnsTokenApi = c.getString(c.getColumnIndex(APP_APNSTOKENAPI));
		app.testToggles = c.getInt(c.getColumnIndex(APP_TESTTOGGLES));
		app.testDates = c.getString(c.getColumnIndex(APP_TESTDATES));
		app.updateTime = c.getInt(c.getColumnIndex(APP_UPDATETIME));
		
		return app;
	}
	
	/**
	 * Replacing an existing source goes through deleteSource, which also removes that source's
	 * columns, their articles and article children, its breaking news and its regions.
	 * Re-inserting a source therefore drops all its column and article data. Only the regions
	 * carried in source.regions are written back.
	 */
	public void insertSource(SourceSummary source)
	{
		Cursor rc = mDb.rawQuery("SELECT * FROM " + SOURCE_TABLE_NAME + " WHERE " + TABLE_ID + "=?", new String[]{String.valueOf(source.sourceId)});
		// The existence check lets the cascading delete run only when a row with this source id is
		// already stored.
		if(rc.moveToNext())
		{
			deleteSource(source.sourceId);
		}
		rc.close();
		
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, source.sourceId);
		cv.put(SOURCE_NAME, source.name);
		cv.put(SOURCE_POSITION, source.position);
		cv.put(SOURCE_PATH, source.path);
		cv.put(SOURCE_EDITTIONS, source.editions);
		cv.put(SOURCE_SHAREAPI, source.shareApi);
		
		mDb.insert(SOURCE_TABLE_NAME, null, cv);
		
		// A null region list writes no regions, leaving the source with none after a replace.
		if(null != source.regions)
		{
			for(int i = 0; i < source.regions.size(); i++)
			{
				insertRegion(source.regions.get(i), source.sourceId);
			}
		}
	}
	
	/**
	 * Updates only the source row's own columns. Regions, breaking news and columns are not
	 * touched and nothing cascades, unlike insertSource.
	 */
	public void updateSource(SourceSummary source)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(SOURCE_NAME, source.name);
		cv.put(SOURCE_POSITION, source.position);
		cv.put(SOURCE_PATH, source.path);
		cv.put(SOURCE_EDITTIONS, source.editions);
		cv.put(SOURCE_SHAREAPI, source.shareApi);
		
		mDb.update(SOURCE_TABLE_NAME, cv, TABLE_ID + "=?", new String[]{String.valueOf(source.sourceId)});
	}
	
	/**
	 * Removes children before the source row: every column with this sourceId (each taking its
	 * articles with it), then breaking news, then regions. The result reflects only the source row
	 * delete, so it is false when the source row was already gone even if children were removed.
	 */
	public boolean deleteSource(int id)
	{
		Cursor rc = mDb.rawQuery("SELECT * FROM " + COLUMN_TABLE_NAME + " WHERE " + COLUMN_SOURCEID + "=?", new String[]{String.valueOf(id)});
		while(rc.moveToNext())
		{
			// fetchColumn builds the whole object, but only columnId is needed for deleteColumn.
			ColumnSummary column = fetchColumn(rc);
			
			deleteColumn(column.columnId);
		}
		rc.close();
		
		deleteBreakings(id);
		
		mDb.delete(REGION_TABLE_NAME, REGION_SOURCEID + "=?", new String[]{String.valueOf(id)});
		
		return mDb.delete(SOURCE_TABLE_NAME, TABLE_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}
	
	/**
	 * Reads the source from the cursor's current row, then runs a second query to gather its
	 * regions. The list is created on the first region row, so with no regions the field keeps
	 * whatever value SourceSummary gives it.
	 */
	public SourceSummary fetchSource(Cursor c)
	{
		SourceSummary source = new SourceSummary();
		
		source.sourceId = c.getInt(c.getColumnIndex(TABLE_ID));
		source.name = c.getString(c.getColumnIndex(SOURCE_NAME));
		source.position = c.getInt(c.getColumnIndex(SOURCE_POSITION));
		source.path = c.getString(c.getColumnIndex(SOURCE_PATH));
		source.editions = c.getInt(c.getColumnIndex(SOURCE_EDITTIONS));
		source.shareApi = c.getString(c.getColumnIndex(SOURCE_SHAREAPI));
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + REGION_TABLE_NAME + " WHERE " + REGION_SOURCEID + "=?", new String[]{String.valueOf(source.sourceId)});
		while(rc.moveToNext())
		{
			RegionSummary region = fetchRegion(rc);
			
			if(null == source.regions)
			{
				source.regions = new ArrayList<RegionSummary>();
			}
			
			source.regions.add(region);
		}
		rc.close();
		
		return source;
	}
	
	/**
	 * Replaces all breaking-news lines for the source: old rows are always deleted first, so
	 * passing null just clears them. Each string becomes one row.
	 */
	public void insertBreakings(ArrayList<String> newses, int sourceId)
	{
		deleteBreakings(sourceId);
		
		if(null != newses)
		{
			for(int i = 0; i < newses.size(); i++)
			{
				ContentValues cv = new ContentValues();
				
				cv.put(BREAKINGS_SOURCEID, sourceId);
				cv.put(BREAKINGS_NEWS, newses.get(i));
				
				mDb.insert(BREAKINGS_TABLE_NAME, null, cv);
			}
		}
	}
	
	public boolean deleteBreakings(int sourceId)
	{
		return mDb.delete(BREAKINGS_TABLE_NAME, BREAKINGS_SOURCEID + "=?", new String[]{String.valueOf(sourceId)}) > 0;
	}
	
	/**
	 * Returns an empty list, never null, when the source has no lines. No ORDER BY is given, so
	 * the order is whatever SQLite returns.
	 */
	public ArrayList<String> fetchBreakings(int sourceId)
	{
		ArrayList<String> breakings = new ArrayList<String>();
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + BREAKINGS_TABLE_NAME + " WHERE " + BREAKINGS_SOURCEID + "=?", new String[]{String.valueOf(sourceId)});
		while(rc.moveToNext())
		{
			breakings.add(rc.getString(rc.getColumnIndex(BREAKINGS_NEWS)));
		}
		rc.close();
		
		return breakings;
	}
	
	/**
	 * Makes no existence check. insertSource calls it after deleteSource has removed the source's
	 * old regions, when that source row already existed.
	 */
	public void insertRegion(RegionSummary region, int sourceId)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, region.regionId);
		cv.put(REGION_SOURCEID, sourceId);
		cv.put(REGION_NAME, region.name);
		cv.put(REGION_NAMEB, region.nameB);
		cv.put(REGION_POSITION, region.position);
		
		mDb.insert(REGION_TABLE_NAME, null, cv);
	}
	
	/**
	 * Deletes by region id alone, whichever source the region belongs to.
	 */
	public boolean deleteRegion(int id)
	{
		return mDb.delete(REGION_TABLE_NAME, TABLE_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}
	
	/**
	 * The sourceId column is not read back; callers already know the source from the query that
	 * produced the cursor.
	 */
	public RegionSummary fetchRegion(Cursor c)
	{
		RegionSummary region = new RegionSummary();
		
		region.regionId = c.getInt(c.getColumnIndex(TABLE_ID));
		region.name = c.getString(c.getColumnIndex(REGION_NAME));
		region.nameB = c.getString(c.getColumnIndex(REGION_NAMEB));
		region.position = c.getInt(c.getColumnIndex(REGION_POSITION));
		
		return region;
	}
	
	/**
	 * Replacing an existing column goes through deleteColumn, which first deletes every article
	 * whose columnId matches. Re-inserting a column therefore leaves it with no articles until
	 * insertColumnArticles runs again.
	 */
	public void insertColumn(int sourceId, ColumnSummary column)
	{
		Cursor rc = mDb.rawQuery("SELECT * FROM " + COLUMN_TABLE_NAME + " WHERE " + TABLE_ID + "=?", new String[]{String.valueOf(column.columnId)});
		if(rc.moveToNext())
		{
			deleteColumn(column.columnId);
		}
		rc.close();
		
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, column.columnId);
		// The source id comes from the parameter, not from the column object.
		cv.put(COLUMN_SOURCEID, sourceId);
		cv.put(COLUMN_TYPE, column.type);
		cv.put(COLUMN_TITLE, column.title);
		cv.put(COLUMN_DESCRIPTION, column.description);
		cv.put(COLUMN_TITLEB, column.titleB);
		cv.put(COLUMN_DESCRIPTIONB, column.descriptionB);
		cv.put(COLUMN_MAPENABLED, column.mapEnabled);
		cv.put(COLUMN_ARTICLECOUNT, column.articleCount);
		cv.put(COLUMN_REGIONS, column.regions);
		cv.put(COLUMN_ICONS, column.icons);
		cv.put(COLUMN_ICONUPDATETIME, column.iconUpdateTime);
		cv.put(COLUMN_ARTICLEUPDATETIME, column.articleUpdateTime);
		cv.put(COLUMN_POSITION, column.position);
		
		mDb.insert(COLUMN_TABLE_NAME, null, cv);
	}
	
	/**
	 * Articles of the column are deleted first, each with its pictures, media, locations and
	 * related links; then the column row. True only if the column row existed.
	 */
	public boolean deleteColumn(int id)
	{
		deleteColumnArticles(id);
		
		return mDb.delete(COLUMN_TABLE_NAME, TABLE_ID + "=?", new String[]{String.valueOf(id)}) > 0;
	}
	
	/**
	 * Reads the cursor's current row. The stored sourceId is not copied into the returned object.
	 */
	public ColumnSummary fetchColumn(Cursor c)
	{
		ColumnSummary column = new ColumnSummary();
		
		column.columnId = c.getInt(c.getColumnIndex(TABLE_ID));
		column.type = c.getInt(c.getColumnIndex(COLUMN_TYPE));
		column.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
		column.description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
		column.titleB = c.getString(c.getColumnIndex(COLUMN_TITLEB));
		column.descriptionB = c.getString(c.getColumnIndex(COLUMN_DESCRIPTIONB));
		column.mapEnabled = c.getInt(c.getColumnIndex(COLUMN_MAPENABLED));
		column.articleCount = c.getInt(c.getColumnIndex(COLUMN_ARTICLECOUNT));
		column.regions = c.getInt(c.getColumnIndex(COLUMN_REGIONS));
		column.icons = c.getInt(c.getColumnIndex(COLUMN_ICONS));
		column.iconUpdateTime = c.getInt(c.getColumnIndex(COLUMN_ICONUPDATETIME));
		column.articleUpdateTime = c.getInt(c.getColumnIndex(COLUMN_ARTICLEUPDATETIME));
		column.position = c.getInt(c.getColumnIndex(COLUMN_POSITION));
		
		return column;
	}
	
	/**
	 * An article is identified by (path, articleId), so the same id under two paths gives two
	 * distinct rows. An existing match is deleted with all its children before the new row and the
	 * children carried in the object are inserted. sequence is stored as given;
	 * insertColumnArticles numbers it.
	 */
	public void insertArticle(ArticleSummary article, int sequence)
	{
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_TABLE_NAME + " WHERE " + ARTICLE_PATH + "=? and " + TABLE_ID + "=?",
								new String[]{article.path, 
											 String.valueOf(article.articleId)});
		if(rc.moveToNext())
		{
			deleteArticle(article.path, article.articleId);
		}
		rc.close();
		
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, article.articleId);
		cv.put(ARTICLE_CONTENTMODE, article.contentMode);
		cv.put(ARTICLE_TITLE, article.title);
		cv.put(ARTICLE_DESCRIPTION, article.description);
		cv.put(ARTICLE_AUTHOR, article.author);
		cv.put(ARTICLE_SOURCE, article.source);
		cv.put(ARTICLE_KEYWORDS, article.keywords);
		cv.put(ARTICLE_CONTENT, article.content);
		cv.put(ARTICLE_TITLEB, article.titleB);
		cv.put(ARTICLE_DESCRIPTIONB, article.descriptionB);
		cv.put(ARTICLE_AUTHORB, article.authorB);
		cv.put(ARTICLE_SOURCEB, article.sourceB);
		cv.put(ARTICLE_KEYWORDSB, article.keywordsB);
		cv.put(ARTICLE_CONTENTB, article.contentB);
		cv.put(ARTICLE_ISAD, article.isAd);
		cv.put(ARTICLE_MAPENABLED, article.mapEnabled);
		cv.put(ARTICLE_REGIONS, article.regions);
		cv.put(ARTICLE_THUMBNAILS, article.thumbnails);
		cv.put(ARTICLE_SHAREURL, article.shareUrl);
		cv.put(ARTICLE_PATH, article.path);
		cv.put(ARTICLE_COLUMNID, article.columnId);
		// A null position is stored as the ARTICLE_POSITION_NULL sentinel; fetchArticle maps it
		// back to null.
		if(null == article.position)
		{
			cv.put(ARTICLE_POSITION, ARTICLE_POSITION_NULL);
		}
		else
		{
			cv.put(ARTICLE_POSITION, article.position.intValue());
		}
		cv.put(ARTICLE_SPECIALID, article.specialId);
		cv.put(ARTICLE_UPDATETIME, article.updateTime);
		cv.put(ARTICLE_PUBLISHTIME, article.publishTime);
		cv.put(ARTICLE_SEQUENCE, sequence);
		
		mDb.insert(ARTICLE_TABLE_NAME, null, cv);
		
		// Map keys are not used; each child is stored under its own id field together with this
		// article's path and id.
		if(null != article.pictures)
		{
			Set<Entry<Integer, PictureSummary>> entrySet = article.pictures.entrySet();
			Iterator<Entry<Integer, PictureSummary>> it = entrySet.iterator();
			while(it.hasNext())
			{
				Entry<Integer, PictureSummary> entry = it.next();
				PictureSummary picture = entry.getValue();
				
				insertPicture(picture, article.path, article.articleId);
			}
		}
		
		if(null != article.medias)
		{
			Set<Entry<Integer, MediaSummary>> entrySet = article.medias.entrySet();
			Iterator<Entry<Integer, MediaSummary>> it = entrySet.iterator();
			while(it.hasNext())
			{
				Entry<Integer, MediaSummary> entry = it.next();
				MediaSummary media = entry.getValue();
				
				insertMedia(media, article.path, article.articleId);
			}
		}
		
		if(null != article.locations)
		{
			Set<Entry<Integer, LocationSummary>> entrySet = article.locations.entrySet();
			Iterator<Entry<Integer, LocationSummary>> it = entrySet.iterator();
			while(it.hasNext())
			{
				Entry<Integer, LocationSummary> entry = it.next();
				LocationSummary location = entry.getValue();
				
				insertLocation(location, article.path, article.articleId);
			}
		}
		
		// Related articles go into a shared table, and each call also adds a link row from this
		// article to the related one.
		if(null != article.relatedArticles)
		{
			for(int i = 0; i < article.relatedArticles.size(); i++)
			{
				RelatedArticleSummary related = article.relatedArticles.get(i);
				insertRelatedArticle(related, article.path, article.articleId);
			}
		}
	}
	
	/**
	 * Deletes pictures, media and locations keyed by (path, id), then the article's related links,
	 * then the article row. The result is true only if the article row itself was removed.
	 */
	public boolean deleteArticle(String articlePath, int articleId)
	{
		mDb.delete(PICTURE_TABLE_NAME, PICTURE_ARTICLEPATH + "=? and " + PICTURE_ARTICLEID + "=?",
				new String[]{articlePath, 
				String.valueOf(articleId)});
		
		mDb.delete(MEDIA_TABLE_NAME, MEDIA_ARTICLEPATH + "=? and " + MEDIA_ARTICLEID + "=?",
				new String[]{articlePath, 
				String.valueOf(articleId)});
		
		mDb.delete(LOCATION_TABLE_NAME, LOCATION_ARTICLEPATH + "=? and " + LOCATION_ARTICLEID + "=?",
				new String[]{articlePath, 
				String.valueOf(articleId)});
		
		// Shared related-article rows still linked from other articles are kept; see
		// deleteRelatedArticles.
		deleteRelatedArticles(articlePath, articleId);
		
		return mDb.delete(ARTICLE_TABLE_NAME, ARTICLE_PATH + "=? and " + TABLE_ID + "=?",
						  new String[]{articlePath, 
							  		   String.valueOf(articleId)}) > 0;
	}
	
	/**
	 * Reads the article from the cursor's current row, then runs one query each for pictures,
	 * media and locations plus the related-article lookup. Each row read therefore costs several
	 * extra queries. Child maps are created only when a matching row exists.
	 */
	public ArticleSummary fetchArticle(Cursor c)
	{
		ArticleSummary article = new ArticleSummary();
		
		article.articleId = c.getInt(c.getColumnIndex(TABLE_ID));
		article.contentMode = c.getInt(c.getColumnIndex(ARTICLE_CONTENTMODE));
		article.title = c.getString(c.getColumnIndex(ARTICLE_TITLE));
		article.description = c.getString(c.getColumnIndex(ARTICLE_DESCRIPTION));
		article.author = c.getString(c.getColumnIndex(ARTICLE_AUTHOR));
		article.source = c.getString(c.getColumnIndex(ARTICLE_SOURCE));
		article.keywords = c.getString(c.getColumnIndex(ARTICLE_KEYWORDS));
		article.content = c.getString(c.getColumnIndex(ARTICLE_CONTENT));
		article.titleB = c.getString(c.getColumnIndex(ARTICLE_TITLEB));
		article.descriptionB = c.getString(c.getColumnIndex(ARTICLE_DESCRIPTIONB));
		article.authorB = c.getString(c.getColumnIndex(ARTICLE_AUTHORB));
		article.sourceB = c.getString(c.getColumnIndex(ARTICLE_SOURCEB));
		article.keywordsB = c.getString(c.getColumnIndex(ARTICLE_KEYWORDSB));
		article.contentB = c.getString(c.getColumnIndex(ARTICLE_CONTENTB));
		article.isAd = c.getInt(c.getColumnIndex(ARTICLE_ISAD));
		article.mapEnabled = c.getInt(c.getColumnIndex(ARTICLE_MAPENABLED));
		article.regions = c.getInt(c.getColumnIndex(ARTICLE_REGIONS));
		article.thumbnails = c.getInt(c.getColumnIndex(ARTICLE_THUMBNAILS));
		article.shareUrl = c.getString(c.getColumnIndex(ARTICLE_SHAREURL));
		article.path = c.getString(c.getColumnIndex(ARTICLE_PATH));
		article.columnId = c.getInt(c.getColumnIndex(ARTICLE_COLUMNID));
		int position = c.getInt(c.getColumnIndex(ARTICLE_POSITION));
		// Reverses the sentinel: a stored 100000 becomes null, while any other value, e.g. 3,
		// becomes Integer 3.
		if(position == ARTICLE_POSITION_NULL)
		{
			article.position = null;
		}
		else
		{
			article.position = new Integer(position);
		}
		article.specialId = c.getInt(c.getColumnIndex(ARTICLE_SPECIALID));
		article.updateTime = c.getInt(c.getColumnIndex(ARTICLE_UPDATETIME));
		article.publishTime = c.getInt(c.getColumnIndex(ARTICLE_PUBLISHTIME));
		article.sequence = c.getInt(c.getColumnIndex(ARTICLE_SEQUENCE));
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + PICTURE_TABLE_NAME + " WHERE " + PICTURE_ARTICLEPATH + "=? and " + PICTURE_ARTICLEID + "=?",
								 new String[]{article.path,
											  String.valueOf(article.articleId)});
		while(rc.moveToNext())
		{
			PictureSummary picture = fetchPicture(rc);
			
			if(null == article.pictures)
			{
				article.pictures = new HashMap<Integer, PictureSummary>();
			}
			
			// Keyed by picture id, so rows sharing an id leave only the last one read in the map.
			article.pictures.put(picture.pictureId, picture);
		}
		rc.close();
		
		rc = mDb.rawQuery("SELECT * FROM " + MEDIA_TABLE_NAME + " WHERE " + MEDIA_ARTICLEPATH + "=? and " + MEDIA_ARTICLEID + "=?",
						  new String[]{article.path,
									   String.valueOf(article.articleId)});
		while(rc.moveToNext())
		{
			MediaSummary media = fetchMedia(rc);
			
			if(null == article.medias)
			{
				article.medias = new HashMap<Integer, MediaSummary>();
			}
			
			article.medias.put(media.mediaId, media);
		}
		rc.close();
		
		rc = mDb.rawQuery("SELECT * FROM " + LOCATION_TABLE_NAME + " WHERE " + LOCATION_ARTICLEPATH + "=? and " + LOCATION_ARTICLEID + "=?",
				  new String[]{article.path,
							   String.valueOf(article.articleId)});
		while(rc.moveToNext())
		{
			LocationSummary location = fetchLocation(rc);
			
			if(null == article.locations)
			{
				article.locations = new HashMap<Integer, LocationSummary>();
			}
			
			article.locations.put(location.locationId, location);
		}
		rc.close();
		
		// This is null when the article has no related links, so relatedArticles is null rather
		// than an empty list in that case.
		ArrayList<RelatedArticleSummary> relates = fetchRelatedArticles(article.path, article.articleId);
		article.relatedArticles = relates;
		
		return article;
	}
	
	/**
	 * Makes no existence check. insertArticle reaches it after deleting the article's earlier
	 * children when the article row already existed.
	 */
	public void insertPicture(PictureSummary picture, String articlePath, int articleId)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, picture.pictureId);
		cv.put(PICTURE_ARTICLEPATH, articlePath);
		cv.put(PICTURE_ARTICLEID, articleId);
		cv.put(PICTURE_FILE, picture.file);
		cv.put(PICTURE_FILEHD, picture.fileHD);
		cv.put(PICTURE_DESCRIPTION, picture.description);
		cv.put(PICTURE_WIDTH, picture.width);
		cv.put(PICTURE_HEIGHT, picture.height);
		cv.put(PICTURE_RELATEDLOCATIONID, picture.relatedLocationId);
		
		mDb.insert(PICTURE_TABLE_NAME, null, cv);
	}
	
	/**
	 * Deletes only when path, article id and picture id all match; true if a row was removed.
	 */
	public boolean deletePicture(String articlePath, int articleId, int id)
	{
		return mDb.delete(PICTURE_TABLE_NAME, PICTURE_ARTICLEPATH + "=? and " +
										   	  PICTURE_ARTICLEID + "=? and " +
										   	  TABLE_ID + "=?",
						  new String[]{articlePath, 
									   String.valueOf(articleId), 
									   String.valueOf(id)}) > 0;
	}
	
	/**
	 * The owning article's path and id are not read back into the object.
	 */
	public PictureSummary fetchPicture(Cursor c)
	{
		PictureSummary picture = new PictureSummary();
		
		picture.pictureId = c.getInt(c.getColumnIndex(TABLE_ID));
		picture.file = c.getString(c.getColumnIndex(PICTURE_FILE));
		picture.fileHD = c.getString(c.getColumnIndex(PICTURE_FILEHD));
		picture.description = c.getString(c.getColumnIndex(PICTURE_DESCRIPTION));
		picture.width = c.getInt(c.getColumnIndex(PICTURE_WIDTH));
		picture.height = c.getInt(c.getColumnIndex(PICTURE_HEIGHT));
		picture.relatedLocationId = c.getInt(c.getColumnIndex(PICTURE_RELATEDLOCATIONID));
		
		return picture;
	}
	
	/**
	 * Same storage pattern as insertPicture: the media row carries the owning article's path and
	 * id.
	 */
	public void insertMedia(MediaSummary media, String articlePath, int articleId)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, media.mediaId);
		cv.put(MEDIA_ARTICLEPATH, articlePath);
		cv.put(MEDIA_ARTICLEID, articleId);
		cv.put(MEDIA_TYPE, media.type);
		cv.put(MEDIA_FILE, media.file);
		cv.put(MEDIA_FILEHD, media.fileHD);
		cv.put(MEDIA_DESCRIPTION, media.description);
		cv.put(MEDIA_TIME, media.time);
		cv.put(MEDIA_RELATEDPICTUREID, media.relatedPictureId);
		
		mDb.insert(MEDIA_TABLE_NAME, null, cv);
	}
	
	/**
	 * Requires all three keys to match, as in deletePicture.
	 */
	public boolean deleteMedia(String articlePath, int articleId, int id)
	{
		return mDb.delete(MEDIA_TABLE_NAME, MEDIA_ARTICLEPATH + "=? and " +
										    MEDIA_ARTICLEID + "=? and " +
										    TABLE_ID + "=?",
									      	new String[]{articlePath, 
														 String.valueOf(articleId), 
														 String.valueOf(id)}) > 0;
	}
	
	/**
	 * Reads the cursor's current row; the owning article keys are not read back.
	 */
	public MediaSummary fetchMedia(Cursor c)
	{
		MediaSummary media = new MediaSummary();
		
		media.mediaId = c.getInt(c.getColumnIndex(TABLE_ID));
		media.type = c.getInt(c.getColumnIndex(MEDIA_TYPE));
		media.file = c.getString(c.getColumnIndex(MEDIA_FILE));
		media.fileHD = c.getString(c.getColumnIndex(MEDIA_FILEHD));
		media.description = c.getString(c.getColumnIndex(MEDIA_DESCRIPTION));
		media.time = c.getInt(c.getColumnIndex(MEDIA_TIME));
		media.relatedPictureId = c.getInt(c.getColumnIndex(MEDIA_RELATEDPICTUREID));
		
		return media;
	}
	
	/**
	 * Stores the location under the owning article's path and id, with latitude and longitude as
	 * given.
	 */
	public void insertLocation(LocationSummary location, String articlePath, int articleId)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_ID, location.locationId);
		cv.put(LOCATION_ARTICLEPATH, articlePath);
		cv.put(LOCATION_ARTICLEID, articleId);
		cv.put(LOCATION_LATITUDE, location.latitude);
		cv.put(LOCATION_LONGITUDE, location.longitude);
		cv.put(LOCATION_PIN, location.pin);
		cv.put(LOCATION_PINHD, location.pinHD);
		cv.put(LOCATION_TITLE, location.title);
		cv.put(LOCATION_DESCRIPTION, location.description);
		cv.put(LOCATION_POSITION, location.position);
		
		mDb.insert(LOCATION_TABLE_NAME, null, cv);
	}
	
	/**
	 * Requires path, article id and location id all to match.
	 */
	public boolean deleteLocation(String articlePath, int articleId, int id)
	{
		return mDb.delete(LOCATION_TABLE_NAME, LOCATION_ARTICLEPATH + "=? and " +
										       LOCATION_ARTICLEID + "=? and " +
										       TABLE_ID + "=?",
									  		   new String[]{articlePath, 
															String.valueOf(articleId),
															String.valueOf(id)}) > 0;
	}
	
	/**
	 * Latitude and longitude are read with getFloat.
	 */
	public LocationSummary fetchLocation(Cursor c)
	{
		LocationSummary location = new LocationSummary();
		
		location.locationId = c.getInt(c.getColumnIndex(TABLE_ID));
		location.latitude = c.getFloat(c.getColumnIndex(LOCATION_LATITUDE));
		location.longitude = c.getFloat(c.getColumnIndex(LOCATION_LONGITUDE));
		location.pin = c.getString(c.getColumnIndex(LOCATION_PIN));
		location.pinHD = c.getString(c.getColumnIndex(LOCATION_PINHD));
		location.title = c.getString(c.getColumnIndex(LOCATION_TITLE));
		location.description = c.getString(c.getColumnIndex(LOCATION_DESCRIPTION));
		location.position = c.getInt(c.getColumnIndex(LOCATION_POSITION));
		
		return location;
	}
	
	/**
	 * The shared related-article row, keyed by (path, relatedArticleId), is inserted only if no
	 * such row exists. A row already present keeps its earlier title, description and thumbnails.
	 * A link row from (articlePath, articleId) to the related article is added on every call.
	 */
	public void insertRelatedArticle(RelatedArticleSummary related, String articlePath, int articleId)
	{
		Cursor rc = mDb.rawQuery("SELECT * FROM " + RELATED_ARTICLE_TABLE_NAME + " WHERE " + RELATED_ARTICLE_PATH + "=? and " + TABLE_ID + "=?",
								 new String[]{related.path,
											  String.valueOf(related.relatedArticleId)});
		if(!rc.moveToNext())
		{
			ContentValues cv = new ContentValues();
			
			cv.put(TABLE_ID, related.relatedArticleId);
			cv.put(RELATED_ARTICLE_TITLE, related.title);
			cv.put(RELATED_ARTICLE_DESCRIPTION, related.description);
			cv.put(RELATED_ARTICLE_TITLEB, related.titleB);
			cv.put(RELATED_ARTICLE_DESCRIPTIONB, related.descriptionB);
			cv.put(RELATED_ARTICLE_THUMBNAILS, related.thumbnails);
			cv.put(RELATED_ARTICLE_PATH, related.path);
			
			mDb.insert(RELATED_ARTICLE_TABLE_NAME, null, cv);
		}
		rc.close();
		
		ContentValues cvr = new ContentValues();
		
		cvr.put(RELATED_RELATION_RELATEDPATH, related.path);
		cvr.put(RELATED_RELATION_RELATEDID, related.relatedArticleId);
		cvr.put(RELATED_RELATION_ARTICLEPATH, articlePath);
		cvr.put(RELATED_RELATION_ARTICLEID, articleId);
		
		mDb.insert(RELATED_RELATION_TABLE_NAME, null, cvr);
	}
	
	/**
	 * For each link from this article, it deletes that link, then checks whether any link to the
	 * same related article remains; if none does, the shared row is deleted too. Example: links
	 * A→R and B→R exist; deleting A's links removes A→R, finds B→R, and keeps R. The return value
	 * is always true.
	 */
	public boolean deleteRelatedArticles(String articlePath, int articleId)
	{
		Cursor rc = mDb.rawQuery("SELECT * FROM " + RELATED_RELATION_TABLE_NAME + " WHERE " + RELATED_RELATION_ARTICLEPATH + "=? and " + RELATED_RELATION_ARTICLEID + "=?",
				 								 new String[]{articlePath,
										  							  String.valueOf(articleId)});
		while(rc.moveToNext())
		{
			int relatedId = rc.getInt(rc.getColumnIndex(RELATED_RELATION_RELATEDID));
			String relatedPath = rc.getString(rc.getColumnIndex(RELATED_RELATION_RELATEDPATH));
			
			mDb.delete(RELATED_RELATION_TABLE_NAME, RELATED_RELATION_ARTICLEPATH + "=? and " + RELATED_RELATION_ARTICLEID + "=? and " + 
													RELATED_RELATION_RELATEDPATH + "=? and " + RELATED_RELATION_RELATEDID + "=?",
					  new String[]{articlePath,
								   String.valueOf(articleId),
								   relatedPath,
								   String.valueOf(relatedId)});
			
			// This query runs after this article's own link is gone, so the link just removed
			// never counts as a remaining reference.
			Cursor otherRelations = mDb.rawQuery("SELECT * FROM " + RELATED_RELATION_TABLE_NAME + " WHERE " + RELATED_RELATION_RELATEDPATH + "=? and " + RELATED_RELATION_RELATEDID + "=?",
					 new String[]{relatedPath,
								  String.valueOf(relatedId)});
			if(!otherRelations.moveToNext())
			{
				mDb.delete(RELATED_ARTICLE_TABLE_NAME, RELATED_ARTICLE_PATH + "=? and " + TABLE_ID + "=?",
						   new String[]{relatedPath,
						   				String.valueOf(relatedId)});
			}
			otherRelations.close();
		}
		rc.close();
		
		return true;
	}
	
	/**
	 * Follows each link row to the shared related-article row. Returns null when the article has
	 * no links. It returns an empty list when links exist but none of their target rows is found.
	 * No ORDER BY is used.
	 */
	public ArrayList<RelatedArticleSummary> fetchRelatedArticles(String articlePath, int articleId)
	{
		ArrayList<RelatedArticleSummary> relates = null;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + RELATED_RELATION_TABLE_NAME + " WHERE " + RELATED_RELATION_ARTICLEPATH + "=? and " + RELATED_RELATION_ARTICLEID + "=?",
				 								 new String[]{articlePath,
										  							  String.valueOf(articleId)});
		while(rc.moveToNext())
		{
			if(null == relates)
			{
				relates = new ArrayList<RelatedArticleSummary>();
			}
			
			int relatedId = rc.getInt(rc.getColumnIndex(RELATED_RELATION_RELATEDID));
			String relatedPath = rc.getString(rc.getColumnIndex(RELATED_RELATION_RELATEDPATH));
			
			Cursor relatedCursor = mDb.rawQuery("SELECT * FROM " + RELATED_ARTICLE_TABLE_NAME + " WHERE " + RELATED_ARTICLE_PATH + "=? and " + TABLE_ID + "=?",
					 new String[]{relatedPath,
								  String.valueOf(relatedId)});
			if(relatedCursor.moveToNext())
			{
				RelatedArticleSummary related = new RelatedArticleSummary();
				
				related.relatedArticleId = relatedCursor.getInt(relatedCursor.getColumnIndex(TABLE_ID));
				related.title = relatedCursor.getString(relatedCursor.getColumnIndex(RELATED_ARTICLE_TITLE));
				related.description = relatedCursor.getString(relatedCursor.getColumnIndex(RELATED_ARTICLE_DESCRIPTION));
				related.titleB = relatedCursor.getString(relatedCursor.getColumnIndex(RELATED_ARTICLE_TITLEB));
				related.descriptionB = relatedCursor.getString(relatedCursor.getColumnIndex(RELATED_ARTICLE_DESCRIPTIONB));
				related.thumbnails = relatedCursor.getInt(relatedCursor.getColumnIndex(RELATED_ARTICLE_THUMBNAILS));
				related.path = relatedCursor.getString(relatedCursor.getColumnIndex(RELATED_ARTICLE_PATH));
				
				relates.add(related);
			}
			relatedCursor.close();
		}
		rc.close();
		
		return relates;
	}
	
	public boolean deleteAllApps()
	{
		// Clears the app table; true if any row was removed.
		return mDb.delete(APP_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Returns the first app row, or a new empty AppSummary when the table is empty, never null.
	 * fetchOnlySource returns null in the same situation.
	 */
	public AppSummary fetchOnlyApp()
	{
		AppSummary app = null;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + APP_TABLE_NAME, null);
		if(rc.moveToNext())
		{
			app = fetchApp(rc);
		}
		else
		{
			app = new AppSummary();
		}
		rc.close();
		
		return app;
	}
	
	/**
	 * Clears breaking news, regions and sources only. Column, article and article-child rows are
	 * left as they are, unlike deleteSource. The result reflects only the source table.
	 */
	public boolean deleteAllSources()
	{
		mDb.delete(BREAKINGS_TABLE_NAME, null, null);
		mDb.delete(REGION_TABLE_NAME, null, null);
		return mDb.delete(SOURCE_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Returns the first source row with its regions, or null when the table is empty.
	 */
	public SourceSummary fetchOnlySource()
	{
		SourceSummary source = null;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + SOURCE_TABLE_NAME, null);
		if(rc.moveToNext())
		{
			source = fetchSource(rc);
		}
		rc.close();
		
		return source;
	}
	
	/**
	 * Map keys are ignored; each value goes through insertColumn. Any column that already existed
	 * loses its articles.
	 */
	public void insertAllColumns(int sourceId, HashMap<Integer, ColumnSummary> columns)
	{
		Set<Entry<Integer, ColumnSummary>> entrySet = columns.entrySet();
		Iterator<Entry<Integer, ColumnSummary>> it = entrySet.iterator();
		while(it.hasNext())
		{
			Entry<Integer, ColumnSummary> entry = it.next();
			ColumnSummary column = entry.getValue();
			
			insertColumn(sourceId, column);
		}
	}
	
	/**
	 * A negative sourceId clears the whole column table; otherwise only that source's columns are
	 * deleted. Example: -1 deletes every column row. Only column rows go; articles are not
	 * cascaded as they are in deleteColumn. Returns false when nothing was deleted.
	 */
	public boolean deleteAllColumns(int sourceId)
	{
		boolean result = true;
		
		if(sourceId < 0)
		{
			if(mDb.delete(COLUMN_TABLE_NAME, null, null) <= 0)
			{
				result = false;
			}
		}
		else
		{
			if(mDb.delete(COLUMN_TABLE_NAME, COLUMN_SOURCEID + "=?", new String[]{String.valueOf(sourceId)}) <= 0)
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Keyed by columnId. Returns an empty map when the source has no columns.
	 */
	public HashMap<Integer, ColumnSummary> fetchAllColumns(int sourceId)
	{
		HashMap<Integer, ColumnSummary> columns = new HashMap<Integer, ColumnSummary>();
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + COLUMN_TABLE_NAME + " WHERE " + COLUMN_SOURCEID + "=?", 
								 new String[]{String.valueOf(sourceId)});
		while(rc.moveToNext())
		{
			ColumnSummary column = fetchColumn(rc);
			
			columns.put(column.columnId, column);
		}
		rc.close();
		
		return columns;
	}
	
	/**
	 * Clears all article child tables, including related links and shared related rows, then the
	 * article table. Columns, sources and images stay. True only if article rows were removed.
	 */
	public boolean deleteAllArticles()
	{
		mDb.delete(PICTURE_TABLE_NAME, null, null);
		mDb.delete(MEDIA_TABLE_NAME, null, null);
		mDb.delete(LOCATION_TABLE_NAME, null, null);
		mDb.delete(RELATED_RELATION_TABLE_NAME, null, null);
		mDb.delete(RELATED_ARTICLE_TABLE_NAME, null, null);
		
		return mDb.delete(ARTICLE_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Keyed by path, "_" and article id; e.g. path "news" with id 42 gives "news_42". Articles
	 * from different paths do not collide this way. Each row triggers fetchArticle's extra child
	 * queries.
	 */
	public HashMap<String, ArticleSummary> fetchAllArticles()
	{
		HashMap<String, ArticleSummary> articles = new HashMap<String, ArticleSummary>();
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_TABLE_NAME,
								 null);
		while(rc.moveToNext())
		{
			ArticleSummary article = fetchArticle(rc);
			
			articles.put(article.path + "_" + article.articleId, article);
		}
		rc.close();
		
		return articles;
	}
	
	/**
	 * Deletes the column's current articles, then inserts each map value with sequence 0, 1, 2… in
	 * the map's iteration order, which HashMap does not tie to insertion order. Each article is
	 * stored under its own columnId field. The columnId parameter only selects which articles are
	 * deleted first.
	 */
	public void insertColumnArticles(int columnId, HashMap<Integer, ArticleSummary> articles)
	{
		deleteColumnArticles(columnId);
		
		int sequence = 0;
		Set<Entry<Integer, ArticleSummary>> entrySet = articles.entrySet();
		Iterator<Entry<Integer, ArticleSummary>> it = entrySet.iterator();
		while(it.hasNext())
		{
			Entry<Integer, ArticleSummary> entry = it.next();
			ArticleSummary article = entry.getValue();
			
			insertArticle(article, sequence++);
		}
	}
	
	/**
	 * Selects only path and id for the column's articles and deletes each one with its children
	 * through deleteArticle. The return value is always true.
	 */
	public boolean deleteColumnArticles(int columnId)
	{
		Cursor rc = mDb.rawQuery("SELECT " + ARTICLE_PATH + "," + TABLE_ID + " FROM " + ARTICLE_TABLE_NAME + " WHERE " + ARTICLE_COLUMNID + "=?", 
								 new String[]{String.valueOf(columnId)});
		while(rc.moveToNext())
		{
			int id = rc.getInt(rc.getColumnIndex(TABLE_ID));
			String path = rc.getString(rc.getColumnIndex(ARTICLE_PATH));
			
			deleteArticle(path, id);
		}
		rc.close();
		
		return true;
	}
	
	/**
	 * Keyed by articleId alone. Two articles of the column with the same id under different paths
	 * collide, and the later row read wins.
	 */
	public HashMap<Integer, ArticleSummary> fetchColumnArticles(int columnId)
	{
		HashMap<Integer, ArticleSummary> articles = new HashMap<Integer, ArticleSummary>();
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_TABLE_NAME + " WHERE " + ARTICLE_COLUMNID + "=?",
								 new String[]{String.valueOf(columnId)});
		while(rc.moveToNext())
		{
			ArticleSummary article = fetchArticle(rc);
			
			articles.put(article.articleId, article);
		}
		rc.close();
		
		return articles;
	}
	
	/**
	 * A null url or path is ignored. Otherwise any earlier mapping for the url is removed through
	 * deleteImage, which also deletes the previously recorded file, before the new mapping is
	 * stored.
	 */
	public void insertImage(String url, String path)
	{
		if(null == url || null == path)
		{
			return;
		}
		
		deleteImage(url);
		
		ContentValues cv = new ContentValues();
		
		cv.put(IMAGE_URL, url);
		cv.put(IMAGE_PATH, path);
		
		mDb.insert(IMAGE_TABLE_NAME, null, cv);
	}
	
	/**
	 * Looks up the stored path first. With no mapping, it returns false and touches no file.
	 * Otherwise it passes the files-directory path to FileUtil.deleteFile before deleting the row,
	 * and returns whether the row was removed.
	 */
	public boolean deleteImage(String url)
	{
		boolean result = false;
		
		String path = fetchImage(url);
		if(null != path)
		{
			FileUtil.deleteFile(mCtx.getFilesDir() + "/" + path);
			
			result = mDb.delete(IMAGE_TABLE_NAME, IMAGE_URL + "=?", new String[]{url}) > 0;
		}
		
		return result;
	}
	
	/**
	 * Returns the relative path recorded for the url, or null when the url is unknown.
	 */
	public String fetchImage(String url)
	{
		String path = null;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + IMAGE_TABLE_NAME + " WHERE " + IMAGE_URL + "=?", 
								 new String[]{url});
		if(rc.moveToNext())
		{
			path = rc.getString(rc.getColumnIndex(IMAGE_PATH));
		}
		rc.close();
		
		return path;
	}
	
	/**
	 * Each entry goes through insertImage, so entries with a null key or value are skipped
	 * silently and existing urls are replaced.
	 */
	public void insertAllImages(HashMap<String, String> images)
	{
		Set<Entry<String, String>> entrySet = images.entrySet();
		Iterator<Entry<String, String>> it = entrySet.iterator();
		while(it.hasNext())
		{
			Entry<String, String> entry = it.next();
			String url = entry.getKey();
			String path = entry.getValue();
			
			insertImage(url, path);
		}
	}
	
	/**
	 * Deletes every recorded file under the files directory first, then clears the table. True if
	 * any mapping row was removed.
	 */
	public boolean deleteAllImages()
	{
		HashMap<String, String> images = fetchAllImages();
		Set<Entry<String, String>> entrySet = images.entrySet();
		Iterator<Entry<String, String>> it = entrySet.iterator();
		while(it.hasNext())
		{
			Entry<String, String> entry = it.next();
			FileUtil.deleteFile(mCtx.getFilesDir() + "/" + entry.getValue());
		}
		
		return mDb.delete(IMAGE_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Maps each stored url to its relative path; empty when the table is empty.
	 */
	public HashMap<String, String> fetchAllImages()
	{
		HashMap<String, String> images = new HashMap<String, String>();
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + IMAGE_TABLE_NAME, 
								 null);
		while(rc.moveToNext())
		{
			String url = rc.getString(rc.getColumnIndex(IMAGE_URL));
			String path = rc.getString(rc.getColumnIndex(IMAGE_PATH));
			
			images.put(url, path);
		}
		rc.close();
		
		return images;
	}
	
	/**
	 * Clears images and all article data. App, sources, columns, hidden-column flags and
	 * saved-article snapshots are kept; the snapshots stay readable because they hold their own
	 * JSON.
	 */
	public void deleteAllNewsData()
	{
		deleteAllImages();
		deleteAllArticles();
	}
	
	/**
	 * Hidden state is a flag meaning "a row exists". The delete first keeps at most one row per
	 * (source id, column id) pair.
	 */
	public void insertColumnHidden(int sourceId, int columnId)
	{
		deleteColumnHidden(sourceId, columnId);
		
		ContentValues cv = new ContentValues();
		
		cv.put(COLUMN_HIDDEN_COLUMNSOURCE, sourceId);
		cv.put(COLUMN_HIDDEN_COLUMNID, columnId);
		
		mDb.insert(COLUMN_HIDDEN_TABLE_NAME, null, cv);
	}
	
	public boolean deleteColumnHidden(int sourceId, int columnId)
	{
		return mDb.delete(COLUMN_HIDDEN_TABLE_NAME, COLUMN_HIDDEN_COLUMNSOURCE + "=? and " + COLUMN_HIDDEN_COLUMNID + "=?",
						  new String[]{String.valueOf(sourceId), String.valueOf(columnId)}) > 0;
	}
	
	/**
	 * True when a hidden-column row exists for the pair.
	 */
	public boolean fetchColumnHidden(int sourceId, int columnId)
	{
		boolean result = false;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + COLUMN_HIDDEN_TABLE_NAME + " WHERE " + COLUMN_HIDDEN_COLUMNSOURCE + "=? and " + COLUMN_HIDDEN_COLUMNID + "=?", 
				 				 new String[]{String.valueOf(sourceId), String.valueOf(columnId)});
		if(rc.moveToNext())
		{
			result = true;
		}
		rc.close();
		
		return result;
	}
	
	public boolean deleteAllColumnHiddens()
	{
		return mDb.delete(COLUMN_HIDDEN_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Stores a Gson snapshot of the whole article under (path, id, type), and for types 2 and 3
	 * also the picture or media id. An existing save with the same key is removed first through
	 * deleteArticleSave.
	 */
	public void insertArticleSave(ArticleSummary article, int pictureId, int type)
	{
		deleteArticleSave(article, pictureId, type);
		
		ContentValues cv = new ContentValues();
		
		cv.put(ARTICLE_SAVED_ARTICLEPATH, article.path);
		cv.put(ARTICLE_SAVED_ARTICLEID, article.articleId);
		cv.put(ARTICLE_SAVED_TYPE, type);
		
		Gson gson = new Gson();
		String jsontext = gson.toJson(article);
		cv.put(ARTICLE_SAVED_JSONTEXT, jsontext);
		
		// type 1: whole article, 2: picture, 3: media
		switch(type)
		{
		// Types 2 and 3 both use the pictureId column: for type 3 the argument is a media id.
		case 2:
		case 3:
			cv.put(ARTICLE_SAVED_PICTUREID, pictureId);
			break;
		default:
			break;
		}
		
		mDb.insert(ARTICLE_SAVED_TABLE_NAME, null, cv);
	}
	
	/**
	 * Type 1 matches on (path, id, type). Types 2 and 3 also match the picture or media id. Any
	 * other type deletes nothing and returns false.
	 */
	public boolean deleteArticleSave(ArticleSummary article, int pictureId, int type)
	{
		boolean result = false;
		
		switch(type)
		{
		case 1:
			if(mDb.delete(ARTICLE_SAVED_TABLE_NAME, ARTICLE_SAVED_ARTICLEPATH + "=? and " + 
					 							    ARTICLE_SAVED_ARTICLEID + "=? and " +
					 							    ARTICLE_SAVED_TYPE + "=?",
					 							    new String[]{article.path, 
									 						 	 String.valueOf(article.articleId),
									 						     String.valueOf(type)}) > 0)
			{
				result = true;
			}
			break;
		case 2:
		case 3:
			if(mDb.delete(ARTICLE_SAVED_TABLE_NAME, ARTICLE_SAVED_ARTICLEPATH + "=? and " + 
					 							    ARTICLE_SAVED_ARTICLEID + "=? and " +
					 							    ARTICLE_SAVED_TYPE + "=? and " +
					 							    ARTICLE_SAVED_PICTUREID + "=?",
					 							    new String[]{article.path, 
									 						 	 String.valueOf(article.articleId),
									 						     String.valueOf(type),
									 						     String.valueOf(pictureId)}) > 0)
			{
				result = true;
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * Removes every type 2 save of the article, whatever its picture id. Type 1 and type 3 saves
	 * stay.
	 */
	public boolean deleteArticlePicturesSave(ArticleSummary article)
	{
		return mDb.delete(ARTICLE_SAVED_TABLE_NAME, ARTICLE_SAVED_ARTICLEPATH + "=? and " + 
								  				    ARTICLE_SAVED_ARTICLEID + "=? and " +
								  				    ARTICLE_SAVED_TYPE + "=?",
								  				    new String[] {article.path, 
									  		   					  String.valueOf(article.articleId),
									  		   					  String.valueOf(2)}) > 0;
	}
	
	/**
	 * True when a type 1 save exists for the article's (path, id).
	 */
	public boolean fetchArticleSaved(ArticleSummary article)
	{
		boolean result = false;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_SAVED_TABLE_NAME + " WHERE " + ARTICLE_SAVED_ARTICLEPATH + "=? and " +
																					  ARTICLE_SAVED_ARTICLEID + "=? and " + 
																					  ARTICLE_SAVED_TYPE + "=?",
								 new String[]{article.path, 
										 	  String.valueOf(article.articleId),
										 	  String.valueOf(1)});
		if(rc.moveToNext())
		{
			result = true;
		}
		rc.close();
		
		return result;
	}
	
	/**
	 * True when a type 2 save exists for this article and picture id.
	 */
	public boolean fetchArticlePictureSaved(ArticleSummary article, int pictureId)
	{
		boolean result = false;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_SAVED_TABLE_NAME + " WHERE " + ARTICLE_SAVED_ARTICLEPATH + "=? and " +
																					  ARTICLE_SAVED_ARTICLEID + "=? and " + 
																					  ARTICLE_SAVED_TYPE + "=? and " + 
																					  ARTICLE_SAVED_PICTUREID + "=?",
						 		 new String[]{article.path, 
								 	   		  String.valueOf(article.articleId),
								 	   		  String.valueOf(2),
								 	   		  String.valueOf(pictureId)});
		if(rc.moveToNext())
		{
			result = true;
		}
		rc.close();
		
		return result;
	}
	
	/**
	 * Checks type 3 saves; the media id is compared against the pictureId column where
	 * insertArticleSave stored it.
	 */
	public boolean fetchArticleVideoSaved(ArticleSummary article, int mediaId)
	{
		boolean result = false;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_SAVED_TABLE_NAME + " WHERE " + ARTICLE_SAVED_ARTICLEPATH + "=? and " +
																					  ARTICLE_SAVED_ARTICLEID + "=? and " + 
																					  ARTICLE_SAVED_TYPE + "=? and " + 
																					  ARTICLE_SAVED_PICTUREID + "=?",
						 		 new String[]{article.path, 
								 	   		  String.valueOf(article.articleId),
								 	   		  String.valueOf(3),
								 	   		  String.valueOf(mediaId)});
		if(rc.moveToNext())
		{
			result = true;
		}
		rc.close();
		
		return result;
	}
	
	/**
	 * Linear search by path and id; null when the list is null or has no match.
	 */
	private ArticleSummary getSavedArticle(ArrayList<ArticleSummary> articles, String path, int id)
	{
		ArticleSummary result = null;
		
		if(null != articles)
		{
			for(int i = 0; i < articles.size(); i++)
			{
				ArticleSummary article = articles.get(i);
				
				if(article.path.equals(path) && article.articleId == id)
				{
					result = article;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Marks the first picture in the snapshot whose pictureId field matches, ignoring map keys.
	 * With no match or no pictures, nothing changes.
	 */
	private void saveArticlePicture(ArticleSummary article, int pictureId)
	{
		if(null != article && null != article.pictures)
		{
			Set<Entry<Integer, PictureSummary>> entrySet = article.pictures.entrySet();
			Iterator<Entry<Integer, PictureSummary>> it = entrySet.iterator();
			while(it.hasNext())
			{
				Entry<Integer, PictureSummary> entry = it.next();
				if(entry.getValue().pictureId == pictureId)
				{
					entry.getValue().saved = true;
					
					break;
				}
			}
		}
	}
	
	/**
	 * Same as saveArticlePicture, but for media matched by mediaId.
	 */
	private void saveArticleMedia(ArticleSummary article, int mediaId)
	{
		if(null != article && null != article.medias)
		{
			Set<Entry<Integer, MediaSummary>> entrySet = article.medias.entrySet();
			Iterator<Entry<Integer, MediaSummary>> it = entrySet.iterator();
			while(it.hasNext())
			{
				Entry<Integer, MediaSummary> entry = it.next();
				if(entry.getValue().mediaId == mediaId)
				{
					entry.getValue().saved = true;
					
					break;
				}
			}
		}
	}
	
	/**
	 * Groups the save rows of one type into one ArticleSummary per (path, id). The first row's
	 * JSON builds the article, and each row then marks its picture or media as saved. Example:
	 * type 2 rows (p, 5, 10) and (p, 5, 11) give one article with pictures 10 and 11 flagged, if
	 * the snapshot contains them. Returns null when no row matches the type.
	 */
	public ArrayList<ArticleSummary> fetchTypeArticleSaves(int type)
	{
		ArrayList<ArticleSummary> saves = null;
		
		Cursor rc = mDb.rawQuery("SELECT * FROM " + ARTICLE_SAVED_TABLE_NAME + " WHERE " + ARTICLE_SAVED_TYPE + "=?",
						 		 new String[]{String.valueOf(type)});
		Gson gson = new Gson();
		while(rc.moveToNext())
		{
			String articlePath = rc.getString(rc.getColumnIndex(ARTICLE_SAVED_ARTICLEPATH));
			int articleId = rc.getInt(rc.getColumnIndex(ARTICLE_SAVED_ARTICLEID));
			
			// Linear lookup in the list built so far, so later rows for an already parsed article
			// reuse that object.
			ArticleSummary article = getSavedArticle(saves, articlePath, articleId);
			if(null == article)
			{
				if(null == saves)
				{
					saves = new ArrayList<ArticleSummary>();
				}
				
				// Only the first row for an article is parsed; the JSON in later rows for the same
				// article is not read.
				String jsontext = rc.getString(rc.getColumnIndex(ARTICLE_SAVED_JSONTEXT));
				article = gson.fromJson(jsontext, ArticleSummary.class);
				
				saves.add(article);
			}
			
			switch(type)
			{
			case 2:
				// For type 3 the same column carries the media id.
				int pictureId = rc.getInt(rc.getColumnIndex(ARTICLE_SAVED_PICTUREID));
				saveArticlePicture(article, pictureId);
				break;
			case 3:
				int mediaId = rc.getInt(rc.getColumnIndex(ARTICLE_SAVED_PICTUREID));
				saveArticleMedia(article, mediaId);
				break;
			default:
				break;
			}
		}
		rc.close();
		
		return saves;
	}
	
	public boolean deleteAllArticleSaves()
	{
		// Clears every saved-article row of all types; true if any was removed.
		return mDb.delete(ARTICLE_SAVED_TABLE_NAME, null, null) > 0;
	}
}
