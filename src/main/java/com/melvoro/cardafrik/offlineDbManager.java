/*
 * Keeps all local state of an Android card-and-chat app in one SQLite database: a fixed 56-card
 * deck, the hands, draw pile and played pile of an offline game against the computer, turn flags,
 * and chat, message, news, picture, coin and ad-unit records. onCreate builds every table, seeds
 * the single-row tables and the deck, then deals a first game through the handle it was given;
 * shareCards deals again on the open database. The play methods move rows between the human,
 * computer, onboard and market tables and flip the turn column in users. They treat the onboard
 * row with the highest id as the card in play and the market row with the highest id as the next
 * draw. The remaining methods are single-table reads and writes that return lists or hand-built
 * JSON-style strings. Apart from the first* variants, which write through the handle onCreate
 * holds, each method opens the database through getWritableDatabase.
 */
package com.melvoro.cardafrik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The platform calls onCreate the first time getWritableDatabase or getReadableDatabase finds no
 * database file, and onUpgrade when the stored schema version is lower than the one passed to
 * super; after that every public method reaches the same cached database object through
 * getWritableDatabase.
 */
public class offlineDbManager extends SQLiteOpenHelper {
    /**
     * File name of the database; the constructor passes it to super whatever name the caller
     * supplies.
     */
    public static final String DATABSE_NAME = "offlineDB";
    public static final int VERSION = 1;
    /**
     * Serves both as the table name of the human's hand and as the username of the human's users
     * row, so switchTurns(HUMAN, …) works only while the two stay equal.
     */
    public static final String HUMAN = "human";
    /**
     * Table name of the computer's hand; the computer's users row is named "system", not this
     * value.
     */
    public static final String COMPUTER = "computer";
    /**
     * Played pile; the row with the highest id is the card in play for every read that orders by
     * id DESC with LIMIT 1.
     */
    public static final String ONBOARD = "onboard";
    /**
     * Draw pile; the draws and marketSelect take the row with the highest id first.
     */
    public static final String MARKET = "market";
    public static final String USERS = "users";
    public static final String MESSAGES = "messages";
    public static final String CHAT = "chat";
    public static final String NEWS = "news";
    public static final String ADDS_PIC= "add_pics";
    public static final String CHAT_IMAGES = "chat_images";
    public static final String NEWS_IMAGE = "news_image";
    public static final String NOTIFICATION_TABLE = "notification_table";
    public static final String USER_COIN = "user_coin";
    public static final String WON_COIN = "won_coin";
    /**
     * Single-row table holding the time of the last news refresh.
     */
    public static final String LASTNEWSUPDATE= "last_news_update";
    /**
     * One delete time per chat_id, kept by processDeleteTime and read by selectFromDelete.
     */
    public static final String LASTDELETE = "last_delete";
    public static final String CARD_NAMES = "cardnames";
    /**
     * Column names shared by cardnames, the three hand tables and onboard.
     */
    public static final String CARD_NAME = "cardname";
    public static final String CARD_NUMBER = "cardnumber";
    public static final String CARD_SHAPE = "cardshape";
    public static final String ID = "id";
    /**
     * Names both a table and a column inside that table.
     */
    public static final String AD_UNIT_ID = "ad_unit_id";


    /**
     * The name, factory and version arguments are never used: super always receives DATABSE_NAME,
     * a null factory and VERSION, so every instance opens the same offlineDB file at schema
     * version 1.
     */
    public offlineDbManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, DATABSE_NAME, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
           // The helper runs this inside a transaction on a newly created file, so if any
           // statement below throws, the tables and seed rows roll back together and creation is
           // attempted again on the next open.
           System.out.println(">>>>>> public void onCreate(SQLiteDatabase db)>>>>onCreate <<<<<<<<<<<<<<<<<<<<<<<<<");

        // Master deck, one row per physical card. The deal methods read it by id and the Firebase
        // check methods read it by name; nothing outside onCreate inserts into it or deletes from
        // it.
        String CREATE_CARDNAMES = "CREATE TABLE " + CARD_NAMES + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CARD_NAME + " TEXT,"
                + CARD_NUMBER + " INTEGER,"
                + CARD_SHAPE + " TEXT"
                + ")";

        // The computer, human and market tables share this layout. visible is filled only by the
        // paths that move a card between tables (humanPlay, the draws, the refill, the system
        // plays), while the deal leaves it NULL; no read filters on it.
        String CREATE_COMPUTER = "CREATE TABLE " + COMPUTER + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " TEXT,"
                + CARD_NAME + " TEXT,"
                + CARD_NUMBER + " INTEGER,"
                + CARD_SHAPE + " TEXT"
                + ")";
        String CREATE_HUMAN = "CREATE TABLE " + HUMAN + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " TEXT,"
                + CARD_NAME + " TEXT,"
                + CARD_NUMBER + " INTEGER,"
                + CARD_SHAPE + " TEXT"
                + ")";
        String CREATE_MARKET = "CREATE TABLE " + MARKET + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " TEXT,"
                + CARD_NAME + " TEXT,"
                + CARD_NUMBER + " INTEGER,"
                + CARD_SHAPE + " TEXT"
                + ")";
        // altcardshape holds a shape requested after a card ("none" from the deal and system
        // plays, or what humanPlay and updateAltCardShape write). playedby is "human" or "system",
        // and viability is the text "1" on insert and "0" after updateAltCardShape or
        // updateViability.
        String CREATE_ON_BOARD = "CREATE TABLE " + ONBOARD + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " TEXT,"
                + CARD_NAME + " TEXT,"
                + CARD_NUMBER + " INTEGER,"
                + CARD_SHAPE + " TEXT,"
                + "altcardshape" + " TEXT,"
                + "playedby" + " TEXT,"
                + "viability" + " TEXT"
                + ")";
        // Two rows only, seeded below: id 1 "human" and id 2 "system". turn is 1 for whoever moves
        // next and 0 for the other, and numberofgames and wins feed the score methods.
        String CREATE_USERS = "CREATE TABLE " + USERS + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "turn" + " INTEGER,"
                + "username" + " TEXT,"
                + "numberofgames" + " INTEGER,"
                + "wins" + " INTEGER,"
                + "pic" + " TEXT"
                + ")";
        // refId is the external message key: insertMessages skips a message whose refId is already
        // stored, and updateMessageVisibility sets visible to 0 so selectAllMessages stops listing
        // it.
        String CREATE_MESSAGES = "CREATE TABLE " + MESSAGES + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " INTEGER,"
                + "refId" + " INTEGER,"
                + "sentBy" + " TEXT,"
                + "sentTo" + " TEXT,"
                + "winEvent" + " TEXT,"
                + "body" + " TEXT"
                + ")";
        // Picture rows addressed by the pair (refId, pic_name); pic holds the picture data as
        // text, which getAddsNamesDetails returns by name.
        String CREATE_ADDS_PIC = "CREATE TABLE " + ADDS_PIC + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " INTEGER,"
                + "refId" + " INTEGER,"
                + "pic_name" + " TEXT,"
                + "pic" + " TEXT"
                + ")";
        // inittime drives deleteNewsAfter24hours. saved is "n" on insert and "y" after saveNews,
        // and saved rows survive the timed purge. notifiable is matched against 'y' by
        // selectNotifiableNews and set to 'n' by updateNotifiableNews.
        String CREATE_NEWS = "CREATE TABLE " + NEWS + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " INTEGER,"
                + "refId" + " INTEGER,"
                + "headline" + " TEXT,"
                + "news_body" + " TEXT,"
                + "source" + " TEXT,"
                + "site" + " TEXT,"
                + "inittime" + " INTEGER,"
                + "exptime" + " INTEGER,"
                + "notifiable" + " TEXT,"
                + "saved" + " TEXT"
                + ")";
        // Images linked to a news item through refId; image holds either the data or the text
        // notSet that namesOfImagesToDownload searches for, and saved plays the same role as in
        // news for the timed purge.
        String CREATE_NEWS_IMAGE = "CREATE TABLE " + NEWS_IMAGE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "visible" + " INTEGER,"
                + "refId" + " INTEGER,"
                + "imageName" + " TEXT,"
                + "inittime" + " INTEGER,"
                + "expireTime" + " INTEGER,"
                + "image" + " TEXT,"
                + "saved" + " TEXT"
                + ")";
        // Single-row table: the one row inserted below gets id 1, which selectNotificationStat
        // reads and which updateNotificationTable changes without a WHERE clause.
        String CREATE_NOTIFICATION = "CREATE TABLE " + NOTIFICATION_TABLE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pending_request" + " TEXT,"
                + "games_in_play" + " TEXT,"
                + "competition" + " TEXT"
                + ")";
        // One row per user, created by createCoinTable; coins, bet_amount and game_over are read
        // and written by user name.
        String CREATE_USER_COIN = "CREATE TABLE " + USER_COIN + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user" + " TEXT,"
                + "game_over" + " INTEGER,"
                + "coins" + " INTEGER,"
                + "bet_amount" + " INTEGER"
                + ")";
        // One row per user with a single amount, read by pendinWonAmount and set by
        // updatpendinWonAmount.
        String CREATE_WON_COIN = "CREATE TABLE " + WON_COIN + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user" + " TEXT,"
                + "amount" + " INTEGER"
                + ")";
        // Rows are looked up by ad_unit_location. That column is declared without a type, so
        // SQLite gives it no affinity and keeps the text values inserted below as text.
        String CREATE_AD_UNIT_ID = "CREATE TABLE " + AD_UNIT_ID + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ad_id" + " TEXT,"
                + "ad_unit_id" + " TEXT,"
                + "ad_unit_location"
                + ")";
        // Image data per chat message, looked up by message_id; getImageFromChatImageTable takes
        // the newest row when a message has several.
        String CREATE_CHAT_IMAGES = "CREATE TABLE " + CHAT_IMAGES + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chat_id" + " TEXT,"
                + "message_id" + " TEXT,"
                + "image_string" + " TEXT"
                + ")";
        // id is the local row number that orders pages newest first and that the update methods
        // address. message_id is the external key used by checkIfCahtMessageExistsOnPhone and
        // selecChatWithHighestId, and privacy splits one chat_id into separate streams in the
        // paging queries.
        String CREATE_CHAT = "CREATE TABLE " + CHAT + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chat_id" + " TEXT,"
                + "message_id" + " TEXT,"
                + "messages" + " TEXT, "
                + "sender" + " TEXT,"
                + "receiver" + " TEXT,"
                + "dTime" + " TEXT,"
                + "delivered" + " TEXT,"
                + "type" + " TEXT,"
                + "thumbNail" + " TEXT,"
                + "downloaded" + " TEXT,"
                + "senderPhonePath" + " TEXT,"
                + "privacy" + " TEXT"
                + ")";
        // Creates the last_delete table, one delete_time per chat_id.
        String CREATE_LASTUPDATE = "CREATE TABLE " + LASTDELETE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chat_id" + " TEXT,"
                + "delete_time" + " TEXT"
                + ")";
        // Holds a single row whose d_time is read by getNewsUpdateTime.
        String CREATE_LASTNEWSUPDATE = "CREATE TABLE " + LASTNEWSUPDATE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "d_time" + " TEXT"
                + ")";

        // Every table must exist before the seed inserts below and before firstCardShare, which
        // reads cardnames and writes the four game tables.
        db.execSQL(CREATE_CARDNAMES);
        db.execSQL(CREATE_COMPUTER);
        db.execSQL(CREATE_HUMAN);
        db.execSQL(CREATE_MARKET);
        db.execSQL(CREATE_ON_BOARD);
        db.execSQL(CREATE_USERS);
        db.execSQL(CREATE_MESSAGES);
        db.execSQL(CREATE_ADDS_PIC);
        db.execSQL(CREATE_NEWS);
        db.execSQL(CREATE_NEWS_IMAGE);
        db.execSQL(CREATE_NOTIFICATION);
        db.execSQL(CREATE_USER_COIN);
        db.execSQL(CREATE_WON_COIN);
        db.execSQL(CREATE_AD_UNIT_ID);
        db.execSQL(CREATE_CHAT_IMAGES);
        db.execSQL(CREATE_CHAT);
        db.execSQL(CREATE_LASTUPDATE);
        db.execSQL(CREATE_LASTNEWSUPDATE);

        // One ContentValues is reused for the four ad rows: each put replaces the value under the
        // same key, so every insert carries only the latest three values, giving one row each for
        // offline_board, online_board, news_details and reward_video.
        ContentValues contentValues9 = new ContentValues();
        contentValues9.put("ad_id", "YOUR_ADMOB_APP_ID");
        contentValues9.put("ad_unit_id", "YOUR_OFFLINE_BOARD_AD_UNIT_ID");
        contentValues9.put("ad_unit_location", "offline_board");
        db.insert(AD_UNIT_ID, null, contentValues9);


        contentValues9.put("ad_id", "YOUR_ADMOB_APP_ID");
        contentValues9.put("ad_unit_id", "YOUR_ONLINE_BOARD_AD_UNIT_ID");
        contentValues9.put("ad_unit_location", "online_board");
        db.insert(AD_UNIT_ID, null, contentValues9);


        contentValues9.put("ad_id", "YOUR_ADMOB_APP_ID");
        contentValues9.put("ad_unit_id", "YOUR_NEWS_DETAILS_AD_UNIT_ID");
        contentValues9.put("ad_unit_location", "news_details");
        db.insert(AD_UNIT_ID, null, contentValues9);


        contentValues9.put("ad_id", "YOUR_ADMOB_APP_ID");
        contentValues9.put("ad_unit_id", "YOUR_REWARD_VIDEO_AD_UNIT_ID");
        contentValues9.put("ad_unit_location", "reward_video");
        db.insert(AD_UNIT_ID, null, contentValues9);


        // As the first row of a new AUTOINCREMENT table this row gets id 1; all three counters
        // start as the text "0".
        ContentValues notificationRow = new ContentValues();
        notificationRow.put("pending_request", "0");
        notificationRow.put("games_in_play", "0");
        notificationRow.put("competition", "0");
        db.insert(NOTIFICATION_TABLE, null, notificationRow);

        // Seeding one row means getNewsUpdateTime has a value from the start, and
        // updateNewsUpdateTime, which has no WHERE clause, always has exactly this row to change.
        ContentValues updateT = new ContentValues();
        updateT.put("d_time", "123456789");
        db.insert(LASTNEWSUPDATE, null, updateT);

        // Row under chat_id "none"; each real chat gets its own row through processDeleteTime.
        ContentValues updateTime = new ContentValues();
        updateTime.put("delete_time", "1");
        updateTime.put("chat_id", "none");
        db.insert(LASTDELETE, null, updateTime);


