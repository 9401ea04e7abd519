/*
 * Caches news data and keeps it in step with a remote server: an app record, a single news source,
 * its columns and specials, and the article summaries of each column. On start, the data is loaded
 * from a local database. Public methods queue request messages (app, source, column, article) to
 * one background handler thread. That thread builds a URL, fetches JSON over HTTP, parses it with
 * Gson, updates the in-memory maps and the database, and posts NOTIFY_* messages to the UI
 * handler. An app response queues a source request. A source response reconciles the column lists
 * and queues column requests, whose responses refill each column's ordered list of article keys.
 * start() must run before most getters, because the caches are only filled on the handler thread.
 */
package com.prilerex.chinadaily.server;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.NetworkUtil;
import com.prilerex.chinadaily.util.SettingsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State is written mainly on the handler thread and read from callers' threads; some methods that
 * touch the per-column key lists are synchronized on the engine.
 */
public class ServerEngine
{
    /**
     * Bound to the HandlerThread started in initEngine, so start, stop and every network request
     * run one at a time in the order they were queued.
     */
    private Handler                   mHandler;
    /**
     * Supplied by the constructor's caller; it receives every NOTIFY_* message posted by this
     * engine and is also handed to the ImageEngine.
     */
    private Handler                   mUIHandler;

    private ImageEngine               imageEngine;

    private DatabaseAdapter           mDbAdapter;
    private Context                   mContext;

    /**
     * Sampled in the constructor and refreshed on NOTIFY_CONNECTION_CHANGED; only the engine start
     * step reads it, to decide whether to request app data or report from cached data.
     */
    private boolean                   mIsNetworkAvailable;

    /**
     * Base of every request URL and image URL built below; it is read from a system property with
     * a default, and relative paths are appended directly after it.
     */
    public final static String        GET_URL                  = System.getProperty("newsdata.url", "http://news.example/newsdata/");
    /**
     * These three values are sent unchanged as the bundleId, target and code query parameters of
     * the app request.
     */
    private final static String       BUNDLE_ID                = "YOUR_BUNDLE_ID";
    private final static String       TARGET_ID                = "4.0";
    private final static String       VERSION_ID               = "3.0.0";

    /**
     * Kept in sourceStatus and columnStatuses: UPDATING blocks a second request of the same kind
     * from being queued, and the handler sets UPDATED after a response, an error or an empty body,
     * which lets the next request through.
     */
    public final static int           STATUS_IDLE              = 0;
    public final static int           STATUS_UPDATING          = 1;
    public final static int           STATUS_UPDATED           = 2;

    // message for the message handler of server engine
    private final static int          MESSAGE_ENGINE_START     = 500;
    /**
     * Lifecycle messages; neither sends an HTTP request, because their cases return before the
     * fetch code.
     */
    private final static int          MESSAGE_ENGINE_STOP      = 501;

    /**
     * Request kinds that share the handler's fetch path; a column request carries the column id in
     * arg1, and an article request carries the article id in arg2 and the article path in obj.
     */
    private final static int          MESSAGE_APP_REQUEST      = 502;
    private final static int          MESSAGE_SOURCE_REQUEST   = 503;
    private final static int          MESSAGE_COLUMN_REQUEST   = 504;
    private final static int          MESSAGE_ARTICLE_REQUEST  = 505;

    /**
     * Id of the column titled "Top News", or -1 until one is found; loadEngineData resets it to -1
     * before the columns are reloaded.
     */
    private int                       mRootColumnId;
    /**
     * Replaced as a whole on each app response; its updateTime is sent back to the server in the
     * next app request.
     */
    private AppSummary                app;
    private SourceSummary             source;
    /**
     * Ids of columns with type 0, in display order: Top News, Photo and Video first when present,
     * then the rest by position. specials holds every other type, sorted by position.
     */
    private ArrayList<Integer>        columns;
    private ArrayList<Integer>        specials;
    /**
     * Only non-blank strings from the latest source response, mirrored in the database per source
     * id.
     */
    private ArrayList<String>         breakingNews;
    /**
     * Maps column id to its latest ColumnSummary; checkColumnStatus swaps in the new summary for
     * each column present in a source response.
     */
    private HashMap<Integer, ColumnSummary> columnCache;
    private HashMap<Integer, Integer> columnStatuses;
    /**
     * Maps column id to its ordered list of article keys; each key must resolve through
     * articleCache, and the sort comparators depend on that.
     */
    private HashMap<Integer, ArrayList<String>> articles;
    /**
     * Maps an article key (path + "_" + id) to its summary; it is shared by all columns and
     * becomes a ConcurrentHashMap once reloadAllArticles runs.
     */
    private Map<String, ArticleSummary> articleCache;
    private int                       sourceStatus;

    public int getRootColumnId()
    {
        return mRootColumnId;
    }

    public AppSummary getApp()
    {
        return app;
    }
    public SourceSummary getSource()
    {
        return source;
    }
    public ArrayList<Integer> getColumns()
    {
        return columns;
    }
    public ArrayList<Integer> getSpecials()
    {
        return specials;
    }
    public ColumnSummary getColumnById(int columnId)
    {
        return columnCache.get(columnId);
    }
    public ArrayList<String> getBreakingNews()
    {
        return breakingNews;
    }

    /**
     * Builds a list parallel to the column's key list, resolving each key through articleCache. It
     * returns null for an unknown column id, and, through getColumnArticles, it may queue a
     * refresh when the list is empty.
     */
    public synchronized ArrayList<ArticleSummary> getColumnArticleSummarys(int columnId)
    {
        ArrayList<String> artlist = getColumnArticles(columnId);

        if (artlist != null)
        {
            ArrayList<ArticleSummary> list = new ArrayList<ArticleSummary>();

            for (int i = 0; i < artlist.size(); i++)
                list.add(getArticleByKey(artlist.get(i)));
            return list;
        }
        return null;
    }
    /**
     * Returns the live list stored in articles, not a copy. An empty list for a known column
     * triggers a column request when the network settings allow it, while an unknown id returns
     * null and queues nothing.
     */
    public ArrayList<String> getColumnArticles(int columnId)
    {
        ArrayList<String> artlist = articles.get(columnId);

        if (artlist != null)
        {
            if (artlist.size()== 0)
                columnUpdateByIdForUi(columnId);
        }
        return artlist;
    }
    /**
     * Any call through getColumnArticles on an empty column can queue a refresh, so counting is
     * not free of side effects.
     */
    public int getColumnArticleCount(int columnId)
    {
        ArrayList<String> artlist = getColumnArticles(columnId);

        if (artlist == null)
            return 0;

        return artlist.size();
    }
    /**
     * False both for unknown columns and for empty ones; the empty case also queues a refresh
     * through getColumnArticles.
     */
    public boolean hasColumnArticleData(int columnId)
    {
        ArrayList<String> artlist = getColumnArticles(columnId);

        if (artlist == null || artlist.size() <= 0)
            return false;

        return true;
    }

