/*
 * Holds the shared integer codes: article types 1 to 4, notification codes sent as Message.what
 * values (SettingsUtil posts NOTIFY_SETTINGS_CHANGED this way), and engine error codes 1 to 4.
 */
package com.prilerex.chinadaily.util;

public class Constant {
	public static final int ARTICLE_TYPE_NEWS = 1;
	public static final int ARTICLE_TYPE_PHOTO = 2;
	public static final int ARTICLE_TYPE_VIDEO = 3;
	public static final int ARTICLE_TYPE_SPECIAL = 4;
	
	/**
	 * The notification codes are grouped by hundreds and distinct from each other. Article and
	 * engine codes reuse the values 1 to 4, so the groups must not be mixed in one switch.
	 */
	public static final int NOTIFY_SERVER_MESSAGE = 101;
	public static final int NOTIFY_SOURCE_UPDATE = 102;
	public static final int NOTIFY_COLUMN_UPDATE = 103;
	public static final int NOTIFY_ARTICLE_UPDATE = 104;
	public static final int NOTIFY_ENGINE_ERROR = 105;
    public static final int NOTIFY_IMAGE_DOWNLOAD = 201;
    public static final int NOTIFY_SETTINGS_CHANGED = 301;
    public static final int NOTIFY_BREAKING_CHANGED = 501;
	public static final int NOTIFY_CONNECTION_CHANGED = 401;
    
	public static final int ENGINE_START_ERROR = 1;
	public static final int ENGINE_SOURCE_ERROR = 2;
	public static final int ENGINE_COLUMN_ERROR = 3;
	public static final int ENGINE_ARTICLE_ERROR = 4;
}