        // The ids are given explicitly, so the human is id 1 and the system id 2, and the human
        // starts with turn 1. The same ContentValues is overwritten key by key for the second row.
        ContentValues bootC = new ContentValues();
        bootC.put("id", "1");
        bootC.put("turn", "1");
        bootC.put("username", "human");
        bootC.put("numberofgames", "0");
        bootC.put("wins", "0");
        bootC.put("pic", "default_pic");
        db.insert(USERS, null, bootC);

        bootC.put("id", "2");
        bootC.put("turn", "0");
        bootC.put("username", "system");
        bootC.put("numberofgames", "0");
        bootC.put("wins", "0");
        bootC.put("pic", "default_pic");
        db.insert(USERS, null, bootC);

        // The deck goes in in a fixed order, so this new table numbers the cards 1 to 56. It holds
        // 12 circles and 12 triangles (1–5, 7, 8, 10–14), 10 crosses and 10 squares (1–5, 7, 10,
        // 11, 13, 14), 7 stars (1–5, 7, 8) and 5 whot cards. The deal methods call randomGen(56,
        // 56) and fetch cards by these ids, so changing the count means changing those calls.
        ContentValues cardSetUp = new ContentValues();
        cardSetUp.put(CARD_NAME, "c1");
        cardSetUp.put(CARD_NUMBER, "1");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c2");
        cardSetUp.put(CARD_NUMBER, "2");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c3");
        cardSetUp.put(CARD_NUMBER, "3");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c4");
        cardSetUp.put(CARD_NUMBER, "4");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c5");
        cardSetUp.put(CARD_NUMBER, "5");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c7");
        cardSetUp.put(CARD_NUMBER, "7");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c8");
        cardSetUp.put(CARD_NUMBER, "8");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c10");
        cardSetUp.put(CARD_NUMBER, "10");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c11");
        cardSetUp.put(CARD_NUMBER, "11");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c12");
        cardSetUp.put(CARD_NUMBER, "12");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c13");
        cardSetUp.put(CARD_NUMBER, "13");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "c14");
        cardSetUp.put(CARD_NUMBER, "14");
        cardSetUp.put(CARD_SHAPE, "circle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t1");
        cardSetUp.put(CARD_NUMBER, "1");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t2");
        cardSetUp.put(CARD_NUMBER, "2");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t3");
        cardSetUp.put(CARD_NUMBER, "3");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t4");
        cardSetUp.put(CARD_NUMBER, "4");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t5");
        cardSetUp.put(CARD_NUMBER, "5");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t7");
        cardSetUp.put(CARD_NUMBER, "7");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t8");
        cardSetUp.put(CARD_NUMBER, "8");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t10");
        cardSetUp.put(CARD_NUMBER, "10");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t11");
        cardSetUp.put(CARD_NUMBER, "11");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t12");
        cardSetUp.put(CARD_NUMBER, "12");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t13");
        cardSetUp.put(CARD_NUMBER, "13");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "t14");
        cardSetUp.put(CARD_NUMBER, "14");
        cardSetUp.put(CARD_SHAPE, "triangle");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k1");
        cardSetUp.put(CARD_NUMBER, "1");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k2");
        cardSetUp.put(CARD_NUMBER, "2");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k3");
        cardSetUp.put(CARD_NUMBER, "3");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k4");
        cardSetUp.put(CARD_NUMBER, "4");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k5");
        cardSetUp.put(CARD_NUMBER, "5");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k7");
        cardSetUp.put(CARD_NUMBER, "7");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k10");
        cardSetUp.put(CARD_NUMBER, "10");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k11");
        cardSetUp.put(CARD_NUMBER, "11");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k13");
        cardSetUp.put(CARD_NUMBER, "13");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "k14");
        cardSetUp.put(CARD_NUMBER, "14");
        cardSetUp.put(CARD_SHAPE, "cross");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq1");
        cardSetUp.put(CARD_NUMBER, "1");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq2");
        cardSetUp.put(CARD_NUMBER, "2");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq3");
        cardSetUp.put(CARD_NUMBER, "3");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq4");
        cardSetUp.put(CARD_NUMBER, "4");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq5");
        cardSetUp.put(CARD_NUMBER, "5");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq7");
        cardSetUp.put(CARD_NUMBER, "7");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq10");
        cardSetUp.put(CARD_NUMBER, "10");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq11");
        cardSetUp.put(CARD_NUMBER, "11");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq13");
        cardSetUp.put(CARD_NUMBER, "13");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "sq14");
        cardSetUp.put(CARD_NUMBER, "14");
        cardSetUp.put(CARD_SHAPE, "square");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st1");
        cardSetUp.put(CARD_NUMBER, "1");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st2");
        cardSetUp.put(CARD_NUMBER, "2");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st3");
        cardSetUp.put(CARD_NUMBER, "3");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st4");
        cardSetUp.put(CARD_NUMBER, "4");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st5");
        cardSetUp.put(CARD_NUMBER, "5");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st7");
        cardSetUp.put(CARD_NUMBER, "7");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "st8");
        cardSetUp.put(CARD_NUMBER, "8");
        cardSetUp.put(CARD_SHAPE, "star");
        db.insert(CARD_NAMES, null, cardSetUp);

        // All five whot cards share number 20 and differ only by name. checksForHuman and pcPlay
        // accept a 20 on any board card, and names must stay unique because played and drawn cards
        // are deleted by name.
        cardSetUp.put(CARD_NAME, "w1");
        cardSetUp.put(CARD_NUMBER, "20");
        cardSetUp.put(CARD_SHAPE, "whot");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "w2");
        cardSetUp.put(CARD_NUMBER, "20");
        cardSetUp.put(CARD_SHAPE, "whot");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "w3");
        cardSetUp.put(CARD_NUMBER, "20");
        cardSetUp.put(CARD_SHAPE, "whot");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "w4");
        cardSetUp.put(CARD_NUMBER, "20");
        cardSetUp.put(CARD_SHAPE, "whot");
        db.insert(CARD_NAMES, null, cardSetUp);

        cardSetUp.put(CARD_NAME, "w5");
        cardSetUp.put(CARD_NUMBER, "20");
        cardSetUp.put(CARD_SHAPE, "whot");
        db.insert(CARD_NAMES, null, cardSetUp);

        // Deals through the handle passed in: calling getWritableDatabase while onCreate runs
        // would make the helper throw for a recursive open, which is why the first* variants
        // exist.
        firstCardShare(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Returns every deck card as a three-item list [name, number, shape], numbers as digit strings
     * such as "20", in the order the cursor yields them; the three arrays only mirror what goes
     * into the lists.
     */
    public List entireCardList() {
        List entireCardInfo = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectAllFromEntireCard = "SELECT * FROM " + CARD_NAMES + " WHERE 1";

        Cursor cursor = db.rawQuery(selectAllFromEntireCard, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list comes back; the reads below use the same pattern.
        cursor.moveToFirst();
        String[] names = new String[cursor.getCount()];
        String[] numbers = new String[cursor.getCount()];
        String[] shapes = new String[cursor.getCount()];
        int g = 0;
        while (!cursor.isAfterLast()) {
            List oneCardInfo = new ArrayList<>();
            names[g] = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            numbers[g] = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            shapes[g] = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
            oneCardInfo.add(names[g]);
            oneCardInfo.add(numbers[g]);
            oneCardInfo.add(shapes[g]);
            entireCardInfo.add(oneCardInfo);
            g++;
            cursor.moveToNext();
        }
        return entireCardInfo;
    }

    /**
     * Returns noToGen distinct integers from 1 to cardTotal in random order by drawing and
     * discarding repeats. noToGen must not exceed cardTotal or the loop can never finish, and with
     * noToGen 0 it returns an empty list without drawing. randomGen(56, 56) is therefore a full
     * shuffle of the deck ids, and randomGen(n, n) a shuffle of positions 1 to n.
     */
    public ArrayList randomGen(int noToGen, int cardTotal){
        ArrayList <Integer> uniqueRandomNos = new ArrayList<>();
        Random rand = new Random();
        while(uniqueRandomNos.size() <noToGen) {
            // nextInt(cardTotal) yields 0 to cardTotal-1, and adding 1 gives 1 to cardTotal,
            // matching deck ids that start at 1 and the -1 that
            // removeFromPlayedCardsAndInsertIntoMarket applies to turn them back into list
            // indexes; cardTotal 3 gives 1, 2 or 3.
            int rIndex = rand.nextInt(cardTotal) + 1;
            // contains on an Integer list compares by value, so a repeated draw is dropped and the
            // loop keeps drawing; near the end of a 56-card shuffle most draws are repeats.
            if(!uniqueRandomNos.contains(rIndex)) {
                uniqueRandomNos.add(rIndex);
            }
        }
        return uniqueRandomNos;
    }



    /**
     * Appends one card to the named table (human, computer or market) through its own writable
     * handle; only name, number and shape are set.
     */
    public void addCard(String table, String cardName, int idNumber, String shape){
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, idNumber);
        contentValues.put(CARD_SHAPE, shape);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(table,null,contentValues);
    }
    /**
     * Same insert as addCard through a handle supplied by the caller, for use inside onCreate
     * where getWritableDatabase cannot be called.
     */
    public void firstAddCard(SQLiteDatabase db,String table, String cardName, int idNumber, String shape){
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, idNumber);
        contentValues.put(CARD_SHAPE, shape);
        db.insert(table,null,contentValues);
    }

    /**
     * Appends a row to the played pile with the extra board fields; the deal passes "none",
     * "human" and "1" for altcardshape, playedby and viability.
     */
    public void addOnBoardCard(String table, String cardName, int idNumber, String shape, String altCardShape, String by, String viable){
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, idNumber);
        contentValues.put(CARD_SHAPE, shape);
        contentValues.put("altcardshape", altCardShape);
        contentValues.put("playedby", by);
        contentValues.put("viability", viable);
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(table,null,contentValues);
    }
    /**
     * Same as addOnBoardCard through a caller-supplied handle, used by firstCardShare during
     * onCreate.
     */
    public void firstAddOnBoardCard(SQLiteDatabase db,String table, String cardName, int idNumber, String shape, String altCardShape, String by, String viable){
        ContentValues contentValues = new ContentValues();
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, idNumber);
        contentValues.put(CARD_SHAPE, shape);
        contentValues.put("altcardshape", altCardShape);
        contentValues.put("playedby", by);
        contentValues.put("viability", viable);
        db.insert(table,null,contentValues);
    }

    /**
     * Deals a game: shuffles ids 1–56, looks each up in cardnames and appends it to a table chosen
     * by its position in the shuffle, giving 5 human, 5 computer, 1 board and 45 market cards.
     * Rows are only appended, so earlier hands stay unless truncate cleared the game tables first.
     */
    public void shareCards() {
        System.out.println("ABOUT TO SHARE CARDS>>>>>>>>>>>>>>>>>>");
        ArrayList<Integer> shuffledIds = randomGen(56,56);
        int board = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < shuffledIds.size(); i++){
            String table = CARD_NAMES;
            String column ="id";
            // The id is quoted, but comparing it with the INTEGER PRIMARY KEY applies integer
            // affinity, so '17' still matches row 17.
            String selectQueryCardName = "SELECT * FROM " + table + " " + " WHERE " + column + " ='" + shuffledIds.get(i) + "'";
            Cursor cursor = db.rawQuery(selectQueryCardName, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()){
                String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
                String cardNo = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
                String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
                // cardnumber is an INTEGER column, so getString returns plain digits such as "14",
                // which parseInt reads directly.
                int cardNoInt = Integer.parseInt(cardNo);
                /**
                 * positions 0 to 4 go to the human
                 * positions 5 to 9 go to the computer
                 * position 10 is the board card
                 * the rest go to the market
                 */
                if(i <5){
                    addCard(HUMAN, cardName, cardNoInt, cardShape);
                }   else if(i >=5 && i <10){
                    addCard(COMPUTER, cardName, cardNoInt, cardShape);
                }   else if(i ==10){
                    addOnBoardCard(ONBOARD, cardName, cardNoInt, cardShape, "none", "human", "1");
                    // Only the board card's number is remembered; it decides after the loop
                    // whether the opening card has to be covered.
                    board = cardNoInt;
                }  else if(i >10){
                    addCard(MARKET, cardName, cardNoInt, cardShape);
                }

            }
        }
        // An opening 1, 2, 14 or whot (20) gets a non-special market card moved on top of it. The
        // special card stays in onboard underneath, and since reads take the highest id the new
        // card is the one in play. Example: an opening 14 triangle leads to
        // replaceOnboardCardAfterSharing, while an opening 7 star leaves the deal as dealt.
        if(board == 1 || board == 2 || board == 14 || board == 20 ){
            replaceOnboardCardAfterSharing();
        }

    }

    /**
     * Same deal as shareCards with every write and the cover step going through the handle
     * onCreate holds; it runs once at creation, so a game exists before any other method opens the
     * database.
     */
    public void firstCardShare(SQLiteDatabase db) {
        System.out.println("ABOUT TO SHARE CARDS>>>>>>>>>>>>>>>>>>");
        ArrayList<Integer> shuffledIds = randomGen(56,56);
        int board = 0;
        for (int i = 0; i < shuffledIds.size(); i++){
            String table = CARD_NAMES;
            String column ="id";
            String selectQueryCardName = "SELECT * FROM " + table + " " + " WHERE " + column + " ='" + shuffledIds.get(i) + "'";
            Cursor cursor = db.rawQuery(selectQueryCardName, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()){
                String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
                String cardNo = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
                String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
                int cardNoInt = Integer.parseInt(cardNo);
                /**
                 * positions 0 to 4 go to the human
                 * positions 5 to 9 go to the computer
                 * position 10 is the board card
                 * the rest go to the market
                 */
                if(i <5){
                    firstAddCard(db, HUMAN, cardName, cardNoInt, cardShape);
                }   else if(i >=5 && i <10){
                    firstAddCard(db,  COMPUTER, cardName, cardNoInt, cardShape);
                }   else if(i ==10){
                    firstAddOnBoardCard(db, ONBOARD, cardName, cardNoInt, cardShape, "none", "human", "1");
                    board = cardNoInt;
                }  else if(i >10){
                    firstAddCard(db, MARKET, cardName, cardNoInt, cardShape);
                }

            }
        }
        if(board == 1 || board == 2 || board == 14 || board == 20 ){
            // Covers a special opening card through the same handle, for the reason given at the
            // call in onCreate.
            firstReplaceOnboardCardAfterSharing(db);
        }

    }


    /**
     * Shuffles the deck like shareCards but writes nothing locally: it only reads cardnames and
     * returns a map from slash-separated paths to values describing one new online game. Card
     * paths map to a holder value or "market_card", and the details entries record the board card,
     * start flags and timestamps.
     */
    public Map onlineCardShare(String activeGameKey, String gameId, String humanTurn, String computerTurn, String facebookId, String initialCircle, String pic) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Card entries go straight under Games/<gameId>/, the game's state under its details/
        // child, and the list entry under ActiveGamesList/<activeGameKey>/.
        String perGamePath = "Games/"+gameId+"/";
        String perGameShortDetailPath = "Games/"+gameId+"/details/";
        String perActiveGamePath = "ActiveGamesList/"+activeGameKey+"/";
        ArrayList<Integer> shuffledIds = randomGen(56,56);
        Map baseCard = new HashMap<>();
        for (int i = 0; i < shuffledIds.size(); i++){
            String table = CARD_NAMES;
            String column ="id";
            String selectQueryCardName = "SELECT * FROM " + table + " " + " WHERE " + column + " ='" + shuffledIds.get(i) + "'";
            Cursor cursor = db.rawQuery(selectQueryCardName, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()){
                String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
                String cardNo = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
                String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
                int cardNoInt = Integer.parseInt(cardNo);
                /**
                 * positions 0 to 4 go to the human
                 * positions 5 to 9 go to the computer
                 * position 10 is the board card
                 * the rest go to the market
                 */
                if(i <5){
                    // Each card name becomes a key whose value says who holds it: the first five
                    // cards get humanTurn, the next five computerTurn, the rest "market_card".
                    // Unlike the local deal, a special opening card is not covered here.
                    baseCard.put(perGamePath +cardName, humanTurn);
                }   else if(i >=5 && i <10){
                    baseCard.put( perGamePath +cardName, computerTurn);
                }   else if(i ==10){
                    // The board card is stored once, by name, in details/onboardCard rather than
                    // as a holder value on its card path.
                    baseCard.put( perGameShortDetailPath+"onboardCard", cardName);
                } else if(i> 10){
                    baseCard.put( perGamePath +cardName, "market_card");
                }
            }
        }

        /**
         * game details and the active game entry
         */
        baseCard.put( perGameShortDetailPath+"altCardShape", "any");
        baseCard.put( perGameShortDetailPath+"wonBy", "notSet");
        baseCard.put( perGameShortDetailPath+"viability", "true");
        baseCard.put( perGameShortDetailPath+"/"+humanTurn, 0);
        baseCard.put( perGameShortDetailPath+"/"+computerTurn, 0);
        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with its own
        // clock time when the write is applied, so every time field in this map comes from the
        // server, not the phone.
        baseCard.put( perGameShortDetailPath+"lastPlayedTime", ServerValue.TIMESTAMP);
        baseCard.put( perGameShortDetailPath+"now", ServerValue.TIMESTAMP);
        // The online game starts with computerTurn to move.
        baseCard.put( perGameShortDetailPath+"turn", computerTurn);
        baseCard.put( perGameShortDetailPath+"startTime", ServerValue.TIMESTAMP);
        baseCard.put( perActiveGamePath+"startTime", ServerValue.TIMESTAMP);
        baseCard.put( perActiveGamePath+"name", "Comp"+humanTurn+"Vrs"+computerTurn);
        baseCard.put( perActiveGamePath+"Status", "inplay");
        baseCard.put( perActiveGamePath+"timer", "10");
        // Adds a token flag under notifications/<facebookId> in the same map.
        baseCard.put( "notifications/"+facebookId+"/token", true);
        System.out.println("baseCard ::: " + baseCard);