    /**
     * Linear search over the column's key list; 0 is returned both for the first position and when
     * the key or column is not found, so callers cannot tell the two apart.
     */
    public synchronized int getArticleIndexInColumn(String path, int id, int columnId)
    {
        ArrayList<String> articles = getColumnArticles(columnId);

        if (articles != null)
        {
            String key = getArticleKey(path, id);

            for (int i = 0; i < articles.size(); i++)
            {
                if (articles.get(i).equals(key))
                    return i;
            }
        }
        return 0;
    }

    /**
     * Key format used throughout the caches: path "world" and id 42 give "world_42".
     * getArticleByPathAndId builds the same string inline.
     */
    public String getArticleKey(String path, int id)
    {
        return path + "_" + id;
    }
    public String getArticleKey(ArticleSummary article)
    {
        return getArticleKey(article.path, article.articleId);
    }
    public ArticleSummary getArticleByKey(String key)
    {
        return articleCache.get(key);
    }
    /**
     * On a cache miss, this queues an article request and returns null. The caller learns of the
     * result from NOTIFY_ARTICLE_UPDATE and must ask again. Each miss queues a new request.
     */
    public ArticleSummary getArticleByPathAndId(String path, int id)
    {
        String key = path + "_" + id;
        ArticleSummary article = articleCache.get(key);

        if (article == null)
        {
            articleUpdateByPathAndId(path, id);
            return null;
        }

        return article;
    }
    /**
     * Reads the cache directly, so it never queues a refresh. An index outside 0..size-1 gives
     * null, and the column id must already have a key list.
     */
    public synchronized ArticleSummary getArticleByIndex(int columnId, int artindex)
    {
        ArrayList<String> colarticles = articles.get(columnId);
        ArticleSummary summary = null;

        if (artindex >= 0 && artindex < colarticles.size())
        {
            String artkey = colarticles.get(artindex);
            summary = articleCache.get(artkey);
        }

        return summary;
    }
    public String getSpecialIconUrl(int columnId)
    {
        String url = GET_URL + source.path + "/columns/";
        
        if (source.editions > 1)
            url += columnId + "_icon1@2x.jpg";
        else
            url += columnId + "_icon1.jpg";

        return url;
    }
    public String getArticleThumbnailUrl(String path, int id, int thumbnails)
    {
        String url = GET_URL + source.path + "/" + path + "/" + id + "/";

        if (source.editions > 1 && thumbnails > 1)
            url += "thumbnail1_" + id + "@2x.jpg";
        else
            url += "thumbnail1_" + id + ".jpg";

        return url;
    }
    
    public String getArticleImageUrl(String path, int id, int pictureId)
    {
        String url = GET_URL + source.path + "/" + path + "/" + id + "/";

        if (source.editions > 1)
            url += "picture_" + pictureId + "@2x.jpg";
        else
            url += "picture_" + pictureId + ".jpg";

        return url;
    }

    public String getArticleMediaUrl(String path, int id, int mediaId)
    {
        String url = GET_URL + source.path + "/" + path + "/" + id + "/";

        if (source.editions > 1)
            url += "media_" + mediaId + "@2x.mp4";
        else
            url += "media_" + mediaId + ".mp4";

        return url;
    }

    /**
     * Returns null when the article has no such location or when the pin name for the current
     * edition is null. There is no fallback from pinHD to pin or back.
     */
    public String getArticlePinUrl(ArticleSummary article, int locationId)
    {
        if (article.locations != null && article.locations.containsKey(locationId))
        {
            String url = GET_URL + source.path + "/" + article.path + "/"
            + article.articleId + "/";

            LocationSummary location = article.locations.get(locationId);

            if (source.editions > 1)
            {
                if (location.pinHD != null)
                    url += location.pinHD;
                else
                    return null;
            }
            else
            {
                if (location.pin != null)
                    url += location.pin;
                else
                    return null;
            }

            return url;
        }
        return null;
    }

    /**
     * Builds the icon URL and passes it to imageEngine.getImage, returning that call's result. The
     * URL also serves as the image's key, as getArticleThumbnailKey shows.
     */
    public String getSpecialIcon(int columnId)
    {
        String url = getSpecialIconUrl(columnId);

        return imageEngine.getImage(url);
    }
    /**
     * A thumbnails count of 0 means there is no thumbnail; null is returned and the image engine
     * is not called.
     */
    public String getArticleThumbnail(String path, int id, int thumbnails)
    {
        if (thumbnails == 0)
            return null;
        
        String url = getArticleThumbnailUrl(path, id, thumbnails);

        return imageEngine.getImage(url);
    }
    public String getArticleThumbnail(ArticleSummary article)
    {
        return getArticleThumbnail(article.path, article.articleId, article.thumbnails);
    }
    
    public String getArticleThumbnailKey(ArticleSummary article)
    {
        return getArticleThumbnailKey(article.path, article.articleId, article.thumbnails);
    }
    
    /**
     * The key is the thumbnail URL itself, or null when thumbnails is 0, matching what
     * getArticleThumbnail passes to the image engine.
     */
    public String getArticleThumbnailKey(String path, int id, int thumbnails)
    {
        if (thumbnails == 0)
            return null;
        
        return getArticleThumbnailUrl(path, id, thumbnails);
    }

    /**
     * Requests the article's own thumbnail and each related article's thumbnail from the image
     * engine, discarding the results. The handler and downloadColumnThumbs call it so images are
     * asked for ahead of display.
     */
    public void downloadArticleAllThumbnails(ArticleSummary article)
    {
        getArticleThumbnail(article);
        if (article.relatedArticles != null)
        {
            for (int i = 0; i < article.relatedArticles.size(); i++)
            {
                RelatedArticleSummary related = article.relatedArticles.get(i);
                getArticleThumbnail(related.path, related.relatedArticleId, related.thumbnails);
            }
        }
    }

    // returns the value at the given iteration position of the map
    private Object getObjectFromMap(HashMap objmap, int index)
    {
        // Counts entries while walking the entry set, so the cost grows with index. Position
        // follows the HashMap's iteration order, which every index-based picture and media method
        // here relies on. A null map or an index past the end gives null.
        int i = 0;
        if (objmap != null)
        {
            Set<Map.Entry> entrySet = objmap.entrySet();
            for (Map.Entry<Integer, Object> entry : entrySet)
            {
                if (i == index)
                    return entry.getValue();
                i++;
            }
        }
        return null;
    }

    public PictureSummary getArticleImageSummary(ArticleSummary article, int index)
    {
        return (PictureSummary) getObjectFromMap(article.pictures, index);
    }

    public MediaSummary getArticleMediaSummary(ArticleSummary article, int index)
    {
        return (MediaSummary) getObjectFromMap(article.medias, index);
    }

    /**
     * Turns a picture position into a media position: it finds the picture at that index, then the
     * media whose relatedPictureId equals its id.
     */
    public int getArticleImageMediaIndex(ArticleSummary article, int index)
    {   
        PictureSummary picture = getArticleImageSummary(article, index);
        
        return getArticleImageMediaIndexById(article, picture.pictureId);
    }
    