return baseCard;

    }

    /**
     * Returns the card in play, the onboard row with the highest id, as a seven-item list [name,
     * number, shape, playedBy, viability, id, altCardShape]; position is the only way to tell the
     * fields apart, so the order is part of the result. An empty list comes back when nothing has
     * been played.
     */
    public List onBoardCard(){
        String selectOneFromPlayedCards = "SELECT * FROM " + ONBOARD + " WHERE 1";
        String spaceDesc = " ORDER BY id DESC ";

        // The pieces join into "SELECT * FROM onboard WHERE 1 ORDER BY id DESC LIMIT 1 "; the
        // spaces around ORDER BY id DESC keep the tokens apart.
        selectOneFromPlayedCards += spaceDesc;
        String limit1 = "LIMIT 1 ";
        selectOneFromPlayedCards += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectOneFromPlayedCards, null);
        cursor.moveToFirst();
        List newestBoardCard = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            String cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
            String playedBy = cursor.getString(cursor.getColumnIndex("playedby"));
            String viability = cursor.getString(cursor.getColumnIndex("viability"));
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String altCardShape = cursor.getString(cursor.getColumnIndex("altcardshape"));
            newestBoardCard.add(cardName);
            newestBoardCard.add(cardNumber);
            newestBoardCard.add(cardShape);
            newestBoardCard.add(playedBy);
            newestBoardCard.add(viability);
            newestBoardCard.add(id);
            newestBoardCard.add(altCardShape);
            cursor.moveToNext();
        }
        System.out.println(newestBoardCard+">>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<");
        return newestBoardCard;
    }
    /**
     * Returns the computer's hand as [name, number, shape] lists, numbers as digit strings; empty
     * when the hand is empty.
     */
    public List computersCards(){
        String table = COMPUTER;
        String selectAllFromComputerCardTable = "SELECT * FROM " + table + " WHERE 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllFromComputerCardTable, null);
        cursor.moveToFirst();
        List<List> handCards = new ArrayList<>();
        while (!cursor.isAfterLast()){
            List oneCard= new ArrayList<>();
            String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            String cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
            oneCard.add(cardName);
            oneCard.add(cardNumber);
            oneCard.add(cardShape);
            handCards.add(oneCard);
            cursor.moveToNext();
        }
        return handCards;
    }
    /**
     * Returns the human's hand in the same [name, number, shape] form as computersCards.
     */
    public List humansCards(){
        String table = HUMAN;
        String selectAllFromHumanCardTable = "SELECT * FROM " + table + " WHERE 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllFromHumanCardTable, null);
        cursor.moveToFirst();
        List<List> handCards = new ArrayList<>();
        while (!cursor.isAfterLast()){
            List oneCard= new ArrayList<>();
            String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            String cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
            oneCard.add(cardName);
            oneCard.add(cardNumber);
            oneCard.add(cardShape);

            handCards.add(oneCard);
            cursor.moveToNext();
        }
        return handCards;
    }




    /**
     * Clears the four per-game tables and leaves cardnames, users and every other table intact.
     * AUTOINCREMENT ids are not reused after a delete, so cards dealt later still get higher ids
     * than anything played before, which keeps the highest-id rules for the board and the market
     * valid.
     */
    public void truncate(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(HUMAN, null, null );
        db.delete(COMPUTER, null, null );
        db.delete(ONBOARD, null, null );
        db.delete(MARKET, null, null );
    }
    /**
     * Removes every news row; news_image rows stay.
     */
    public void truncateNews(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(NEWS, null, null );
    }

    /**
     * Checks a move for an online game using only the deck: both cards are looked up by name in
     * cardnames, then checksForHuman decides. On success checkHumanPlayedCardNo may pass the local
     * turn to the system row and true is returned; otherwise false. Both names are expected in
     * cardnames, since checksForHuman dereferences the looked-up values.
     */
    public boolean firebaseHumanPlay(String humanCardName, String boardCardName, String boardAltCardShape) {
        boolean success = true;
        System.out.println("humanPlay()");
        SQLiteDatabase db = this.getWritableDatabase();
        // cardName in the SQL matches the cardname column because SQLite column names are
        // case-insensitive; the name itself is bound through bindArgs.
        String selectQueryCardName = "SELECT * FROM " + CARD_NAMES + " WHERE cardName=?";
        Cursor cursor = db.rawQuery(selectQueryCardName, bindArgs(humanCardName));
        cursor.moveToFirst();

        String cardName = null;
        String cardNumber = null;
        String cardShape = null;
        if (!cursor.isAfterLast()){
            cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
        }

        System.out.println("humanPlay()");
        String selectQueryOnBoard = "SELECT * FROM " + CARD_NAMES + " WHERE cardName=?";

        Cursor boardCursor = this.getWritableDatabase().rawQuery(selectQueryOnBoard, bindArgs(boardCardName));
        boardCursor.moveToFirst();

        String boardName = null;
        String boardNumber = null;
        String boardShape = null;
        if (!boardCursor.isAfterLast()){
            boardName = boardCursor.getString(boardCursor.getColumnIndex(CARD_NAME));
            boardNumber = boardCursor.getString(boardCursor.getColumnIndex(CARD_NUMBER));
            boardShape = boardCursor.getString(boardCursor.getColumnIndex(CARD_SHAPE));
        }
        System.out.println("........"+boardName+"''''"+boardNumber+".////.."+boardShape+">>>>"+boardAltCardShape);
        // The alt shape used here comes from the caller, not from the onboard table.
        if (checksForHuman(cardNumber, cardShape, boardNumber, boardShape, boardAltCardShape)){
            checkHumanPlayedCardNo(cardNumber);
        } else {
            System.out.print("against");
            success = false;
        }
        return success;
    }


    /**
     * Plays a card from the human's hand onto the board: returns 1 and moves the card when
     * checksForHuman accepts it against the card in play, or returns 0 and changes nothing when it
     * is rejected. altCardName is stored with the played card as the next requested shape. The
     * card must be in the human table and the board must hold a card, since checksForHuman
     * dereferences both.
     */
    public int humanPlay(String cardName, String altCardName) {
        System.out.println("humanPlay()");

        SQLiteDatabase db = this.getWritableDatabase();
        String table = HUMAN;
        // Looking the card up in the human table rather than the deck means only a card actually
        // held can be played.
        String selectQueryCardName = "SELECT * FROM " + table + " WHERE cardName=?";
        Cursor cursor = db.rawQuery(selectQueryCardName, bindArgs(cardName));
        cursor.moveToFirst();

        String playedName = null;
        String playedNumber = null;
        String playedShape = null;
        if (!cursor.isAfterLast()){
            playedName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            playedNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            playedShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
        }

        // Same newest-row query as onBoardCard without the always-true WHERE.
        String selectOneFromPlayedCards = "SELECT * FROM " + ONBOARD;
        String spaceDesc = " ORDER BY id DESC ";

        selectOneFromPlayedCards += spaceDesc;
        String limit1 = "LIMIT 1 ";
        selectOneFromPlayedCards += limit1;
        Cursor boardCursor = db.rawQuery(selectOneFromPlayedCards, null);
        boardCursor.moveToFirst();
        String boardCardName = null;
        String boardCardNumber = null;
        String boardCardShape = null;
        String boardAltCardShape = null;
        if (!boardCursor.isAfterLast()){
            boardCardName = boardCursor.getString(boardCursor.getColumnIndex(CARD_NAME));
            boardCardNumber = boardCursor.getString(boardCursor.getColumnIndex(CARD_NUMBER));
            boardCardShape = boardCursor.getString(boardCursor.getColumnIndex(CARD_SHAPE));
            boardAltCardShape = boardCursor.getString(boardCursor.getColumnIndex("altcardshape"));
            System.out.println("........"+boardCardName+"''''"+boardCardNumber+".////.."+boardCardShape+">>>>"+boardAltCardShape);
        }
        int cardIsPlayed=0;
    if (checksForHuman(playedNumber, playedShape, boardCardNumber, boardCardShape, boardAltCardShape)){

        // The card leaves the hand before it is added to the pile; deck names are unique, so the
        // delete removes only this card.
        db.execSQL("DELETE FROM " + table + " WHERE cardName=?", bindArgs(cardName));
      ContentValues contentValues = new ContentValues();
       contentValues.put("visible", "1");
       contentValues.put(CARD_NAME, playedName);
       contentValues.put(CARD_NUMBER, playedNumber);
       contentValues.put(CARD_SHAPE, playedShape);
       // The key altCardShape fills the altcardshape column because SQLite matches column names
       // case-insensitively.
       contentValues.put("altCardShape", altCardName);
       contentValues.put("playedby", "human");
       contentValues.put("viability", "1");
       db.insert(ONBOARD,null,contentValues);
        // The turn is decided only after the card is on the board, from the played number.
        checkHumanPlayedCardNo(playedNumber);
        cardIsPlayed = 1;
    } else {
        System.out.print("against");
      cardIsPlayed = 0;
    }
        return cardIsPlayed;
    }

    /**
     * Returns the deck number of a card name as a digit string, or null when the name is not in
     * cardnames.
     */
    public String FirebasecheckHumanPlayedCardNo(String cardName) {
        System.out.println("FirebasecheckHumanPlayedCardNo()");
        String cardNumber = null;
        SQLiteDatabase db = this.getWritableDatabase();


        String selectQueryCardName = "SELECT * FROM " + CARD_NAMES + " WHERE cardName=?";
        Cursor cursor = db.rawQuery(selectQueryCardName, bindArgs(cardName));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
        }
        return cardNumber;
    }
    /**
     * Same lookup as FirebasecheckHumanPlayedCardNo, under a name for the board card.
     */
    public String FirebasecheckBoardCardNo(String cardName) {
        System.out.println("FirebasecheckHumanPlayedCardNo()");
        String cardNumber = null;
        SQLiteDatabase db = this.getWritableDatabase();


        String selectQueryCardName = "SELECT * FROM " + CARD_NAMES + " WHERE cardName=?";
        Cursor cursor = db.rawQuery(selectQueryCardName, bindArgs(cardName));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
        }
        return cardNumber;
    }

    /**
     * Returns false only when every way of matching fails: the numbers differ, the shapes differ,
     * the card is not a whot (20), its shape is not the requested alt shape, and the alt shape is
     * not "any" in any letter case. All five arguments must be non-null.
     */
    public boolean checksForHuman(String humanCardNo, String humanCardShape, String onBoardCardNo, String onBoardCardShape, String altCardShape) {
        boolean success = true;
        System.out.println("checksForHuman()");
        // Example: a 5 circle against a 7 triangle with alt "none" fails all five tests and is
        // rejected; the same card with alt "circle", or a 7 square on that 7 triangle, is
        // accepted.
        if ((!humanCardNo.equals(onBoardCardNo)) && (!humanCardShape.equals(onBoardCardShape)) && (!humanCardNo.equals("20"))
                && (!humanCardShape.equals(altCardShape)) && (!altCardShape.equalsIgnoreCase("any"))){
            success = false;
            System.out.println(">>>>>>>>>checksForHuman FAILED"+humanCardNo+":"+onBoardCardNo+":"+humanCardShape+":"+onBoardCardShape+":"+altCardShape);
        } else{
            System.out.println("checksForHuman passe");
            System.out.println(">>>>>>>>>checksForHuman success"+humanCardNo+":"+onBoardCardNo+":"+humanCardShape+":"+onBoardCardShape+":"+altCardShape);
       }
        return success;
    }

    /**
     * Only the number decides; the values are digit strings read from the INTEGER column, so "1",
     * "2" and "14" are compared as text.
     */
    public void checkHumanPlayedCardNo(String cardNumber) {
        System.out.println("checkHumanPlayedCardNo()");

        // 1, 2 and 14 let the human play again; any other card passes the turn
        if ((!cardNumber.equals("1")) && (!cardNumber.equals("2")) && (!cardNumber.equals("14"))){

            // The system row is set to 1 before the human row is cleared, by two separate updates
            // on users.
            switchTurns("system",1);
            switchTurns(HUMAN,0);


        }
    }


    /**
     * Returns the username of a users row whose turn is 1, such as "human" or "system", or null
     * when no row has it; the quoted '1' matches because turn has integer affinity.
     */
    public String checkTurn() {
        String selectOneFromPlayedCards = "SELECT * FROM " + USERS
                + " WHERE turn='1'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectOneFromPlayedCards, null);
        cursor.moveToFirst();
        String PlayedBy = null;
        if (!cursor.isAfterLast()){
            PlayedBy = cursor.getString(cursor.getColumnIndex("username"));
        }
        return PlayedBy;
    }

    /**
     * Sets turn on the users row whose username equals playerName; callers pass HUMAN, whose value
     * is the username "human", or the literal "system".
     */
    public void switchTurns(String playerName, int turn){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateTurn = "UPDATE " + USERS + " SET turn=?";
        String userName = " WHERE username=?";
        updateTurn += userName;
        // bindArgs turns the int into text such as "0", and the INTEGER affinity of turn stores it
        // back as a number.
        db.execSQL(updateTurn, bindArgs(turn, playerName));
    }

    /**
     * Returns the alt shape of the card in play, or null when the pile is empty.
     */
    public String getAltCardName(){
        System.out.println("getAltCardName() was called");
        String altCardName = null;
        String selectOneFromPlayedCards = "SELECT * FROM " + ONBOARD;
        String spaceDesc = " ORDER BY id DESC ";
        selectOneFromPlayedCards += spaceDesc;
        String limit1 = "LIMIT 1 ";
        selectOneFromPlayedCards += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectOneFromPlayedCards, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            altCardName = cursor.getString(cursor.getColumnIndex("altcardshape"));
        }
        return altCardName;
    }

    /**
     * Runs one computer move. It reads the card in play and collects every held card that matches
     * it by number or shape, is a whot (20), or has the requested alt shape. It then either plays
     * through pcPlayIfs and returns 1, or, when nothing matches, draws one market card, hands the
     * turn to the human and returns 2.
     */
    public int pcPlay(){
        System.out.println("pcPlay() was called");
        int cardIsPlayed=0;
        String selectOneFromPlayedCards = "SELECT * FROM " + ONBOARD;
        String spaceDesc = " ORDER BY id DESC ";
        selectOneFromPlayedCards += spaceDesc;
        String limit1 = "LIMIT 1 ";
        selectOneFromPlayedCards += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectOneFromPlayedCards, null);
        cursor.moveToFirst();
        String boardCardName = null;
        String boardCardNumber = null;
        String boardCardShape = null;
        String altCardShape = null;
        if (!cursor.isAfterLast()){
            boardCardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            boardCardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            boardCardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
            altCardShape = cursor.getString(cursor.getColumnIndex("altcardshape"));
        }
        String selectFromPckWhereCardMatch = "SELECT * "
                + "FROM " + COMPUTER;
        Cursor computerCursor = db.rawQuery(selectFromPckWhereCardMatch, null);
        computerCursor.moveToFirst();
        // pcPlayIfs expects index 0 to be [boardShape, boardNumber, altShape] and index 1 to be
        // the flat list of matching cards.
        List<List> allTheBoardCard = new ArrayList<>();
        List theBoardCard = new ArrayList<>();
        List finalList = new ArrayList<>();
        theBoardCard.add(boardCardShape);
        theBoardCard.add(boardCardNumber);
        theBoardCard.add(altCardShape);
        allTheBoardCard.add(theBoardCard);
        while (!computerCursor.isAfterLast()){
            String cardName = computerCursor.getString(computerCursor.getColumnIndex(CARD_NAME));
            String cardNumber = computerCursor.getString(computerCursor.getColumnIndex(CARD_NUMBER));
            String cardShape = computerCursor.getString(computerCursor.getColumnIndex(CARD_SHAPE));
            // Example: with a 7 circle in play and alt "none", a hand of 3 circle, 20 whot and 5
            // star makes finalList ["3", "circle", "20", "whot"]; numbers and shapes alternate in
            // one list.
            if (cardNumber.equals(boardCardNumber) || cardShape.equals(boardCardShape) || cardNumber.equals("20") || cardShape.equals(altCardShape)) {
                finalList.add(cardNumber);
                finalList.add(cardShape);
            }
                    // The same finalList object is appended once per held card, so index 1 of the
                    // outer list is that flat list and later entries are the same object; a
                    // non-empty finalList implies a held card, so index 1 exists whenever
                    // pcPlayIfs runs.
                    allTheBoardCard.add(finalList);
            computerCursor.moveToNext();
        }
        // An empty finalList covers both no matching card and an empty hand.
        if (finalList.size() < 1) {
            System.out.println("secondList.size()");
            goMarketPc();
            cardIsPlayed = 2;
            switchTurns(HUMAN, 1);
            switchTurns("system", 0);
        }
        else {
            pcPlayIfs(allTheBoardCard);
            cardIsPlayed = 1;
        }
        return cardIsPlayed;
    }

    /**
     * Plays the computer's card from the lists pcPlay built, trying in order: a card of the
     * requested alt shape, a 2, a 14, a 1, a card of the board's shape, one of the board's number,
     * then a whot. viableCards mixes numbers and shapes as strings, so contains("2") can only hit
     * a number entry and contains(shape) only a shape entry.
     */
    public void pcPlayIfs(List outerList){
        System.out.println("pcPlayIfs");
        List viableCards = (List) outerList.get(1);
        List boardCardInfo = (List) outerList.get(0);
        String boardCardShape = (String) boardCardInfo.get(0);
        String boardCardNo = (String) boardCardInfo.get(1);
        String boardAltCard = (String) boardCardInfo.get(2);
        System.out.println("contains viableCards:"+ outerList);
        // Tried first so a shape the human requested is honoured before any special card; after
        // plays that set no shape the alt value is "none", which no card has.
        if (viableCards.contains(boardAltCard)){
            int altCardIndex = viableCards.indexOf(boardAltCard);
            String altCard = (String) viableCards.get(altCardIndex);
            System.out.println("viableCards.indexOf alt::"+altCard);
            chooseFromPcWhereShape_deleteFromPcInsertIntoBoard(boardAltCard);

            // These two calls give the turn to the human whatever number was played, on top of the
            // switch chooseFromPcWhereShape already makes.
            switchTurns(HUMAN, 1);
            switchTurns("system", 0);
        } else if (viableCards.contains("2")){
            // Plays a 2, preferring one in the board's shape, then gives the turn to the human.
            int altCardIndex = viableCards.indexOf("2");
            String altCard = (String) viableCards.get(altCardIndex);
            System.out.println("viableCards.indexOf 2::"+altCard);
            chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("2",boardCardShape);

            switchTurns(HUMAN, 1);
            switchTurns("system", 0);
        } else if (viableCards.contains("14")){
            // Plays a 14 the same way as the 2 and passes the turn.
            int altCardIndex = viableCards.indexOf("14");
            String altCard = (String) viableCards.get(altCardIndex);
            System.out.println("viableCards.indexOf 14::"+altCard);
            chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("14",boardCardShape);
            switchTurns(HUMAN, 1);
            switchTurns("system", 0);
        } else if (viableCards.contains("1")){
            // A 1 is played with no turn change here, so the turn flags stay as they were and the
            // computer keeps the move if it held it.
            int altCardIndex = viableCards.indexOf("1");
            String altCard = (String) viableCards.get(altCardIndex);
            System.out.println("viableCards.indexOf 1::"+altCard);
            chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("1", boardCardShape);


        } else if (viableCards.contains(boardCardShape)){
            // Plays the first held card of the board's shape; the turn passes only inside
            // chooseFromPcWhereShape, and not when that card is a 1.
            chooseFromPcWhereShape_deleteFromPcInsertIntoBoard(boardCardShape);
        } else if (viableCards.contains(boardCardNo)){
            // Plays a card of the board's number; chooseFromPcWhereNo first asks for that number
            // in the board's shape, then for any card with that number.
            chooseFromPcWhereNo_deleteFromPcInsertIntoBoard(boardCardNo, boardCardShape);

            switchTurns(HUMAN, 1);
            switchTurns("system", 0);
        } else if (viableCards.contains("20")){
            // A whot is taken by number only: the null shape becomes the text 'null' in the first
            // query, which matches no card, so the fallback picks the first held 20.
            chooseFromPcWhereNo_deleteFromPcInsertIntoBoard("20", null);

            switchTurns(HUMAN, 1);
            switchTurns("system", 0);
        }
    }

    /**
     * Moves one computer card with number cardNo to the board. It first asks for cardNo in
     * cardShape; if none is held it takes any card with cardNo; if that also finds nothing, no row
     * changes.
     */
    public void chooseFromPcWhereNo_deleteFromPcInsertIntoBoard(String cardNo, String cardShape) {
        String cardName = null;
        String cardNumber = null;
        String cardShapeL = null;
        List oneCardInfo = new ArrayList<>();
        String selectFromPckWhere_CardNo_Shape = "SELECT * "
                + "FROM " + COMPUTER + " ";
        String where_CardNo_Shape = "WHERE cardnumber='";
        // Example: cardNo "2" and cardShape "circle" give "SELECT * FROM computer WHERE
        // cardnumber='2' AND cardshape='circle' LIMIT 1", and the quoted '2' matches the integer
        // column through its affinity.
        selectFromPckWhere_CardNo_Shape += where_CardNo_Shape + cardNo + "' AND cardshape='";
        selectFromPckWhere_CardNo_Shape += cardShape + "'";
        String limit1 = " LIMIT 1";
        selectFromPckWhere_CardNo_Shape += limit1;
        Cursor cursor1 = this.getWritableDatabase().rawQuery(selectFromPckWhere_CardNo_Shape, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            cardName = cursor1.getString(cursor1.getColumnIndex(CARD_NAME));
            cardNumber = cursor1.getString(cursor1.getColumnIndex(CARD_NUMBER));
            cardShapeL = cursor1.getString(cursor1.getColumnIndex(CARD_SHAPE));

            oneCardInfo.add(cardName);
        }
        // oneCardInfo only records whether the first query found a row.
        if (oneCardInfo.size() > 0){
            deleteFromPcInsertIntoBoard(cardName, cardShapeL, cardNumber);
        } else{
            String selectFromPck_CardNo = "SELECT * "
                    + "FROM " + COMPUTER + " ";
            String where_CardNo = "WHERE cardnumber='";
            selectFromPck_CardNo += where_CardNo + cardNo + "'";
            selectFromPck_CardNo += limit1;
            Cursor cursor2 = this.getWritableDatabase().rawQuery(selectFromPck_CardNo, null);
            cursor2.moveToFirst();
            if (!cursor2.isAfterLast()) {
                cardName = cursor2.getString(cursor2.getColumnIndex(CARD_NAME));
                cardNumber = cursor2.getString(cursor2.getColumnIndex(CARD_NUMBER));
                cardShapeL = cursor2.getString(cursor2.getColumnIndex(CARD_SHAPE));

               deleteFromPcInsertIntoBoard(cardName, cardShapeL, cardNumber);
            }
        }
    }

    /**
     * Removes the named card from the computer hand and appends it to the played pile as a system
     * card with altcardshape "none" and viability "1"; the new row's higher id makes it the card
     * in play.
     */
    public void deleteFromPcInsertIntoBoard(String cardName, String cardShapeL, String cardNumber){
        String deleteFromComputer = "DELETE FROM " + COMPUTER;
        deleteFromComputer += " WHERE " + CARD_NAME +"='" + cardName + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteFromComputer);
        ContentValues contentValues = new ContentValues();
        contentValues.put("visible", "1");
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, cardNumber);
        contentValues.put(CARD_SHAPE, cardShapeL);
        contentValues.put("altcardshape", "none");
        contentValues.put("playedby", "system");
        contentValues.put("viability", "1");
        db.insert(ONBOARD,null,contentValues);
    }

    /**
     * Plays the first computer card of the given shape and passes the turn to the human unless
     * that card is a 1; if no held card has the shape, nothing changes and the turn stays.
     */
    public void chooseFromPcWhereShape_deleteFromPcInsertIntoBoard(String cardShape){
        String cardName = null;
        String cardNumber = null;
        String cardShapeL = null;
        String selectFromPckWhereShape = "SELECT * "
                + "FROM " + COMPUTER + " ";
        String whereShape = "WHERE cardShape='";
        selectFromPckWhereShape += whereShape + cardShape + "'";
        String limit1 = " LIMIT 1";
        selectFromPckWhereShape += limit1;
        Cursor cursor2 = this.getWritableDatabase().rawQuery(selectFromPckWhereShape, null);
        cursor2.moveToFirst();
        if (!cursor2.isAfterLast()){
            cardName = cursor2.getString(cursor2.getColumnIndex(CARD_NAME));
            cardNumber = cursor2.getString(cursor2.getColumnIndex(CARD_NUMBER));
            cardShapeL = cursor2.getString(cursor2.getColumnIndex(CARD_SHAPE));

            deleteFromPcInsertIntoBoard(cardName, cardShapeL, cardNumber);
            // cardNumber comes from the row just read, so it is non-null here.
            if (!cardNumber.equals("1")){
                switchTurns(HUMAN, 1);
                switchTurns("system", 0);
            }
        }
    }

    /**
     * Moves the top market card, the row with the highest id, into the computer hand, then refills
     * the market if fewer than 3 cards remain; it expects the market to hold at least one card.
     */
    public void goMarketPc() {
        System.out.println("goMarketPc()");
        String cardName = null;
        String cardNumber = null;
        String cardShapeL = null;

        String selectFrommarketSpaceDsc = "SELECT * "
                + "FROM " + MARKET;
        // Descending id order puts the most recently inserted market card first, so cards returned
        // by a refill are drawn before the dealt ones.
        String spaceDesc = " ORDER BY id DESC ";

        selectFrommarketSpaceDsc += spaceDesc;
        String limit1 = "LIMIT 1 ";
        selectFrommarketSpaceDsc += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor1 = db.rawQuery(selectFrommarketSpaceDsc, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()){
            cardName = cursor1.getString(cursor1.getColumnIndex(CARD_NAME));
            cardNumber = cursor1.getString(cursor1.getColumnIndex(CARD_NUMBER));
            cardShapeL = cursor1.getString(cursor1.getColumnIndex(CARD_SHAPE));
        }
        String deleteFromMarket = "DELETE FROM " + MARKET;
        // The card is removed by name; deck names are unique, so exactly the drawn card goes.
        deleteFromMarket += " WHERE " + CARD_NAME +"='" + cardName + "'";
        db.execSQL(deleteFromMarket);
        ContentValues contentValues = new ContentValues();
        contentValues.put("visible", "1");
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, cardNumber);
        contentValues.put(CARD_SHAPE, cardShapeL);
        db.insert(COMPUTER,null,contentValues);
        // The refill check runs after the draw, so the count it sees already excludes the drawn
        // card.
        refillMarketIfLow();
    }

    /**
     * Covers a special opening card: takes a market card whose number is not 1, 2, 14 or 20 and
     * moves it onto the board as a system card.
     */
    public void replaceOnboardCardAfterSharing() {
        String cardName = null;
        String cardNumber = null;
        String cardShapeL = null;

        // There is no ORDER BY, so the card taken is the first qualifying row SQLite returns
        // rather than the top of the market.
        String selectFromMarketNotSpecial = "SELECT * "
                + "FROM " + MARKET + " ";
        String whereNotSpecial = " WHERE cardnumber!='";
        // The market cards excluded here are numbers 1, 2, 14 and 20.
        // cardnumber has INTEGER affinity, so SQLite turns the quoted '1' into 1 before
        // comparing. The closing quote directly before LIMIT is enough to separate the tokens;
        // keep a quote or a space there if the last condition changes.
        String specialNumbers = "1' AND cardnumber!='2' AND cardnumber!='14' AND cardnumber!='20'";
        selectFromMarketNotSpecial += whereNotSpecial+specialNumbers;
        String limit1 = "LIMIT 1 ";
        selectFromMarketNotSpecial += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor1 = db.rawQuery(selectFromMarketNotSpecial, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()){
            cardName = cursor1.getString(cursor1.getColumnIndex(CARD_NAME));
            cardNumber = cursor1.getString(cursor1.getColumnIndex(CARD_NUMBER));
            cardShapeL = cursor1.getString(cursor1.getColumnIndex(CARD_SHAPE));
        }
        String deleteFromMarket = "DELETE FROM " + MARKET;
        deleteFromMarket += " WHERE " + CARD_NAME +"='" + cardName + "'";
        db.execSQL(deleteFromMarket);
        ContentValues contentValues = new ContentValues();
        contentValues.put("visible", "1");
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, cardNumber);
        contentValues.put(CARD_SHAPE, cardShapeL);
        contentValues.put("altcardshape", "none");
        contentValues.put("playedby", "system");
        contentValues.put("viability", "1");
        // Only a new row is added; the special card it covers remains in onboard below it.
        db.insert(ONBOARD,null,contentValues);
    }
   /**
    * Same cover step as replaceOnboardCardAfterSharing through the caller's handle, used during
    * onCreate.
    */
   public void firstReplaceOnboardCardAfterSharing(SQLiteDatabase db) {
       String cardName = null;
       String cardNumber = null;
       String cardShapeL = null;

       String selectFromMarketNotSpecial = "SELECT * "
               + "FROM " + MARKET + " ";
       String whereNotSpecial = " WHERE cardnumber!='";
       String specialNumbers = "1' AND cardnumber!='2' AND cardnumber!='14' AND cardnumber!='20'";
       selectFromMarketNotSpecial += whereNotSpecial+specialNumbers;
       String limit1 = "LIMIT 1 ";
       selectFromMarketNotSpecial += limit1;
       Cursor cursor1 = db.rawQuery(selectFromMarketNotSpecial, null);
       cursor1.moveToFirst();
       if (!cursor1.isAfterLast()){
           cardName = cursor1.getString(cursor1.getColumnIndex(CARD_NAME));
           cardNumber = cursor1.getString(cursor1.getColumnIndex(CARD_NUMBER));
           cardShapeL = cursor1.getString(cursor1.getColumnIndex(CARD_SHAPE));
       }
       String deleteFromMarket = "DELETE FROM " + MARKET;
       deleteFromMarket += " WHERE " + CARD_NAME +"='" + cardName + "'";
       db.execSQL(deleteFromMarket);
       ContentValues contentValues = new ContentValues();
       contentValues.put("visible", "1");
       contentValues.put(CARD_NAME, cardName);
       contentValues.put(CARD_NUMBER, cardNumber);
       contentValues.put(CARD_SHAPE, cardShapeL);
       contentValues.put("altcardshape", "none");
       contentValues.put("playedby", "system");
       contentValues.put("viability", "1");
       db.insert(ONBOARD,null,contentValues);
   }
    /**
     * Same draw as goMarketPc, but the top market card goes into the human hand.
     */
    public void goMarketHuman() {
        System.out.println("goMarketPc()");
        String cardName = null;
        String cardNumber = null;
        String cardShapeL = null;

        String selectFrommarketSpaceDsc = "SELECT * "
                + "FROM " + MARKET;
        String spaceDesc = " ORDER BY id DESC ";

        selectFrommarketSpaceDsc += spaceDesc;
        String limit1 = "LIMIT 1 ";
        selectFrommarketSpaceDsc += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor1 = db.rawQuery(selectFrommarketSpaceDsc, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            cardName = cursor1.getString(cursor1.getColumnIndex(CARD_NAME));
            cardNumber = cursor1.getString(cursor1.getColumnIndex(CARD_NUMBER));
            cardShapeL = cursor1.getString(cursor1.getColumnIndex(CARD_SHAPE));
        }
        String deleteFromMarket = "DELETE FROM " + MARKET;
        deleteFromMarket += " WHERE " + CARD_NAME +"='" + cardName + "'";
        db.execSQL(deleteFromMarket);
        ContentValues contentValues = new ContentValues();
        contentValues.put("visible", "1");
        contentValues.put(CARD_NAME, cardName);
        contentValues.put(CARD_NUMBER, cardNumber);
        contentValues.put(CARD_SHAPE, cardShapeL);
        db.insert(HUMAN,null,contentValues);
        refillMarketIfLow();
    }
    /**
     * Returns the top market card [name, number, shape] without removing it, the card the next
     * draw will take; empty when the market is empty.
     */
    public List marketSelect(){
        System.out.println("marketSelect()");
        String cardName = null;
        String cardNumber = null;
        String cardShapeL = null;
        List<String> marketCardInfo = new ArrayList<>();

        String marketSelect = "SELECT * "
                + "FROM " + MARKET;
        String spaceDesc = " ORDER BY id DESC ";

        marketSelect += spaceDesc;
        String limit1 = " LIMIT 1 ";
        marketSelect += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor1 = db.rawQuery(marketSelect, null);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            cardName = cursor1.getString(cursor1.getColumnIndex(CARD_NAME));
            cardNumber = cursor1.getString(cursor1.getColumnIndex(CARD_NUMBER));
            cardShapeL = cursor1.getString(cursor1.getColumnIndex(CARD_SHAPE));
            marketCardInfo.add(cardName);
            marketCardInfo.add(cardNumber);
            marketCardInfo.add(cardShapeL);
        }
        return marketCardInfo;
    }

    /**
     * Gives the human two market cards; each draw already runs the refill check, and a third check
     * runs once more after both.
     */
    public void pick2(){
        goMarketHuman();
        goMarketHuman();
        refillMarketIfLow();
    }

    /**
     * Sets the requested shape on one played card and marks it viability 0. The table name onBoard
     * matches onboard because SQLite table names are case-insensitive. Example: ("star", "12")
     * sets row 12 to altcardshape star and viability 0.
     */
    public void updateAltCardShape(String altName, String id){
        System.out.println(">>>>>>>>>>>>>updateAltCardShape()");
        String updateTurn = "UPDATE onBoard SET altCardShape=?";
        updateTurn += ",viability='";
        updateTurn += "0"+"' WHERE id=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateTurn, bindArgs(altName, id));
    }
    /**
     * Picks a shape for the computer to request: it reads the first held card that is not a whot
     * and returns its shape, or "star" when that card is a star or every held card is a whot.
     * LIMIT 1 keeps the list to at most one shape, so a first non-whot square gives "square".
     */
    public String selectFromPcWhereNot20(){
        List<String> orderedListOfCardShape = new ArrayList<>();
        String selectFromPckWhereShape = "SELECT * "
                + "FROM " + COMPUTER + " ";
        String whereNo20 = "WHERE cardnumber!='";
        selectFromPckWhereShape += whereNo20 + "20'";
        String limit1 = " LIMIT 1";
        selectFromPckWhereShape += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor2 = db.rawQuery(selectFromPckWhereShape, null);
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()){

            String cardShapeL = cursor2.getString(cursor2.getColumnIndex(CARD_SHAPE));
            orderedListOfCardShape.add(cardShapeL);
            cursor2.moveToNext();
        }
        String returnThis = "star";
        if (!orderedListOfCardShape.contains("star") && orderedListOfCardShape.size() >= 1){
            String firstInTheList = orderedListOfCardShape.get(0);
            returnThis = firstInTheList;
        }
        return returnThis;
    }

    /**
     * Marks one played card viability 0 without touching its alt shape.
     */
    public void updateViability(String id){
        System.out.println("updateAltCardShape()");
        String updateTurn = "UPDATE onBoard SET viability='";
        updateTurn += "0"+"' WHERE id=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateTurn, bindArgs(id));
    }

    /**
     * Counts market rows by walking the cursor; the result equals the cursor's row count and is 0
     * for an empty market.
     */
    public int noOfMarketLeft(){
        System.out.println("noOfMarketLeft()");
        ArrayList marketOnBoard = new ArrayList<>();
        String allFromMarket = "SELECT * FROM " + MARKET;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(allFromMarket, null);
        cursor.moveToFirst();
        int noOfMarketLeft = 0;
        while (!cursor.isAfterLast()) {
            marketOnBoard.add(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
            noOfMarketLeft = marketOnBoard.size();
            cursor.moveToNext();
        }
        return noOfMarketLeft;
    }
    /**
     * Returns all played cards but one as [name, number, shape] lists by limiting the query to the
     * row count minus one; with no ORDER BY, the row left out is the one SQLite would have
     * returned last.
     */
    public List arrayListOfTheBoardCardMinusOne(){
        int leaveOne = noOfOnBoardCards() - 1;
        System.out.println("selectAllFromPlayedCards()");
        String selectAllFromPlayedCards = "SELECT * FROM " + ONBOARD;
        // Example: 6 played cards give LIMIT 5. One card gives LIMIT 0 and an empty list; none
        // gives -1, which SQLite treats as no limit, on an empty table.
        String limit1 = " LIMIT "+leaveOne;
        System.out.println("noOfOnBoardCards : " + noOfOnBoardCards());
        System.out.println("leaveOne : " + leaveOne);
        selectAllFromPlayedCards += limit1;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllFromPlayedCards, null);
        cursor.moveToFirst();
        List<List> allTheBoardCardMinusOne = new ArrayList<>();
        while (!cursor.isAfterLast()){
            List theBoardCardMinusOne= new ArrayList<>();
            String cardName = cursor.getString(cursor.getColumnIndex(CARD_NAME));
            String cardNumber = cursor.getString(cursor.getColumnIndex(CARD_NUMBER));
            String cardShape = cursor.getString(cursor.getColumnIndex(CARD_SHAPE));
            theBoardCardMinusOne.add(cardName);
            theBoardCardMinusOne.add(cardNumber);
            theBoardCardMinusOne.add(cardShape);
            allTheBoardCardMinusOne.add(theBoardCardMinusOne);
            cursor.moveToNext();
        }
        return allTheBoardCardMinusOne;
    }
    /**
     * Counts played cards the same way noOfMarketLeft counts the market.
     */
    public int noOfOnBoardCards() {
        System.out.println("noOfOnBoardCards()");
        ArrayList pcOnBoard = new ArrayList<>();
        String allFromOnBoard = "SELECT * FROM " + ONBOARD;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(allFromOnBoard, null);
        cursor.moveToFirst();
        int noOnBoard = 0;
        while (!cursor.isAfterLast()) {
            pcOnBoard.add(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
            noOnBoard = pcOnBoard.size();
            cursor.moveToNext();
        }
        return noOnBoard;
    }

    /**
     * Counts the human's hand; 0 for an empty hand.
     */
    public int noOfHumanCardsLeft(){
        System.out.println("noOfHumanCardsLeft()");
        ArrayList humansCards = new ArrayList<>();
        String allFromMarket = "SELECT * FROM " + HUMAN;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(allFromMarket, null);
        cursor.moveToFirst();
        int noOfMarketLeft = 0;
        while (!cursor.isAfterLast()) {
            humansCards.add(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
            noOfMarketLeft = humansCards.size();
            cursor.moveToNext();
        }
        return noOfMarketLeft;
    }

    /**
     * Counts the computer's hand; 0 for an empty hand.
     */
    public int noOfPcCardsLeft(){
        System.out.println("noOfPcCardsLeft()");
        ArrayList pcCardsLeft = new ArrayList<>();
        String allFromMarket = "SELECT * FROM " + COMPUTER;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(allFromMarket, null);
        cursor.moveToFirst();
        int noOfMarketLeft = 0;
        while (!cursor.isAfterLast()) {
            pcCardsLeft.add(cursor.getString(cursor.getColumnIndex(CARD_NAME)));
            noOfMarketLeft = pcCardsLeft.size();
            cursor.moveToNext();
        }
        return noOfMarketLeft;
    }

    /**
     * Deletes one chat row by its local id, which is concatenated into the SQL as a number.
     */
    public void deleteFromAChat(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromOnBoard = "DELETE FROM chat WHERE id=" + id;
        db.execSQL(deleteFromOnBoard);
        System.out.println("delt"+deleteFromOnBoard);
    }

    /**
     * Refills the market from the played pile: takes all played cards but one, inserts them into
     * the market in random order and deletes each from onboard by name. Example: three cards with
     * randomGen(3, 3) = [2, 3, 1] insert list items 1, 2 and 0 in that order, and the last one
     * inserted has the highest id and is drawn first.
     */
    public void removeFromPlayedCardsAndInsertIntoMarket(){
        List<List> allTheBoardCardMinusOne = arrayListOfTheBoardCardMinusOne();

        int sizeofList = allTheBoardCardMinusOne.size();

        // randomGen(n, n) is a permutation of 1 to n, so each card moves exactly once; for n = 0
        // it is empty and the loop does nothing.
        List<Integer> randomNos = randomGen(sizeofList, sizeofList);

        for (int i = 0; i < sizeofList; i ++){
            // The -1 turns the 1-based random position into a list index.
            List aCardPlayed = allTheBoardCardMinusOne.get(randomNos.get(i) - 1);
            String cardName = (String) aCardPlayed.get(0);
            String cardNumber = (String) aCardPlayed.get(1);
            String cardShape = (String) aCardPlayed.get(2);
            System.out.println(cardName);
            ContentValues contentValues = new ContentValues();
            contentValues.put("visible", "1");
            contentValues.put(CARD_NAME, cardName);
            contentValues.put(CARD_NUMBER, cardNumber);
            contentValues.put(CARD_SHAPE, cardShape);
            SQLiteDatabase db = this.getWritableDatabase();
            // Each card is inserted into the market before it is deleted from onboard.
            db.insert(MARKET,null,contentValues);

            String deleteFromOnBoard = "DELETE FROM " + ONBOARD;
            deleteFromOnBoard += " WHERE cardName='" + cardName + "'";
            db.execSQL(deleteFromOnBoard);
        }
    }

    /**
     * The refill triggers below 3 cards.
     */
    public void refillMarketIfLow(){
        // goMarketPc, goMarketHuman and pick2 call this after drawing; the refill leaves one card
        // in onboard, so a card stays in play.
        if (noOfMarketLeft() < 3){
            removeFromPlayedCardsAndInsertIntoMarket();
        }
    }
    /*------------Chat and Message Functions After this -----------*/

    public void insertMessages(int refId, String sentBy, String sentTo, String winEvent, String body){
        // Stores a message only if no row with this refId exists yet, so receiving the same
        // message twice leaves one row; an existing row's fields are not updated.
        int getRef = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQRef = "SELECT * FROM " + MESSAGES + " WHERE " + "refId" +"='" + refId + "'";
        Cursor cur = db.rawQuery(selectQRef, null);
        cur.moveToFirst();
        if (!cur.isAfterLast()){
            getRef = cur.getInt(cur.getColumnIndex("refId"));
            System.out.println(">>>>>>>>>>>>..getRef"+getRef);
        } else{
            ContentValues csgl = new ContentValues();
            csgl.put("visible", "1");
            csgl.put("refId", refId);
            csgl.put("sentBy", sentBy);
            csgl.put("sentTo", sentTo);
            csgl.put("winEvent", winEvent);
            csgl.put("body", body);
            db.insert(MESSAGES, null, csgl);
        }
    }

    /**
     * Sets winEvent on every message addressed to sentTo, not on a single message.
     */
    public void updateMessageEvent(String sentTo, String event){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + MESSAGES + " SET " + "winEvent" + "=?";
        update += " WHERE sentTo=?";
        db.execSQL(update, bindArgs(event, sentTo));
    }

    /**
     * Returns the refId of the newest message (highest row id) not sent by from, or 1 when there
     * is none.
     */
    public int selectRead(String from) {
        int messageId = 1;
        String selectPageQuery = "SELECT * FROM " + MESSAGES + " WHERE sentBy !=? ";
        selectPageQuery += " ORDER BY " + "id" +" DESC ";
        selectPageQuery += "LIMIT 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectPageQuery, bindArgs(from));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messageId = cursor.getInt(cursor.getColumnIndex("refId"));
            cursor.moveToNext();
        }
        return messageId;
    }
    /**
     * Reads only: it runs the same query as selectRead and returns the same refId, or 1, and no
     * row is changed.
     */
    public int updateReadVisibilityToZero(String from){

        int messageId = 1;
        String selectPageQuery = "SELECT * FROM " + MESSAGES + " WHERE sentBy !=? ";
        selectPageQuery += " ORDER BY " + "id" +" DESC ";
        selectPageQuery += "LIMIT 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectPageQuery, bindArgs(from));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messageId = cursor.getInt(cursor.getColumnIndex("refId"));
            cursor.moveToNext();
        }
        return messageId;
    }

    /**
     * Returns at most one chat row addressed to receiver whose type is board_u or buzz, as a flat
     * list [id, sender, body, type], or an empty list; the type argument is not used in the query.
     */
    public List selectFromChatWhereReceiverAndType (String receiver, String type){
        List msgList = new ArrayList<>();
        String getChat = "SELECT * FROM chat ";
        // The parentheses group the two type tests so the receiver condition applies to both.
        getChat += " WHERE (" + "type" + " ='" + "board_u" + "'";
        getChat += " OR type='buzz')";
        getChat += " AND " + "receiver" + "=?";
        getChat += " LIMIT 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(getChat, bindArgs(receiver));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int ids = cursor.getInt(cursor.getColumnIndex("id"));
            String body = cursor.getString(cursor.getColumnIndex("messages"));
            String sentBy = cursor.getString(cursor.getColumnIndex("sender"));
            String type2 = cursor.getString(cursor.getColumnIndex("type"));
            msgList.add(ids);
            msgList.add(sentBy);
            msgList.add(body);
            msgList.add(type2);
            cursor.moveToNext();
        }
        return msgList;
    }

    /**
     * Lists every news row newest first, saved or not, each as a JSON-style string with id, refId,
     * site and headline.
     */
    public List selectSavedItems(){
        List newsList = new ArrayList();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectFromNewsGroupCategory = "SELECT * FROM news order by id desc";
        Cursor cursor = db.rawQuery(selectFromNewsGroupCategory, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            int referenceId = cursor.getInt(cursor.getColumnIndex("id"));
            String id = cursor.getString(cursor.getColumnIndex("refId"));
            String topic = cursor.getString(cursor.getColumnIndex("headline"));
            String site = cursor.getString(cursor.getColumnIndex("site"));
            String listStr = "{\"id\":\"" + referenceId + "\",";
            listStr += "\"refId\":\"" + id + "\",";
            listStr += "\"site\":\"" + site + "\",";
            listStr += "\"headline\":\"" + topic + "\"";
            listStr += "}";
            newsList.add(listStr);
            cursor.moveToNext();
        }
        return newsList;
    }

    /**
     * Deletes every chat row except the one with the given local id, across all chats;
     * emptyChat("5") leaves at most row 5.
     */
    public void emptyChat(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromOnBoard = "DELETE FROM chat WHERE id !=?";
        db.execSQL(deleteFromOnBoard, bindArgs(id));
    }

    /**
     * Overwrites delete_time on the row for one chat; when no row exists nothing is written, which
     * is why processDeleteTime checks first.
     */
    public void updateDeleteTime(String Id, String dtime){
        System.out.println("updateDeleteTime dtime::"+dtime);
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + LASTDELETE + " SET " + "delete_time"+"=?";
        update += " WHERE chat_id=?";
        db.execSQL(update, bindArgs(dtime, Id));
    }
    /**
     * Adds a delete_time row for a chat; exceptions while building or inserting it are printed,
     * not passed on, and the database is closed afterwards.
     */
    public void insertIntoChatDelete(String id,String dtime){
        System.out.println("insertIntoChat Begin");
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            ContentValues csgl = new ContentValues();
            csgl.put("chat_id", id);
            csgl.put("delete_time", dtime);
            db.insert(LASTDELETE, null, csgl);
        } catch (Exception ex){
            System.out.println("insertIntoChat"+ ex);
        }
        db.close();
    }

    /**
     * Returns one page of a chat, newest first, filtered by chat_id and privacy, each row as a
     * JSON-style string. offset counts rows skipped from the newest, so offset 20 with limit 20
     * returns the 21st to 40th newest messages.
     */
    public List selectAllChatMessages(String fBatom, int offset, int limit, String privacy){
        List chatList = new ArrayList<>();

        String selectPageQuery = "SELECT * FROM " + CHAT + " WHERE chat_id=?";
        selectPageQuery += " AND privacy=?";
        selectPageQuery += " ORDER BY " + "id" +" DESC ";
        // SQLite reads LIMIT a,b as skip a rows, then return at most b.
        selectPageQuery += "LIMIT "+offset+","+limit;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectPageQuery, bindArgs(fBatom, privacy));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String fBatomMessageId = cursor.getString(cursor.getColumnIndex("message_id"));
            String messages = cursor.getString(cursor.getColumnIndex("messages"));
            String sender = cursor.getString(cursor.getColumnIndex("sender"));
            String receiver = cursor.getString(cursor.getColumnIndex("receiver"));
            String time = cursor.getString(cursor.getColumnIndex("dTime"));
            String delivered = cursor.getString(cursor.getColumnIndex("delivered"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String downloaded = cursor.getString(cursor.getColumnIndex("downloaded"));
            String senderPhonePath = cursor.getString(cursor.getColumnIndex("senderPhonePath"));
            String thumbNail = cursor.getString(cursor.getColumnIndex("thumbNail"));
            String listStr = "{\"id\":\"" + id + "\",";
            listStr += "\"message_id\":\"" + fBatomMessageId + "\",";
            // JSONObject.quote escapes the message text and adds the surrounding quotes itself, so
            // none are written around it here; the other fields go between literal quotes.
            listStr += "\"messages\":" + org.json.JSONObject.quote(messages) + ",";
            listStr += "\"sender\":\"" + sender + "\",";
            listStr += "\"dTime\":\"" + time + "\",";
            listStr += "\"type\":\"" + type + "\",";
            listStr += "\"thumbNail\":\"" + thumbNail + "\",";
            listStr += "\"delivered\":\"" + delivered + "\",";
            listStr += "\"senderPhonePath\":\"" + senderPhonePath + "\",";
            listStr += "\"downloaded\":\"" + downloaded + "\"";
            listStr += "}";
            chatList.add(listStr);
            System.out.println("from selectAllChatMessages dTime:"+time);
            cursor.moveToNext();
        }
        return chatList;
    }

    /**
     * Runs the same filter and order as selectAllChatMessages and returns only the row count;
     * offset 0 and limit 20 on a 25-message chat gives 21.
     */
    public int selectAllChat(String fBatom, int offset, int limit, String privacy){
        int rowCount = 0;

        String selectPageQuery = "SELECT * FROM " + CHAT + " WHERE chat_id=?";
        selectPageQuery += " AND privacy=?";
        selectPageQuery += " ORDER BY " + "id" +" DESC ";
        // One row more than a page, so a count above limit shows that another page exists. The
        // method returns that row count via getCount without moving the cursor.
        selectPageQuery += "LIMIT "+offset+","+(limit+1);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectPageQuery, bindArgs(fBatom, privacy));
        rowCount = cursor.getCount();
        return rowCount;
    }

    /**
     * Returns the image_string of the newest chat_images row for a message, or the fixed default
     * string when none exists.
     */
    public String getImageFromChatImageTable(String messageId){
        System.out.println("selectChatWhereIdIs: " +messageId);
        String image = "9999999999";
       String selectQueryChat = "SELECT * FROM " + CHAT_IMAGES + " WHERE message_id =? ";
        selectQueryChat += " ORDER BY " + "id" +" DESC ";
        selectQueryChat += "LIMIT 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryChat, bindArgs(messageId));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          image = cursor.getString(cursor.getColumnIndex("image_string"));
            cursor.moveToNext();
        }
        return image;
    }

    /**
     * Marks one chat row downloaded, by local id.
     */
    public void updateChatDownloaded(int cId){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + CHAT + " SET downloaded='" + "yes'";
        update += " WHERE id='" + cId +"'";
        db.execSQL(update);
    }

    /**
     * Changes the type of one chat row, by local id.
     */
    public void updateChatType(int cId, String type){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + CHAT + " SET type=?";
        update += " WHERE id=?";
        db.execSQL(update, bindArgs(type, cId));
    }

    /**
     * Stores the third argument as image_string for a chat and message; errors are printed and the
     * database is closed afterwards.
     */
    public void insertIntoChatImage(String id, String fBatomMessageId, String timeStr){
        System.out.println("insertIntoChatImage Begin");
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            ContentValues csgl = new ContentValues();
            csgl.put("chat_id", id);
            csgl.put("message_id", fBatomMessageId);
            csgl.put("image_string", timeStr);
            db.insert(CHAT_IMAGES, null, csgl);
        } catch (Exception ex){
            System.out.println("insertIntoChatImage::"+ ex);
        }
        db.close();
    }

    /**
     * Matches on the local row id, not on message_id, and returns that row's messages text, or the
     * fixed default string when the id is unknown.
     */
    public String selectChatWhereMessageIdIs (String id){
        System.out.println("selectChatWhereIdIs: " +id);
        String messages = "9999999999";
        String selectQueryChat = "SELECT * FROM " + CHAT + " WHERE id =? ";
        selectQueryChat += " ORDER BY " + "id" +" DESC ";
        selectQueryChat += "LIMIT 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryChat, bindArgs(id));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messages = cursor.getString(cursor.getColumnIndex("messages"));
            cursor.moveToNext();
        }
        System.out.println("selectChatWhereMessageIdIs: "+ messages);
        return messages;
    }

    /**
     * Records a delete time for a chat, updating the existing row or inserting one; it returns the
     * number of rows found before writing, so 0 means a new row was inserted.
     */
    public int processDeleteTime(String id, String time){
        System.out.println("processDeleteTime>>>>");
        int matchedCount = 0;
        String matchCheck = "SELECT * FROM " + LASTDELETE + " WHERE chat_id=?";
        SQLiteDatabase db2 = this.getWritableDatabase();
        Cursor cur2= db2.rawQuery(matchCheck, bindArgs(id));
        matchedCount = cur2.getCount();
        if(matchedCount > 0){
            updateDeleteTime(id, time);
        } else {
            insertIntoChatDelete(id, time);
        }
        return matchedCount;
    }

    /**
     * Deletes every message of one chat, across all privacy values.
     */
    public void clearChatMessages(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromOnBoard = "DELETE FROM chat WHERE chat_id=?";
        db.execSQL(deleteFromOnBoard, bindArgs(id));
        System.out.println("delt"+deleteFromOnBoard);
    }

    /**
     * Returns the message_id of the chat's newest row, the one with the highest local id, or the
     * fixed default string when the chat has none.
     */
    public String selecChatWithHighestId(String id){
        System.out.println("selecChatWithHighestId: " +id);
        String messages = "1149716718420";
        String selectQueryChat = "SELECT * FROM " + CHAT + " WHERE chat_id =? ";
        selectQueryChat += " ORDER BY " + "id" +" DESC ";
        selectQueryChat += "LIMIT 1 ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQueryChat, bindArgs(id));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            messages = cursor.getString(cursor.getColumnIndex("message_id"));
            cursor.moveToNext();
        }
        System.out.println("selecChatWithHighestId: "+ messages);
        return messages;
    }

    /**
     * Deletes all stored images for one message_id.
     */
    public void deleteFromAChatImage(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromOnBoard = "DELETE FROM chat_images WHERE message_id=?";
        db.execSQL(deleteFromOnBoard, bindArgs(id));
    }
    /**
     * Returns whether messageId is among the message ids stored for this chat and privacy; the
     * whole chat's ids are loaded into a list and searched with contains, which compares strings
     * by value.
     */
    public boolean checkIfCahtMessageExistsOnPhone(final String id, final String messageId, String privacy){
        System.out.println("Already checkIfCahtMessageExistsOnPhone:::" + messageId);
        List delLst = new ArrayList<>();
        String selectPageQuery = "SELECT * FROM " + CHAT + " WHERE chat_id=?";
        selectPageQuery += " And privacy=?";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectPageQuery, bindArgs(id, privacy));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String storedMessageId = cursor.getString(cursor.getColumnIndex("message_id"));
            String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
            String time = cursor.getString(cursor.getColumnIndex("dTime"));
                delLst.add(storedMessageId);
            cursor.moveToNext();
        }
        db.close();
        cursor.close();

        if (delLst.contains(messageId)){
            System.out.println("Already22 delTime::StringG :" + delLst);
            return true;
        } else{
            System.out.println("Already33 delTime::StringG :" + delLst);
            return false;
        }
    }

    /**
     * Returns the delete_time for a chat; if several rows exist, the last one the cursor yields
     * wins.
     */
    public String selectFromDelete(String id){
        System.out.println("delete_time:::: "+id);
        String selectCHHECKDELETE = "SELECT * FROM " + LASTDELETE + " WHERE chat_id=?";
        SQLiteDatabase db2 = this.getWritableDatabase();
        Cursor cur2 = db2.rawQuery(selectCHHECKDELETE, bindArgs(id));
        cur2.moveToFirst();
        String lastDelete = "1111111111111";
        while (!cur2.isAfterLast()) {
            lastDelete = cur2.getString(cur2.getColumnIndex("delete_time"));
            cur2.moveToNext();
        }
        // Both a SQL NULL and the text "null" fall back to the default string.
        if (lastDelete == null || lastDelete.equalsIgnoreCase("null")){
            lastDelete  ="1111111111111";
        }

        System.out.println("selectFromDelete::> "+ lastDelete);
        db2.close();
        return lastDelete;
    }
    /**
     * Appends one chat message with downloaded set to "no", which updateChatDownloaded and
     * updateChatDownloadedAndImageLink later set to yes; exceptions are printed, not passed on.
     */
    public void insertIntoChat(String id, String fBatomMessageId, String messages, String sender, String receiver, String dTime, String delivered, String type, String thumnail, String senderPhonePath, String privacy){
        String downloaded = "no";
        System.out.println("insertIntoChat Begin:: "+type);
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues csgl = new ContentValues();
            csgl.put("chat_id", id);
            csgl.put("message_id", fBatomMessageId);
            csgl.put("messages", messages);
            csgl.put("sender", sender);
            csgl.put("receiver", receiver);
            csgl.put("dTime", dTime);
            csgl.put("delivered", delivered);
            csgl.put("type", type);
            csgl.put("thumbNail", thumnail);
            csgl.put("downloaded", downloaded);
            csgl.put("senderPhonePath", senderPhonePath);
            csgl.put("privacy", privacy);
            db.insert(CHAT, null, csgl);
        } catch (Exception ex){
            System.out.println("insertIntoChat"+ ex);
        }
    }

    /**
     * Marks one chat row downloaded and replaces its messages text in the same update.
     */
    public void updateChatDownloadedAndImageLink(int id, String messages){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + CHAT + " SET downloaded='" + "yes',messages=?";
        update += " WHERE id=?";
        db.execSQL(update, bindArgs(messages, id));
    }

    /**
     * Returns visible messages addressed to from, newest first, as JSON-style strings with id,
     * sentBy, winEvent and message.
     */
    public List selectAllMessages(String from){
        List messageList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + MESSAGES + " WHERE visible=";
        String trueString = "'1'";
        selectQuery +=trueString;
        selectQuery+=" AND sentTo=";
        selectQuery += "?";
        selectQuery += " ORDER BY " + "id" +" DESC ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, bindArgs(from));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int refId = cursor.getInt(cursor.getColumnIndex("id"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            String event = cursor.getString(cursor.getColumnIndex("winEvent"));
            String sentBy = cursor.getString(cursor.getColumnIndex("sentBy"));
            // The id field carries the local row id, the one updateMessageVisibility and
            // deleteFromMessagesId take, not the refId column.
            String listStr = "{\"id\":\"" + refId + "\",";
            listStr += "\"sentBy\":\"" + sentBy + "\",";
            listStr += "\"winEvent\":\"" + event + "\",";
            listStr += "\"message\":\"" + body + "\"";
            listStr += "}";
            messageList.add(listStr);
            cursor.moveToNext();
        }
        return messageList;
    }

    /**
     * There is no WHERE clause, so every row changes, which is the single row seeded in onCreate.
     */
    public void updateNewsUpdateTime(String dateTime){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + LASTNEWSUPDATE + " SET " + "d_time" +"=?";
        db.execSQL(update, bindArgs(dateTime));
    }
    /**
     * Returns the refresh time from the first row, or null if the table is empty.
     */
    public String getNewsUpdateTime() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + LASTNEWSUPDATE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String updateTime = null;
        if (!cursor.isAfterLast()) {
            updateTime = cursor.getString(cursor.getColumnIndex("d_time"));
            cursor.moveToNext();
        }
        return updateTime;
    }
    /**
     * Hides one message from selectAllMessages by setting visible to 0.
     */
    public void updateMessageVisibility(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + MESSAGES + " SET " + "visible"+"='0'";
        update += " WHERE id='" + id+ "'";
        db.execSQL(update);
    }
    /**
     * Records a win for user: its wins rise by one, and numberofgames on every users row is set to
     * this user's count plus one. Example: a human with 3 wins and 7 games ends with 4 wins and
     * both rows at 8 games. An unknown user changes nothing.
     */
    public void updateWins(String user){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "SELECT * FROM " + USERS + " WHERE username=";
        selectQueryForUsers+="?";
        Cursor cursor = db.rawQuery(selectQueryForUsers, bindArgs(user));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            int numbofgm = cursor.getInt(cursor.getColumnIndex("numberofgames"));
            int wns = cursor.getInt(cursor.getColumnIndex("wins"));
            updateValuesWins(user, (wns + 1));
            // updateValuesGameNum has no user filter, so the game count is shared by both rows.
            updateValuesGameNum((numbofgm + 1));
        }
    }
    /**
     * Sets wins for one username.
     */
    public void updateValuesWins(String whichUser,int amount){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + USERS + " SET wins=" + "?";
        update += " WHERE username=?";
        db.execSQL(update, bindArgs(amount, whichUser));
    }
    /**
     * Sets numberofgames on every row: the seeded ids are 1 and 2, so the filter id != '0' matches
     * both.
     */
    public void updateValuesGameNum(int amount){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + USERS + " SET numberofgames" + "='" + amount+"'";
        update += " WHERE id!='"+ "0"+ "'" ;
        db.execSQL(update);
    }
    /**
     * Returns wins for a username, 0 when no row matches.
     */
    public int selectScores(final String forWho) {
        SQLiteDatabase db = this.getWritableDatabase();
        int score = 0;
        String selectQueryForUsers= "SELECT * FROM " + USERS + " WHERE username=";
        selectQueryForUsers+="?";
        Cursor cursor = db.rawQuery(selectQueryForUsers, bindArgs(forWho));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            score = cursor.getInt(cursor.getColumnIndex("wins"));
        }
        return score;
    }
    /**
     * Returns the pic value of the "human" row, or null if that row is missing.
     */
    public String getLiteImage(){
        SQLiteDatabase db = this.getWritableDatabase();
        String userName = "human";
        String liteImage = null;
        String selectQueryForUsers= "SELECT * FROM " + USERS + " WHERE username=";
        selectQueryForUsers+="'" + userName + "'";
        Cursor cursor = db.rawQuery(selectQueryForUsers, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            liteImage = cursor.getString(cursor.getColumnIndex("pic"));
        }
        return liteImage;
    }
    /**
     * Resets games and wins to 0 on every users row.
     */
    public void truncateScores(){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + USERS + " SET numberofgames" + "='" +"0"+"'";
        update += ", wins"+"='" + "0"+ "'";
        update += " WHERE id!='" + "0" + "'";
        db.execSQL(update);
    }

    /**
     * Returns every picture row as [refId, pic_name].
     */
    public List getPicRefId(){
        List picNameRefID = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + ADDS_PIC;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String refId;
        String picName;
        while (!cursor.isAfterLast()){
            List oneCardInfo = new ArrayList<>();
            picName = cursor.getString(cursor.getColumnIndex("pic_name"));
            refId = cursor.getString(cursor.getColumnIndex("refId"));
            oneCardInfo.add(refId);
            oneCardInfo.add(picName);
            picNameRefID.add(oneCardInfo);
            cursor.moveToNext();
        }
        return picNameRefID;
    }

    /**
     * Returns the refId of every news row, in cursor order.
     */
    public List getListOfNewRefId(){
        List ref= new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + NEWS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String refId;
        while (!cursor.isAfterLast()){
            refId = cursor.getString(cursor.getColumnIndex("refId"));
            ref.add(refId);
            cursor.moveToNext();
        }
        System.out.println("refArray :"+ref);
        return ref;
    }

    /**
     * True when a picture with this refId and pic_name is stored.
     */
    public boolean existenceCheck(String refId, String picName){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + ADDS_PIC + " WHERE " + "refId" + "=" + "?";
        selectQuery += " AND " + "pic_name" + "=" + "?";
        Cursor cursor = db.rawQuery(selectQuery, bindArgs(refId, picName));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Appends a picture row; the table has no uniqueness rule on (refId, pic_name), and
     * existenceCheck reports whether a pair is already stored.
     */
    public void insertIntoAddsPics(String refId, String picName, String pic){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues checkListTable = new ContentValues();
        checkListTable.put("visible", "1");
        checkListTable.put("refId", refId);
        checkListTable.put("pic_name", picName);
        checkListTable.put("pic", pic);
        db.insert(ADDS_PIC, null, checkListTable);
    }

    /**
     * Deletes all pictures under one refId.
     */
    public void deleteFromAddsPicsWhereRefId(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromPendingRequest = "DELETE FROM " + ADDS_PIC;
        deleteFromPendingRequest += " WHERE refId="+"?";
        db.execSQL(deleteFromPendingRequest, bindArgs(id));
    }
    /**
     * Deletes the pictures matching both refId and name.
     */
    public void deleteFromAddsPicsWhereRefIdAndName(String id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromPendingRequest = "DELETE FROM " + ADDS_PIC;
        deleteFromPendingRequest += " WHERE refId="+"?";
        deleteFromPendingRequest += " AND pic_name="+"?";
        db.execSQL(deleteFromPendingRequest, bindArgs(id, name));
    }

    /**
     * Returns the pic_name of the first picture for refId, or null.
     */
    public String getAddPicName(String refId){
        final String selectQuery3 = "SELECT * FROM " + ADDS_PIC + " WHERE "+ "refId=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery3, bindArgs(refId));
        cursor.moveToFirst();
        String picName = null;
        if (!cursor.isAfterLast()) {
            picName = cursor.getString(cursor.getColumnIndex("pic_name"));
            cursor.moveToNext();
        }
        return picName;
    }

    /**
     * Returns every pic_name, in cursor order.
     */
    public List getListOfLiteAddsNames(){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + ADDS_PIC;
        List allNames = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String picName;

        while (!cursor.isAfterLast()) {
            picName = cursor.getString(cursor.getColumnIndex("pic_name"));
            allNames.add(picName);
            cursor.moveToNext();
        }
        return allNames;
    }

    /**
     * Returns the pic data stored under a pic_name, the first match if several, or null.
     */
    public String getAddsNamesDetails(String picName){

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + ADDS_PIC + " WHERE pic_name=?";
        Cursor cursor = db.rawQuery(selectQuery, bindArgs(picName));
        cursor.moveToFirst();
        String img = null;
        if (!cursor.isAfterLast()) {
            img = cursor.getString(cursor.getColumnIndex("pic"));
            cursor.moveToNext();
        }
        return img;
    }

    /**
     * Deletes one message by local row id.
     */
    public void deleteFromMessagesId(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromPendingRequest = "DELETE FROM " + MESSAGES;
        deleteFromPendingRequest += " WHERE id="+"?";
        db.execSQL(deleteFromPendingRequest, bindArgs(id));
    }

    /**
     * Sets one column on every notification row, in practice the single seeded row. item is
     * concatenated as a column name, so it must be pending_request, games_in_play or competition;
     * only the value is bound.
     */
    public void updateNotificationTable(String item, String text){
        SQLiteDatabase db = this.getWritableDatabase();
       String update = "UPDATE " + NOTIFICATION_TABLE + " SET " + item+" =?";
        db.execSQL(update, bindArgs(text));
    }
    /**
     * Returns the named column of row 1, or "0" if that row is missing; element must name a column
     * of the table, since getColumnIndex returns -1 for an unknown name.
     */
    public String selectNotificationStat(String element){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryLikes = "SELECT * FROM " + NOTIFICATION_TABLE + " WHERE id='1'";
        Cursor cursor = db.rawQuery(selectQueryLikes, null);
        cursor.moveToFirst();
        String value = "0";
        while (!cursor.isAfterLast()) {
            value = cursor.getString(cursor.getColumnIndex(element));
            cursor.moveToNext();
        }
        return value;
    }
    /**
     * Appends a news item with visible 1 and saved "n", so it is subject to the timed purge until
     * saveNews marks it; inittime and exptime are stored as given.
     */
    public void insertNews(String refId, String head, String news, String source, String site, int inittime, int extime, String notifiable){
        long dateTime = new Date().getTime();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues checkListTable = new ContentValues();
        checkListTable.put("visible", "1");
        checkListTable.put("refId", refId);
        checkListTable.put("headline", head);
        checkListTable.put("news_body", news);
        checkListTable.put("source", source);
        checkListTable.put("site", site);
        checkListTable.put("inittime", inittime);
        checkListTable.put("exptime", extime);
        checkListTable.put("notifiable", notifiable);
        checkListTable.put("saved", "n");
        db.insert(NEWS, null, checkListTable);
    }

    /**
     * Appends an image for a news item; image may be the text notSet until updateNewsPic stores
     * the data.
     */
    public void insertNewsImage(String refId, String name, int initTime, int expTime, String image, String saved){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues checkListTable = new ContentValues();
        checkListTable.put("visible", "1");
        checkListTable.put("refId", refId);
        checkListTable.put("imageName", name);
        checkListTable.put("inittime", initTime);
        checkListTable.put("expireTime", expTime);
        checkListTable.put("image", image);
        checkListTable.put("saved", saved);
        db.insert(NEWS_IMAGE, null, checkListTable);
    }

    /**
     * True when any news row has this refId.
     */
    public boolean NewsExistenceCheck (String refId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryRead = "SELECT * FROM " + NEWS + " WHERE refId=?";
        Cursor cursor = db.rawQuery(selectQueryRead, bindArgs(refId));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Deletes news rows by refId; their images stay, while deleteNewswhereId removes both.
     */
    public void deleteFromNewsWhereRefId(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteFromPendingRequest = "DELETE FROM " + NEWS;
        deleteFromPendingRequest += " WHERE refId="+"?";
        db.execSQL(deleteFromPendingRequest, bindArgs(id));
    }

    /**
     * Returns the number of news rows from the cursor's count.
     */
    public int getNewsCount(){
        int count = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryRead = "SELECT * FROM " + NEWS;
        Cursor cursor = db.rawQuery(selectQueryRead, null);
        cursor.moveToFirst();
        count =  cursor.getCount();
        return count;
    }

    /**
     * Returns every news row as [id, refId, headline, source, site].
     */
    public List getListOfLiteNews(){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + NEWS;
        List allNews = new ArrayList<>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        String id;
        String refId;
        String headLine;
        String source;
        String site;
        while (!cursor.isAfterLast()) {
            List oneCardInfo = new ArrayList<>();
            id = cursor.getString(cursor.getColumnIndex("id"));
            refId = cursor.getString(cursor.getColumnIndex("refId"));
            headLine = cursor.getString(cursor.getColumnIndex("headline"));
            source = cursor.getString(cursor.getColumnIndex("source"));
            site = cursor.getString(cursor.getColumnIndex("site"));
            oneCardInfo.add(id);
            oneCardInfo.add(refId);
            oneCardInfo.add(headLine);
            oneCardInfo.add(source);
            oneCardInfo.add(site);
            allNews.add(oneCardInfo);
            cursor.moveToNext();
        }
        return allNews;
    }

    /**
     * Returns one news item by local id as a JSON-style string with topic, body, source and site,
     * or an empty string when the id is unknown.
     */
    public String selectNewsBodyWhereId(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String dataOne = "";
        String selectQueryLikes = "SELECT * FROM " + NEWS + " WHERE id=?";
        Cursor cursor = db.rawQuery(selectQueryLikes, bindArgs(id));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            String topic = cursor.getString(cursor.getColumnIndex("headline"));
            String body = cursor.getString(cursor.getColumnIndex("news_body"));
            String source = cursor.getString(cursor.getColumnIndex("source"));
            String site = cursor.getString(cursor.getColumnIndex("site"));
            dataOne += "{";
            dataOne += "\"topic\":\"" + topic + "\",";
            dataOne += "\"body\":\"" + body+ "\",";
            dataOne += "\"source\":\"" + source+ "\",";
            dataOne += "\"site\":\"" + site+ "\"";
            dataOne += "}";
        }
        return dataOne;
    }

    /**
     * Returns the image values of every news_image row for refId.
     */
    public List newsImage(String refId){
        SQLiteDatabase db = this.getWritableDatabase();
        List imgList = new ArrayList();
        String selectQueryLikes = "SELECT * FROM " + NEWS_IMAGE + " WHERE refId=?";
        Cursor cursor = db.rawQuery(selectQueryLikes, bindArgs(refId));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String topic = cursor.getString(cursor.getColumnIndex("image"));
            imgList.add(topic);
            cursor.moveToNext();
        }
        return imgList;
    }
    /**
     * Builds a JSON-style object mapping each imageName to its image for refId; no rows gives
     * "{}".
     */
    public String returnNewsImageNameAndImage(String refId){
        String imgStr = "{";
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryLikes = "SELECT * FROM " + NEWS_IMAGE + " WHERE refId=?";
        Cursor cursor = db.rawQuery(selectQueryLikes, bindArgs(refId));
        cursor.moveToFirst();
        int count = cursor.getCount();
        int index = 1;
        while (!cursor.isAfterLast()) {
            String imgName = cursor.getString(cursor.getColumnIndex("imageName"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            imgStr +="\""+imgName+"\":";
            imgStr +="\""+image+"\"";
            cursor.moveToNext();
            // A comma follows every entry but the last: with 3 rows, index is 1 and then 2 at this
            // test, both below count, so commas follow the first two entries and not the third.
            if ((count > index)){
                imgStr+=",";
            }
            index++;
        }
        imgStr += "}";
        return imgStr;
    }
    /**
     * Stores image data under an imageName, replacing the notSet text; every row with that name
     * changes.
     */
    public void updateNewsPic(String whichImageName, String pic){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + NEWS_IMAGE + " SET " + "image" +"=?";
        update += " WHERE imageName=?";
        db.execSQL(update, bindArgs(pic, whichImageName));
    }

    /**
     * Returns the names of images still holding the text notSet, the ones updateNewsPic has not
     * filled.
     */
    public List namesOfImagesToDownload(){
        List namesList = new ArrayList();
        String downloadedRequirement = "image";
        String downloadedEquals = "'notSet'";
        String selectQuery = "SELECT * FROM " + NEWS_IMAGE;
        selectQuery += " WHERE " + downloadedRequirement + "=" + downloadedEquals;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String imgName = cursor.getString(cursor.getColumnIndex("imageName"));
            namesList.add(imgName);
            cursor.moveToNext();
        }
        return namesList;
    }

    /**
     * Returns the first image value for refId, or null.
     */
    public String singleNewsImage(String refId){
        SQLiteDatabase db = this.getWritableDatabase();
        String pic = null;
        String selectQueryLikes = "SELECT * FROM " + NEWS_IMAGE + " WHERE refId=?";
        Cursor cursor = db.rawQuery(selectQueryLikes, bindArgs(refId));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            pic = cursor.getString(cursor.getColumnIndex("image"));
            cursor.moveToNext();
        }
        return pic;
    }

    /**
     * Marks one news row saved; the char concatenates as y, giving saved='y', which
     * deleteNewsAfter24hours skips.
     */
    public void saveNews(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        char y = 'y';
        String update = "UPDATE " + NEWS + " SET " + "saved" +"='"+ y +"'";
        update += " WHERE id=?";
        db.execSQL(update, bindArgs(id));
    }
    /**
     * Marks all images of a news item saved, exempting them from deleteNewsImageAfter24hours.
     */
    public void saveNewsImage(String refId)  {
        SQLiteDatabase db = this.getWritableDatabase();
        char y = 'y';
        String update = "UPDATE " + NEWS_IMAGE + " SET " + "saved" +"='"+ y +"'";
        update += " WHERE refId=?";
        db.execSQL(update, bindArgs(refId));
    }

    /**
     * Changes the pic of the "human" users row only.
     */
    public void updatePic(String pic){
        SQLiteDatabase db = this.getWritableDatabase();
        String who = "human";
        String update = "UPDATE " + USERS + " SET pic=" + "?";
        update += " WHERE username=?";
        db.execSQL(update, bindArgs(pic, who));
    }
    /**
     * Sets one user_coin column for a user. column is concatenated as a column name and must be
     * coins, bet_amount or game_over; only the amount and user are bound.
     */
    public void updateCoin(String column, String whichUser, int amount){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "UPDATE " + USER_COIN + " SET "+column+"=";
        selectQueryForUsers+="?";
        selectQueryForUsers+= " WHERE user=?";
        db.execSQL(selectQueryForUsers, bindArgs(amount, whichUser));
    }
    /**
     * Returns coins for a user, 0 when the user has no row.
     */
    public int getCoinAmount(String whichUser){
        int score = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "SELECT * FROM " + USER_COIN + " WHERE user=";
        selectQueryForUsers+="?";
        Cursor cursor = db.rawQuery(selectQueryForUsers, bindArgs(whichUser));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            score = cursor.getInt(cursor.getColumnIndex("coins"));
        }
        return score;
    }

    /**
     * Returns the won_coin amount for a user, 0 when there is no row.
     */
    public int pendinWonAmount(String whichUser){
        int score = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "SELECT * FROM " + WON_COIN + " WHERE user=";
        selectQueryForUsers+="?";
        Cursor cursor = db.rawQuery(selectQueryForUsers, bindArgs(whichUser));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            score = cursor.getInt(cursor.getColumnIndex("amount"));
        }
        return score;
    }
    /**
     * Sets the won_coin amount on an existing row; with no row nothing is written.
     */
    public void updatpendinWonAmount(String whichUser, int amount){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "UPDATE " + WON_COIN + " SET amount=";
        selectQueryForUsers+="?";
        selectQueryForUsers+= " WHERE user=?";
        db.execSQL(selectQueryForUsers, bindArgs(amount, whichUser));
    }

    /**
     * Returns 1 when the user already has a user_coin row and 0 otherwise; it checks for a row,
     * not a table.
     */
    public int checkIfUserHasTable(String whichUser){
        int score = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "SELECT * FROM " + USER_COIN + " WHERE user=";
        selectQueryForUsers+="?";
        Cursor cursor = db.rawQuery(selectQueryForUsers, bindArgs(whichUser));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            score = 1;
        }

        return score;
    }

    /**
     * Adds a user_coin row starting with game_over 1 and zero coins and bet; it does not check for
     * an existing row.
     */
    public void createCoinTable(String whichUser){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues bootC = new ContentValues();
        bootC.put("user", whichUser);
        bootC.put("game_over", "1");
        bootC.put("coins", "0");
        bootC.put("bet_amount", "0");
        db.insert(USER_COIN, null, bootC);
    }
    /**
     * Adds a won_coin row with amount 0.
     */
    public void createWonCoinTable(String whichUser){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues bootC = new ContentValues();
        bootC.put("user", whichUser);
        bootC.put("amount", "0");
        db.insert(WON_COIN, null, bootC);
    }

    /**
     * Writes the user_coin table with the same statement as updateCoin, column again inserted as a
     * name.
     */
    public void updateWonCoin(String column, String whichUser, int amount){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "UPDATE " + USER_COIN + " SET "+column+"=";
        selectQueryForUsers+="?";
        selectQueryForUsers+= " WHERE user=?";
        db.execSQL(selectQueryForUsers, bindArgs(amount, whichUser));
    }
    /**
     * Sets game_over for a user; the value is bound as text and stored as an integer through the
     * column's affinity.
     */
    public void updateGameOver(String whichUser, int val){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "UPDATE " + USER_COIN + " SET game_over=";
        selectQueryForUsers+="?";
        selectQueryForUsers+= " WHERE user=?";
        db.execSQL(selectQueryForUsers, bindArgs(val, whichUser));
    }
    /**
     * Returns game_over for a user, 0 when there is no row.
     */
    public int selectGameOver(String whichUser){
        int score = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQueryForUsers= "SELECT * FROM " + USER_COIN + " WHERE user=";
        selectQueryForUsers+="?";
        Cursor cursor = db.rawQuery(selectQueryForUsers, bindArgs(whichUser));
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            score = cursor.getInt(cursor.getColumnIndex("game_over"));
        }

        return score;
    }
    /**
     * Deletes unsaved news whose inittime is at least 86400 before dtime; 86400 is 24 × 60 × 60,
     * so both values are read as seconds. Example: dtime 1,000,000 gives a cutoff of 913,600.
     */
    public void deleteNewsAfter24hours(int dtime){
        int dtm = dtime - 86400;
        SQLiteDatabase db = this.getWritableDatabase();
        // The quoted cutoff is compared with an INTEGER column and converted by its affinity; rows
        // with saved 'y' are never deleted.
        String q = "DELETE FROM " + NEWS + " WHERE inittime <='" + dtm +"' AND saved='" + 'n' + "'";
        db.execSQL(q);
    }
    public void deleteNewsImageAfter24hours(int dtime){
        // The image cutoff is 90000 seconds, 25 hours, so unsaved images outlive unsaved news by
        // one hour.
        int dtm = dtime - 90000;
        SQLiteDatabase db = this.getWritableDatabase();
        String q = "DELETE FROM " + NEWS_IMAGE + " WHERE inittime <='" + dtm +"' AND saved='" + 'n' + "'";
        db.execSQL(q);
    }

    /**
     * Deletes a news item and all of its images by refId.
     */
    public void deleteNewswhereId(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String q = "DELETE FROM " + NEWS + " WHERE refId='" + id + "'";
        db.execSQL(q);
        String q2 = "DELETE FROM " + NEWS_IMAGE + " WHERE refId='" + id + "'";
        db.execSQL(q2);
    }

    /**
     * Empties the news table, as truncateNews does.
     */
    public void deleteNews(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(NEWS, null, null );
    }

    /**
     * Returns the first news row still flagged notifiable 'y' as a JSON-style string with id,
     * headline and refid, or "none".
     */
    public String selectNotifiableNews(){
        String notification = "none";
        SQLiteDatabase db3 = this.getWritableDatabase();
        String selectNotifiable = "SELECT * FROM " + NEWS;
        selectNotifiable += " WHERE notifiable='y'";
        selectNotifiable += " LIMIT 1";
        Cursor cur2 = db3.rawQuery(selectNotifiable, null);
        cur2.moveToFirst();
        while (!cur2.isAfterLast()) {
            int id = cur2.getInt(cur2.getColumnIndex("id"));
            int refId = cur2.getInt(cur2.getColumnIndex("refId"));
            String newsTopic = cur2.getString(cur2.getColumnIndex("headline"));
            notification = "{\"id\":\"" + id + "\",\"headline\":\"" + newsTopic + "\",\"refid\":\"" + refId + "\"}";
            cur2.moveToNext();
        }
        return notification;
    }

    /**
     * Clears the notifiable flag on one news row, so selectNotifiableNews moves on to the next.
     */
    public void updateNotifiableNews(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + NEWS + " SET notifiable='n'";
        update += " WHERE id='" + id+ "'";
        db.execSQL(update);
    }

    /**
     * Returns the ad and unit ids for a location as a JSON-style string with keys admain and
     * adunit, or an empty string for an unknown location.
     */
    public String selectUnitId(String location){
        String sqlSelect = "SELECT * FROM " + AD_UNIT_ID + " WHERE ad_unit_location=?";
        SQLiteDatabase db2 = this.getWritableDatabase();
        Cursor cur = db2.rawQuery(sqlSelect, bindArgs(location));
        String jMapRep = "";
        cur.moveToFirst();
        if (!cur.isAfterLast()){
            String ad_id = cur.getString(cur.getColumnIndex("ad_id"));
            String ad_unit_id = cur.getString(cur.getColumnIndex("ad_unit_id"));
            jMapRep = "{\"admain\":\""+ad_id+ "\",\"adunit\":\""+ad_unit_id+"\"}";
        }
        return jMapRep;
    }

    /**
     * Replaces both ids on the row for a location, one of those seeded in onCreate.
     */
    public void updateAdIn(String location, String adId, String adUnitId){

        SQLiteDatabase db = this.getWritableDatabase();
        String update = "UPDATE " + AD_UNIT_ID + " SET ad_id=?, ad_unit_id=?";
        update += " WHERE ad_unit_location=?";
        db.execSQL(update, bindArgs(adId, adUnitId, location));
    }

    /**
     * Converts every argument to text with String.valueOf for the argument arrays of rawQuery and
     * execSQL. Example: bindArgs(1, "human") gives {"1", "human"}. A null argument becomes the
     * four-letter text "null", not SQL NULL, and numbers become digit strings that INTEGER columns
     * turn back into numbers.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