    /**
     * Returns the position, in medias iteration order, of the first media linked to the picture
     * id. It returns -1 when either map is null or no media refers to it.
     */
    public int getArticleImageMediaIndexById(ArticleSummary article, int imageId)
    {
        if (article.pictures == null || article.medias == null)
            return -1;

        int i = 0;
        Set<Map.Entry<Integer, MediaSummary>> entrySet = article.medias.entrySet();
        for (Map.Entry<Integer, MediaSummary> entry : entrySet)
        {
            MediaSummary media = entry.getValue();
            if (media.relatedPictureId == imageId)
                return i;
            i++;
        }
        return -1;
    }
    
    public String getArticleImageById(ArticleSummary article, int pictureId)
    {
        String url = getArticleImageKeyById(article, pictureId);

        return imageEngine.getImage(url);
    }
    
    public String getArticleImage(ArticleSummary article, int index)
    {
        String url = getArticleImageKey(article, index);

        return imageEngine.getImage(url);
    }
    /**
     * Index-based lookup through getObjectFromMap. An index past the end returns null instead of a
     * URL.
     */
    public String getArticleImageKey(ArticleSummary article, int index)
    {
        PictureSummary picture = (PictureSummary) getObjectFromMap(article.pictures, index);

        return picture == null ? null : getArticleImageUrl(article.path, article.articleId, picture.pictureId);
    }
    
    /**
     * Unlike getArticleImageKey, this looks the picture up by its id as a map key, not by
     * position.
     */
    public String getArticleImageKeyById(ArticleSummary article, int pictureId)
    {
        PictureSummary picture = article.pictures.get(pictureId);
        
        return picture == null ? null : getArticleImageUrl(article.path, article.articleId, picture.pictureId);
    }
    
    
    /**
     * The key is expected to be a URL produced by the *Key methods. It goes to getLocalImage
     * instead of getImage.
     */
    public String getArticleImageByKey(String key)
    {
        return imageEngine.getLocalImage(key);
    }
    
    /**
     * Returns the media URL itself; nothing is passed to imageEngine. Index follows medias
     * iteration order, and null is returned when out of range.
     */
    public String getArticleMedia(ArticleSummary article, int index)
    {
        MediaSummary media = (MediaSummary) getObjectFromMap(article.medias, index);

        return media == null ? null : getArticleMediaUrl(article.path, article.articleId, media.mediaId);
    }

    /**
     * Inverse of index-based access: the position of the picture with this id in pictures
     * iteration order, or -1 when there are no pictures or no match.
     */
    public int getArticleImageIndexById(ArticleSummary article, int imageId)
    {
        if (article.pictures == null)
            return -1;
        
        int i = 0;
        Set<Map.Entry<Integer, PictureSummary>> entrySet = article.pictures.entrySet();
        for (Map.Entry<Integer, PictureSummary> entry : entrySet)
        {
            PictureSummary picture = entry.getValue();
            if (picture.pictureId == imageId)
                return i;
            i++;
        }
        return -1;
    }
    
    /**
     * mediaId is a key into medias, not a position. The image for a media is its linked picture
     * when relatedPictureId is non-zero and present. Otherwise it is the first picture in
     * iteration order, or null when the article has no pictures.
     */
    public String getArticleMediaImageKey(ArticleSummary article, int mediaId)
    {
        MediaSummary media = article.medias.get(mediaId);
        String url = null;

        if (media.relatedPictureId != 0 &&
            article.pictures != null &&
            article.pictures.containsKey(media.relatedPictureId))
               url = getArticleImageUrl(article.path, article.articleId, media.relatedPictureId);
        else if (article.pictures != null && !article.pictures.isEmpty())
        {
            Collection<PictureSummary> pictures = article.pictures.values();
            PictureSummary picture = pictures.iterator().next();
            url = getArticleImageUrl(article.path, article.articleId, picture.pictureId);
        }

        return url;
    }
    

    public String getArticleMediaImage(ArticleSummary article, int mediaId)
    {
        String url = getArticleMediaImageKey(article, mediaId);
        
        return imageEngine.getImage(url);
    }

    public String getArticlePin(ArticleSummary article, int locationId)
    {
        String url = getArticlePinUrl(article, locationId);

        return imageEngine.getImage(url);
    }

    /**
     * Asks the image engine for the pin of every location of the article, discarding the results.
     * A null article or location map does nothing.
     */
    public void getArticlePins(ArticleSummary article)
    {
        if (article == null || article.locations == null)
            return;
        
        Set<Map.Entry<Integer, LocationSummary>> entrySet = article.locations.entrySet();
        
        for (Iterator<Map.Entry<Integer, LocationSummary>> it = entrySet.iterator(); it.hasNext(); )
        {
           Map.Entry<Integer, LocationSummary> entry = it.next();
           LocationSummary location = entry.getValue();
           String url = getArticlePinUrl(article, location.locationId);
           imageEngine.getImage(url);
        }
    }

    /**
     * Each index is resolved again through getObjectFromMap, so every picture is requested once,
     * in iteration order.
     */
    public void getArticlePictures(ArticleSummary article)
    {
        if (article.pictures != null)
        {
            for (int i = 0; i < article.pictures.size(); i++)
            {
                getArticleImage(article, i);
            }
        }
    }

    /**
     * Only queues the request; the URL and the response handling live in the handler's
     * MESSAGE_APP_REQUEST cases.
     */
    private void appUpdate()
    {
        Message msg = mHandler.obtainMessage(MESSAGE_APP_REQUEST);
        msg.sendToTarget();
    }

    /**
     * Returns false when a source request is already pending. The handler resets the status to
     * UPDATED on success, on an error or on an empty body, so later calls can queue again.
     */
    public boolean sourceUpdate()
    {
        if (sourceStatus == STATUS_UPDATING)
            return false;
        sourceStatus = STATUS_UPDATING;

        Message msg = mHandler.obtainMessage(MESSAGE_SOURCE_REQUEST);
        msg.sendToTarget();
        
        return true;
    }
    public void sourceUpdateCancel()
    {}

    /**
     * Same guard as sourceUpdate, but per column. The column id must already have an entry in
     * columnStatuses, which checkColumnStatus and reloadColumnList create.
     */
    public boolean columnUpdateById(int columnId)
    {
    	if (columnStatuses.get(columnId) == STATUS_UPDATING)
            return false;
        columnStatuses.put(columnId, STATUS_UPDATING);

    	Message msg = mHandler.obtainMessage(MESSAGE_COLUMN_REQUEST);
        msg.arg1 = columnId;
        msg.sendToTarget();
        return true;
    }
    
    /**
     * Checks the user's network setting before queuing. getColumnArticles goes through here, so
     * reading an empty column does not fetch when the setting forbids it.
     */
    public boolean columnUpdateByIdForUi(int columnId)
    {
        if (!SettingsUtil.checkNetworkUsable(mContext))
        {
            return false;
        }

        return columnUpdateById(columnId);
    }

    /**
     * Resolves the index to a cached article to obtain its path and id. An article must exist at
     * that index.
     */
    public void articleUpdateByIndex(int columnId, int artindex)
    {
        Message msg = mHandler.obtainMessage(MESSAGE_ARTICLE_REQUEST);
        ArticleSummary article = getArticleByIndex(columnId, artindex);
        msg.arg2 = article.articleId;
        msg.obj = article.path;
        msg.sendToTarget();
    }
    /**
     * No status guard: each call queues another article request, even for one already in flight.
     */
    public void articleUpdateByPathAndId(String path, int artid)
    {
        Message msg = mHandler.obtainMessage(MESSAGE_ARTICLE_REQUEST);
        msg.arg2 = artid;
        msg.obj = path;
        msg.sendToTarget();
    }

    /**
     * The notifiers below only post to the UI handler, so UI code runs on its own thread after the
     * caches have been updated.
     */
    private void notifyServerMessage(MessageSummary message)
    {
        Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_SERVER_MESSAGE);
        uimsg.obj = message;
        uimsg.sendToTarget();
    }
    private void notifySourceUpdate(int sourceId)
    {
        Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_SOURCE_UPDATE);
        uimsg.arg1 = sourceId;
        uimsg.sendToTarget();
    }
    private void notifyColumnUpdate(int columnId)
    {
        Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_COLUMN_UPDATE);
        uimsg.arg1 = columnId;
        uimsg.sendToTarget();
    }
    /**
     * arg1 holds the article id here, whereas the engine's own article request uses arg2;
     * receivers must read arg1.
     */
    private void notifyArticleUpdate(String path, int articleId)
    {
        Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_ARTICLE_UPDATE);
        uimsg.arg1 = articleId;
        uimsg.obj = path;
        uimsg.sendToTarget();
    }

    /**
     * Synchronized like the other key-list users. It requests thumbnails and pins for every
     * article key in the column, and each key must resolve in articleCache.
     */
    private synchronized void downloadColumnThumbs(int columnId)
    {
        ArrayList<String> colarticles = articles.get(columnId);
        for (int i = 0; i < colarticles.size(); i++)
        {
            ArticleSummary article = articleCache.get(colarticles.get(i));
            downloadArticleAllThumbnails(article);
            getArticlePins(article);
        }
    }

    /**
     * A negative column id returns 4 without any lookup. Otherwise the column's thumbnails and
     * pins are requested first as a side effect, then the title picks the type: "Photo" gives 2,
     * "Video" gives 3, and anything else gives 1, ignoring case.
     */
    public int getColumnType(int columnId)
    {
        if (columnId < 0)
           return 4;
        
        downloadColumnThumbs(columnId);
        
        ColumnSummary column = getColumnById(columnId);

        if (column.title.equalsIgnoreCase("Photo"))
            return 2;
        
        if (column.title.equalsIgnoreCase("Video"))
            return 3;

        return 1;
    }
    
    /**
     * Inherits getColumnType's side effect of requesting every thumbnail and pin in the article's
     * column.
     */
    public int getArticleType(ArticleSummary article)
    {
        return getColumnType(article.columnId);
    }

    /**
     * Hidden state lives only in the database, keyed by the current source id and the column id;
     * it needs a loaded source.
     */
    public void setColumnHidden(int columnId, boolean hidden)
    {
        if (hidden)
            mDbAdapter.insertColumnHidden(source.sourceId, columnId);
        else
            mDbAdapter.deleteColumnHidden(source.sourceId, columnId);
    }

    public boolean isColumnHidden(int columnId)
    {
        return mDbAdapter.fetchColumnHidden(source.sourceId, columnId);
    }
    
    /**
     * Keeps the display order of columns and drops hidden ones, with one database query per
     * column. Specials are not included.
     */
    public ArrayList<Integer> getShowColumns()
    {
        ArrayList<Integer> shows = new ArrayList<Integer>();
        
        for (int i = 0; i < columns.size(); i++)
        {
            if (!mDbAdapter.fetchColumnHidden(source.sourceId, columns.get(i)))
                shows.add(columns.get(i));
        }
    
        return shows;
    }

    public void resetColumnsHidden()
    {
        mDbAdapter.deleteAllColumnHiddens();
    }

    /**
     * Toggles a saved record. The codes are used consistently in this class: type 1 with item id 0
     * for a whole article, type 2 with a picture id, type 3 with a media id.
     */
    public void switchArticleSave(ArticleSummary article)
    {
        if (isArticleSaved(article) == false)
            mDbAdapter.insertArticleSave(article, 0, 1);
        else
            mDbAdapter.deleteArticleSave(article, 0, 1);
    }

    /**
     * When the article is not cached, getArticleByPathAndId queues a fetch and nothing is toggled
     * on this call.
     */
    public void switchArticleSave(String articlePath, int articleId)
    {
        ArticleSummary article = getArticleByPathAndId(articlePath, articleId);
        if (article != null)
            switchArticleSave(article);
    }

    /**
     * pictureIndex is a position in pictures iteration order; the saved record stores the resolved
     * pictureId.
     */
    public void switchArticlePictureSaveByIndex(ArticleSummary article, int pictureIndex)
    {
        PictureSummary picsummary = getArticleImageSummary(article, pictureIndex);

        if (isArticlePictureSavedById(article, picsummary.pictureId) == false)
            mDbAdapter.insertArticleSave(article, picsummary.pictureId, 2);
        else
            mDbAdapter.deleteArticleSave(article, picsummary.pictureId, 2);
    }
    
    public void switchArticleMediaSaveByIndex(ArticleSummary article, int mediaIndex)
    {
        MediaSummary mediasummary = getArticleMediaSummary(article, mediaIndex);

        if (isArticleMediaSavedById(article, mediasummary.mediaId) == false)
            mDbAdapter.insertArticleSave(article, mediasummary.mediaId, 3);
        else
            mDbAdapter.deleteArticleSave(article, mediasummary.mediaId, 3);
    }

    public boolean isArticleSaved(ArticleSummary article)
    {
        return mDbAdapter.fetchArticleSaved(article);
    }


    public boolean isArticlePictureSavedByIndex(ArticleSummary article, int pictureIndex)
    {
        PictureSummary picsummary = getArticleImageSummary(article, pictureIndex);

        return mDbAdapter.fetchArticlePictureSaved(article, picsummary.pictureId);
    }
    
    public boolean isArticlePictureSavedById(ArticleSummary article, int pictureId)
    {
        return mDbAdapter.fetchArticlePictureSaved(article, pictureId);
    }
    
    public boolean isArticleMediaSavedByIndex(ArticleSummary article, int mediaIndex)
    {
        MediaSummary mediasummary = getArticleMediaSummary(article, mediaIndex);

        return mDbAdapter.fetchArticleVideoSaved(article, mediasummary.mediaId);
    }
    
    public boolean isArticleMediaSavedById(ArticleSummary article, int mediaId)
    {
        return mDbAdapter.fetchArticleVideoSaved(article, mediaId);
    }

    /**
     * The type is passed through unchanged to the database query.
     */
    public ArrayList<ArticleSummary> getSavedArticlesForType(int type)
    {
        return mDbAdapter.fetchTypeArticleSaves(type);
    }

    public void unsaveArticlePictures(ArticleSummary article)
    {
        mDbAdapter.deleteArticlePicturesSave(article);
    }

    /**
     * Orders keys so that articles without a position come newest first, and positioned articles
     * are then inserted at their position. Example: A (no position, time 5), B (position 0), C
     * (time 9), D (position 5). Unpositioned articles sort as C, A; positioned ones as B, D. B
     * goes in at min(0, 2) = 0, giving B, C, A; D goes in at min(5, 3) = 3, giving B, C, A, D.
     */
    private void SortArticleList(ArrayList<String> articles)
    {
        ArrayList<String> positions = new ArrayList<String>();
        
        // After a removal, i stays put and count is re-read, because the next element has shifted
        // into slot i.
        for (int i = 0, count = articles.size(); i < count;)
        {
            if (articleCache.get(articles.get(i)).position != null)
            {
                positions.add(articles.get(i));
                articles.remove(i);
                count = articles.size();
            } else
                i++;
        }

        Collections.sort(articles, new SortArticleByPublishTime());
        Collections.sort(positions, new SortArticleByPosition());

        // insert the positioned article
        for (int i = 0; i < positions.size(); i++)
        {
            String key = positions.get(i);
            int index = articleCache.get(key).position;
            // Clamping to the current size appends articles whose position lies past the end,
            // instead of throwing.
            articles.add(Math.min(index, articles.size()), key);
        }

        positions.clear();
    }

    /**
     * Orders by publishTime, newest first, with equal times comparing as 0. Collections.sort is
     * stable, so ties keep their input order.
     */
    private class SortArticleByPublishTime implements Comparator<String>
    {

        public int compare(String o1, String o2)
        {
            ArticleSummary art1 = articleCache.get(o1);
            ArticleSummary art2 = articleCache.get(o2);
            
            if (art1.publishTime == art2.publishTime)
                return 0;
            else if (art1.publishTime < art2.publishTime)
                return 1;
      
            return -1;
        }
    }
    
    /**
     * Orders by position, ascending. intValue() is used because position is a boxed Integer that
     * can also be null, which SortArticleList filters out before sorting.
     */
    private class SortArticleByPosition implements Comparator<String>
    {

        public int compare(String o1, String o2)
        {
            ArticleSummary art1 = articleCache.get(o1);
            ArticleSummary art2 = articleCache.get(o2);
            
            if (art1.position.intValue() == art2.position.intValue())
                return 0;
            else if (art1.position.intValue() > art2.position.intValue())
                return 1;
      
            return -1;
        }
    }

    /**
     * The error code travels in arg1 of NOTIFY_ENGINE_ERROR.
     */
    private void notifyEngineError(int err)
    {
        Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_ENGINE_ERROR);
        uimsg.arg1 = err;
        uimsg.sendToTarget();
    }
    
    private static String DEBUG_TAG = "ServerEngine";

    /**
     * Copies the scalar fields only; the sources and messages of the response are handled
     * separately in the app-request case.
     */
    private AppSummary getAppSummaryFromAppResponse(AppResponse response)
    {
        AppSummary app = new AppSummary();

        app.appId = response.appId;
        app.name = response.name;
        app.bundleId = response.bundleId;
        app.platform = response.platform;
        app.cdnPath = response.cdnPath;
        app.apnsTokenApi = response.apnsTokenApi;
        app.testToggles = response.testToggles;
        app.testDates = response.testDates;
        app.updateTime = response.updateTime;

        return app;
    }

    private void initEngine()
    {
        HandlerThread handlerThread = new HandlerThread("handler_thread", -1);
        handlerThread.start();

        // init message handler
        mHandler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message msg)
            {
                // These three fields are read from every message, but each is meaningful only for
                // the request kinds that set it.
                int columnId = msg.arg1;
                int articleId = msg.arg2;
                String articlepath = (String)msg.obj;

                String getURL = null;

                Log.w(DEBUG_TAG, "======engine message: " + msg.what);
                switch (msg.what)
                {
                    // Loads the caches from the database, then decides whether the cached data is
                    // usable. It is not usable if app.updateTime is 0, there is no source, the
                    // column list is empty or no root column was found. With a network, an app
                    // request is queued; without one, the UI gets either a start error or a source
                    // update built from cached data.
                    case MESSAGE_ENGINE_START:

                        loadEngineData();

                        boolean inited = true;

                        if (app.updateTime == 0 || source == null ||
                        	columns == null || columns.size() <= 0 ||
                        	mRootColumnId < 0)
                        	inited = false;

                        if (mIsNetworkAvailable)
                            appUpdate();
                        else
                        {
                        	if (!inited)
                        	{
                        		Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_ENGINE_ERROR);
                                uimsg.arg1 = Constant.ENGINE_START_ERROR;
                                uimsg.sendToTarget();
                        	}
                        	else
                        		notifySourceUpdate(source.sourceId);
                        }
                        return;

                    // stop() has already cleared the queue before this runs. The image engine is
                    // stopped and the database closed.
                    case MESSAGE_ENGINE_STOP:

                        imageEngine.stop();

                        if (mDbAdapter != null)
                        	mDbAdapter.close();

                        return;

                    // Sends the cached app updateTime, or 0 when no app is loaded, together with
                    // the fixed bundle, target and version parameters.
                    case MESSAGE_APP_REQUEST:
                        int appUpdateTime = app == null ? 0 : app.updateTime;
                        getURL = GET_URL + "app.shtml" + "?bundleId=" + BUNDLE_ID +
                                "&updateTime=" + appUpdateTime + "&target=" + TARGET_ID + "&code=" + VERSION_ID;
                        break;
                    case MESSAGE_SOURCE_REQUEST:
                        getURL = GET_URL + source.path + "/source.json";
                        break;
                    // For example, source path "s" and column 7 give GET_URL +
                    // "s/columns/7_column.json".
                    case MESSAGE_COLUMN_REQUEST:
                        getURL = GET_URL + source.path +
                        "/columns/" + columnId + "_column.json";
                        break;
                    // For example, path "p" and id 12 give GET_URL + source path +
                    // "/p/12/article.json".
                    case MESSAGE_ARTICLE_REQUEST:
                        getURL = GET_URL + source.path + "/" +
                        articlepath + "/" + articleId + "/article.json";
                        break;
                    default:
                        break;
                }

                // Lines are appended without separators; the JSON parser does not need them, and
                // an empty builder later signals "nothing to parse".
                StringBuilder response = new StringBuilder("");
                try {
                    URL url = new URL(getURL);
                    HttpURLConnection urlConn = (HttpURLConnection) url
                            .openConnection();
                    // Only the connect timeout is set here, at 10,000 ms.
                    urlConn.setConnectTimeout(10000);
                    urlConn.connect();

                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            urlConn.getInputStream(), "utf-8"));
                    String lines;

                    // finally closes the reader and disconnects even when reading throws, before
                    // the outer catch handles the error.
                    try {
                        while ((lines = in.readLine()) != null) {
                            response.append(lines);
                        }
                    } finally {
                        in.close();
                        urlConn.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(DEBUG_TAG, "======net error: " + e.toString());
                
                    // Maps the failing request to an error code for the UI. A source failure
                    // counts as a start error when no source was ever loaded. Source and column
                    // statuses are reset so a later request can be queued, while article requests
                    // have no status to reset.
                    int engineErr = 0;
                    
                    switch (msg.what)
                    {
                        case MESSAGE_APP_REQUEST:
                            engineErr = Constant.ENGINE_START_ERROR;
                            break;

                        case MESSAGE_SOURCE_REQUEST:
                            if (source == null)
                                engineErr = Constant.ENGINE_START_ERROR;
                            else
                                engineErr = Constant.ENGINE_SOURCE_ERROR;
                            sourceStatus = STATUS_UPDATED;
                            break;
                            
                        case MESSAGE_COLUMN_REQUEST:
                            engineErr = Constant.ENGINE_COLUMN_ERROR;
                            columnStatuses.put(columnId, STATUS_UPDATED);
                            break;
                                
                        case MESSAGE_ARTICLE_REQUEST:
                            engineErr = Constant.ENGINE_ARTICLE_ERROR;
                            break;
                    }
                
                    notifyEngineError(engineErr);
                }

                // Covers both failures and empty bodies: statuses are reset again and processing
                // stops before Gson runs.
                if (response.length() == 0)
                {
                    if (msg.what == MESSAGE_SOURCE_REQUEST)
                        sourceStatus = STATUS_UPDATED;
                    else if (msg.what == MESSAGE_COLUMN_REQUEST)
                        columnStatuses.put(columnId, STATUS_UPDATED);
                    return;
                }

                Gson gson = new Gson();

                switch (msg.what)
                {
                    // Only the first entry of the sources map becomes the current source. Every
                    // server message is forwarded to the UI. App and source rows are inserted when
                    // their ids change and updated otherwise, and then a source request is
                    // chained.
                    case MESSAGE_APP_REQUEST:
                        AppResponse appresp = gson.fromJson(response.toString(), AppResponse.class);
                        AppSummary newapp = getAppSummaryFromAppResponse(appresp);
                        SourceSummary newsource = null;

                        Iterator<Map.Entry<Integer, SourceSummary>> it = appresp.sources.entrySet().iterator();
                        if (it.hasNext())
                        {
                            Map.Entry<Integer, SourceSummary> entry = it.next();
                            newsource = entry.getValue();
                        }

                        if (appresp.messages != null)
                        {
                        	Iterator<Map.Entry<Integer, MessageSummary>> it2 = appresp.messages.entrySet().iterator();
                            while (it2.hasNext())
                            {
                                Map.Entry<Integer, MessageSummary> entry = it2.next();
                                // notify user for new message
                                notifyServerMessage(entry.getValue());
                            }
                        }

                        if (app == null || app.appId == null || !app.appId.equals(newapp.appId))
                            mDbAdapter.insertApp(newapp);
                        else
                            mDbAdapter.updateApp(newapp);
                        app = newapp;
                        
                        // newsource is used without a null check, so the response's sources map
                        // must contain at least one entry.
                        if (source == null || source.sourceId != newsource.sourceId)
                            mDbAdapter.insertSource(newsource);
                        else
                            mDbAdapter.updateSource(newsource);
                        source = newsource;
                        
                        // Chains to the source request; if one is already pending, sourceUpdate
                        // returns false and nothing more is queued.
                        sourceUpdate();
                        break;
                        
                    case MESSAGE_SOURCE_REQUEST:

                        // Reconciles the column and special lists first, which may queue column
                        // requests. It then replaces the breaking news in memory and in the
                        // database, requests the special icons, and finally marks the source
                        // updated and notifies the UI.
                        SourceResponse sourceresp = gson.fromJson(response.toString(), SourceResponse.class);
                        
                        checkColumnList(sourceresp.columns);
                        
                        breakingNews.clear();
                        // Stored breaking news is always deleted first, so a response with none
                        // leaves the source with none.
                        mDbAdapter.deleteBreakings(source.sourceId);
                        if (sourceresp.breakingNews != null && sourceresp.breakingNews.size() > 0)
                        {
                            for (int i = 0; i < sourceresp.breakingNews.size(); i++)
                            {
                                String breaking = sourceresp.breakingNews.get(i);
                                if (breaking != null && !"".equals(breaking.trim()))
                                    breakingNews.add(breaking);
                            }
                            mDbAdapter.insertBreakings(breakingNews, source.sourceId);
                        }
                        
                        for (int i = 0; i < specials.size(); i++)
                            getSpecialIcon(specials.get(i));
                        
                        sourceStatus = STATUS_UPDATED;
                        notifySourceUpdate(source.sourceId);
                        break;
                    case MESSAGE_COLUMN_REQUEST:

                        // wrap the article list in an object
                        String allresponse = "{ \"articles\":" + response.toString() + "}";

                        ColumnResponse columnresp = gson.fromJson(allresponse, ColumnResponse.class);

                        // Memory is updated before the database, the status reset and the
                        // notification, so UI code reacting to NOTIFY_COLUMN_UPDATE reads the new
                        // key list.
                        reloadColumnArticles(columnId, columnresp.articles);

                        mDbAdapter.insertColumnArticles(columnId, columnresp.articles);

                        columnStatuses.put(columnId, STATUS_UPDATED);

                        notifyColumnUpdate(columnId);

                        break;

                    case MESSAGE_ARTICLE_REQUEST:
                        // Only the cache entry is replaced; the key lists of the columns are not
                        // touched, so the article keeps its place in its column.
                        ArticleSummary articleresp = gson.fromJson(response.toString(), ArticleSummary.class);
                        
                        // replace the cached article info
                        reloadOneArticle(articleresp);
                        mDbAdapter.insertArticle(articleresp, 0);

                        // download thumbnails for this article (main article and related articles)
                        downloadArticleAllThumbnails(articleresp);
                        // download pins for this article
                        getArticlePins(articleresp);
                        
                        notifyArticleUpdate(articleresp.path, articleresp.articleId);
                        
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    /**
     * Takes the Top News, Photo and Video columns out of columns, sorts the rest by position, then
     * inserts Video, Photo and Top News at index 0 in that order, so they end up first in the
     * order Top News, Photo, Video. Example: [A(pos 2), Photo, B(pos 1), Top] becomes [Top, Photo,
     * B, A]. Finding Top News also sets mRootColumnId.
     */
    private void sortColumnsAndSpecials()
    {

        if (columns.size() > 0)
        {
            int topnewsid = 0;
            int photoid = 0;
            int videoid = 0;
            
            // i only advances when nothing was removed, because a removal shifts the next id into
            // slot i.
            for (int i = 0; i < columns.size();)
            {
                ColumnSummary column = columnCache.get(columns.get(i));

                if (column.title.equalsIgnoreCase("Top News"))
                {
                    topnewsid = column.columnId;
                    columns.remove(i);
                    mRootColumnId = topnewsid;
                }
                else if (column.title.equalsIgnoreCase("Photo"))
                {
                    photoid = column.columnId;
                    columns.remove(i);
                }
                else if (column.title.equalsIgnoreCase("Video"))
                {
                    videoid = column.columnId;
                    columns.remove(i);
                }
                else
                    i++;
            }
        
            Collections.sort(columns, new SortColumn());

            // An id of 0 is treated as "not found" for these three columns.
            if (videoid != 0)
                columns.add(0, videoid);
            if (photoid != 0)
                columns.add(0, photoid);
            if (topnewsid != 0)
                columns.add(0, topnewsid);
        }


        // sort specials
        Collections.sort(specials, new SortColumn());
    }
    
    private class SortColumn implements Comparator<Integer>
    {

        /**
         * Ascending by column position, with equal positions comparing as 0; used for both columns
         * and specials.
         */
        public int compare(Integer o1, Integer o2)
        {
            ColumnSummary col1 = columnCache.get(o1);
            ColumnSummary col2 = columnCache.get(o2);
            
            if (col1.position == col2.position)
                return 0;
            else if (col1.position > col2.position)
                return 1;
      
            return -1;
        }
    }
    
    /**
     * Reconciles a live id list (columns or specials) with the ids in a new source response,
     * updating columnCache, articles, columnStatuses and the database to match. The root column is
     * registered first, so the add step below skips it. Columns missing from the response are
     * dropped, new ones are created and fetched, and existing ones whose articles changed are
     * cleared and refetched.
     */
    private void checkColumnStatus(ArrayList<Integer> newlist, ArrayList<Integer> oldlist, HashMap<Integer, ColumnSummary> columnmap)
    {
        // check for root column, we must handle it
        if (mRootColumnId < 0)
        {
            // This scans only when no root is known yet; the first column titled "Top News",
            // ignoring case, becomes the root and is fetched at once.
            for (int i = 0; i < newlist.size(); i++)
            {
                ColumnSummary column = columnmap.get(newlist.get(i));

                if (column.title.equalsIgnoreCase("Top News"))
                {
                    mRootColumnId = newlist.get(i);
                    
                    oldlist.add(mRootColumnId);
                    columnCache.put(mRootColumnId, columnmap.get(mRootColumnId));
                    articles.put(mRootColumnId, new ArrayList<String>());
                    columnStatuses.put(mRootColumnId, STATUS_IDLE);
                    mDbAdapter.insertColumn(source.sourceId, columnmap.get(mRootColumnId));
                    columnUpdateById(mRootColumnId);

                    break;
                }
            }
        }
        
        // check to see if the old-columns are removed in the new column list
        // and, if so, to drop it.
        for (int i = 0; i < oldlist.size(); i++)
        {
            // Its articles are removed from the shared cache as well as the column's list, before
            // the column's database and hidden rows go.
            int id = oldlist.get(i);
            
            if (!newlist.contains(id))
            {
                // not find, then start to remove!
                clearColumnArticles(id);
                
                mDbAdapter.deleteColumn(id);
                mDbAdapter.deleteColumnHidden(source.sourceId, id);
                // Integer.valueOf selects remove(Object) rather than remove(int index). The i--
                // offsets the shift so the next id is not skipped.
                oldlist.remove(Integer.valueOf(id));
                i--;
                columnCache.remove(id);
                articles.remove(id);
                columnStatuses.remove(id);
            }
        }

        // check to see if there is a new column in new column list
        // and, if so, to create it.
        for (int i = 0; i < newlist.size(); i++)
        {
            int id = newlist.get(i);

            // New columns start IDLE with an empty key list, and columnUpdateById then marks them
            // UPDATING; the final loop skips them because of that status.
            if (!oldlist.contains(id))
            {
                // not find, then start to add
                oldlist.add(id);
                columnCache.put(id, columnmap.get(id));
                articles.put(id, new ArrayList<String>());
                columnStatuses.put(id, STATUS_IDLE);
                
                mDbAdapter.insertColumn(source.sourceId, columnmap.get(id));
                columnUpdateById(id);
            }
        }

        // finally, for the same columns existing, need to check the 
        // update time for articles. If the column has been update,
        // then force to update its articles.
        for (int i = 0; i < oldlist.size(); i++)
        {
            // A column is refetched when it is not already updating and either the server's
            // articleUpdateTime is newer than the cached one or its key list is empty. For
            // example, cached time 100 and new time 120 cause a refetch. The cached summary is
            // replaced by the new one in every case.
            int id = oldlist.get(i);

            ColumnSummary column = columnCache.get(id);
            ColumnSummary newcolumn = columnmap.get(id);

            ArrayList<String> artlist = articles.get(id);
            
            if (columnStatuses.get(id) != STATUS_UPDATING &&
                (newcolumn.articleUpdateTime > column.articleUpdateTime ||
                 artlist.size() == 0))
            {
                clearColumnArticles(id);
                mDbAdapter.deleteColumn(id);
                columnUpdateById(id);
            }
            columnCache.put(id, columnmap.get(id));
        }
    }

    /**
     * A null column map leaves all lists as they are. Otherwise type 0 ids become regular columns
     * and all other types become specials. Each group is reconciled separately, then both are
     * re-sorted.
     */
    private void checkColumnList(HashMap<Integer, ColumnSummary> columnmap)
    {
        if (columnmap == null)
            return;

        ArrayList<Integer> newcolumns = new ArrayList<Integer>();
        ArrayList<Integer> newspecials = new ArrayList<Integer>();

        Set<Map.Entry<Integer, ColumnSummary>> entrySet = columnmap.entrySet();
        for (Iterator<Map.Entry<Integer, ColumnSummary>> it = entrySet.iterator(); it.hasNext(); )
        {
           Map.Entry<Integer, ColumnSummary> entry = it.next();
           ColumnSummary column = entry.getValue();
           if (column.type == 0)
               newcolumns.add(column.columnId);
           else
               newspecials.add(column.columnId);
        }
        
        checkColumnStatus(newcolumns, columns, columnmap);
        checkColumnStatus(newspecials, specials, columnmap);
        
        sortColumnsAndSpecials();
    }
    /**
     * Rebuilds the lists from the database map at load time: every column starts IDLE with an
     * empty key list, and the maps from any earlier load are replaced, not merged.
     */
    private void reloadColumnList(HashMap<Integer, ColumnSummary> columnmap)
    {
        columnCache = columnmap;
        columns = new ArrayList<Integer>();
        specials = new ArrayList<Integer>();
        
        articles = new HashMap<Integer, ArrayList<String>>();
        columnStatuses = new HashMap<Integer, Integer>();

        if (columnCache != null)
        {
            Set<Map.Entry<Integer, ColumnSummary>> entrySet = columnCache.entrySet();
            for (Iterator<Map.Entry<Integer, ColumnSummary>> it = entrySet.iterator(); it.hasNext(); )
            {
               Map.Entry<Integer, ColumnSummary> entry = it.next();
               ColumnSummary column = entry.getValue();
               if (column.type == 0)
                   columns.add(column.columnId);
               else
                   specials.add(column.columnId);
               articles.put(column.columnId, new ArrayList<String>());
               columnStatuses.put(column.columnId, STATUS_IDLE);
            }
            
            sortColumnsAndSpecials();
        }
    }

    /**
     * Must run after reloadColumnList, because it creates a key list for each entry in
     * columnCache. Articles whose column id has no list stay in the cache but appear in no column.
     * Each list is then sorted with SortArticleList.
     */
    private void reloadAllArticles(HashMap<String, ArticleSummary> articlemap)
    {
        articleCache = new ConcurrentHashMap<String, ArticleSummary>(articlemap);
        
        articles = new HashMap<Integer, ArrayList<String>>();

        for (Iterator<Map.Entry<Integer, ColumnSummary>> it = columnCache.entrySet().iterator(); it.hasNext(); )
        {
           Map.Entry<Integer, ColumnSummary> entry = it.next();
           ColumnSummary column = entry.getValue();
           articles.put(column.columnId, new ArrayList<String>());
        }
        
        for (Iterator<Map.Entry<String, ArticleSummary>> it = articleCache.entrySet().iterator(); it.hasNext(); )
        {
           Map.Entry<String, ArticleSummary> entry = it.next();
           ArticleSummary article = entry.getValue();

           ArrayList<String> colarticles = articles.get(article.columnId);
           if (colarticles != null)
               colarticles.add(getArticleKey(article));
        }

        for (Iterator<Map.Entry<Integer, ArrayList<String>>> it = articles.entrySet().iterator(); it.hasNext(); )
        {
           Map.Entry<Integer, ArrayList<String>> entry = it.next();
           ArrayList<String> colarticles = entry.getValue();
           SortArticleList(colarticles);
        }
    }
    /**
     * The column's keys are removed from the shared articleCache as well as from the list; the
     * list object itself stays in articles, only emptied.
     */
    private synchronized void clearColumnArticles(int columnId)
    {
        ArrayList<String> colarticles = articles.get(columnId);

        if (colarticles != null)
        {
            for (int i = 0; i < colarticles.size(); i++)
            	articleCache.remove(colarticles.get(i));
            colarticles.clear();
        }
    }
    /**
     * The map keys of the response are not used; each key is rebuilt from the article's path and
     * id, so entries with the same path and id collapse into one cache entry.
     */
    private synchronized void reloadColumnArticles(int columnId, HashMap<Integer, ArticleSummary> articlelist)
    {
        clearColumnArticles(columnId);

        ArrayList<String> colarticles = articles.get(columnId);

        Set<Map.Entry<Integer, ArticleSummary>> entrySet = articlelist.entrySet();
        for (Iterator<Map.Entry<Integer, ArticleSummary>> it = entrySet.iterator(); it.hasNext(); )
        {
           Map.Entry<Integer, ArticleSummary> entry = it.next();
           ArticleSummary article = entry.getValue();
           String artkey = getArticleKey(article);
           
           articleCache.put(artkey, article);
           colarticles.add(artkey);
        }

        SortArticleList(colarticles);
    }
    /**
     * Replaces the cached summary under the same key without touching any column's key list.
     */
    private void reloadOneArticle(ArticleSummary article)
    {
        String articleKey = getArticleKey(article);

        articleCache.remove(articleKey);
        articleCache.put(articleKey, article);
    }

    /**
     * Runs on the handler thread at start. It opens the database and hands it to the image engine,
     * then loads the app, source, breaking news, columns and finally the articles. Without a
     * source, columns are fetched with source id -1.
     */
    private void loadEngineData()
    {
    	mRootColumnId = -1;
        
    	mDbAdapter = new DatabaseAdapter(mContext);
        mDbAdapter.open();

        imageEngine.start(mDbAdapter);

        app = mDbAdapter.fetchOnlyApp();
        source = mDbAdapter.fetchOnlySource();
        if (source != null)
            breakingNews = mDbAdapter.fetchBreakings(source.sourceId);
        else
            breakingNews = new ArrayList<String>();

        sourceStatus = STATUS_IDLE;

        reloadColumnList(mDbAdapter.fetchAllColumns(source != null ? source.sourceId : -1));
        reloadAllArticles(mDbAdapter.fetchAllArticles());
    }

    /**
     * Wipes the stored news data, the images, the article cache and every column's key list, but
     * keeps the column ids and lists. Later reads of a column see an empty list and queue a
     * refetch.
     */
    public synchronized void clearCachedData()
    {
        mDbAdapter.deleteAllNewsData();

        imageEngine.clear();
        articleCache.clear();

        for (Iterator<Map.Entry<Integer, ArrayList<String>>> it = articles.entrySet().iterator(); it.hasNext(); )
        {
           Map.Entry<Integer, ArrayList<String>> entry = it.next();
           ArrayList<String> colarticles = entry.getValue();
           colarticles.clear();
        }
        
        SettingsUtil.notifySettingsChanged(mContext, SettingsUtil.SETTINGS_CACHE_CLEARED, 0);
    }

    /**
     * Starts the handler thread at once, but no data is loaded until start() runs
     * MESSAGE_ENGINE_START on that thread.
     */
    public ServerEngine(Context context, Handler uihandler)
    {
        mContext = context;
        mUIHandler = uihandler;
        
        mIsNetworkAvailable = NetworkUtil.isNetworkAvailable(mContext);
        
        imageEngine = new ImageEngine(context, uihandler);

        initEngine();
    }

    public void start()
    {
    	// Queued like any request, so the caches stay empty until the handler thread reaches this
    	// message.
    	Message msg = mHandler.obtainMessage(MESSAGE_ENGINE_START);
    	msg.sendToTarget();
    }
    
    public void stop()
    {
    	// for stop immediately, we must clear the message queue
    	// at first, then to post the stopping message
    	mHandler.removeCallbacksAndMessages(null);

    	Message msg = mHandler.obtainMessage(MESSAGE_ENGINE_STOP);
    	msg.sendToTarget();
    }

    public void handleNotification(Message msg)
    {
        switch (msg.what)
        {
        case Constant.NOTIFY_SETTINGS_CHANGED:
            switch (msg.arg1)
            {
            }
            break;
        case Constant.NOTIFY_CONNECTION_CHANGED:
        	// Only the cached availability flag changes; the next engine start reads it.
        	mIsNetworkAvailable = NetworkUtil.isNetworkAvailable(mContext);
            break;
        }
    }
}
