/*
 * Creates, upgrades and queries the local SQLite store of an SMS and jokes app. Favorites and
 * stats rows are keyed by an item id plus a content type. The category table holds a two-level
 * tree of SMS categories and a flat list of joke categories. SQLiteOpenHelper calls onCreate on a
 * fresh install and onUpgrade when the stored version is lower than DB_VERSION; both paths end
 * with the lowercase content types 'sms' and 'joke'. The is* methods look up one item's row and
 * reduce it to a yes/no answer, and resetAllCategories rebuilds the category table from the same
 * seed list that createTableCategory inserts.
 */
package com.raltevel.smsfunbookapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "raltevel.db" and owns its schema. There are three tables: favorites, per-item stats,
 * and the category tree seeded in createTableCategory. Each public query method opens the
 * database, runs its query and closes the database again before returning.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the database file. When a device holds a lower
     * number, the helper calls onUpgrade with that number as oldVersion, so raising this value
     * needs a matching step there. The shown onUpgrade handles old versions 1 through 7.
     */
    public static final int DB_VERSION = 8;
    /**
     * File name that SQLiteOpenHelper opens in the app's database directory. Changing it leaves
     * the old file alone and starts an empty database through onCreate instead of migrating.
     */
    public static final String DB_NAME = "raltevel.db";
    /**
     * Versions 1 to 3 kept favorites in a table spelled tbl_favourites; onUpgrade copies those
     * rows into this table and then drops the old one.
     */
    public static final String TBL_FAVORITES = "tbl_favorites";
    /**
     * onUpgrade also drops this table by the literal name tbl_category, which equals this value;
     * the two have to change together.
     */
    public static final String TBL_CATEGORIES = "tbl_category";
    /**
     * Created on a fresh install and when upgrading from versions 1 to 4. The shown code only
     * reads it, through the three stats readers.
     */
    public static final String TBL_STATS = "tbl_stats";

    /**
     * Passing a null CursorFactory gives the platform's default cursors. The file is not opened
     * here: it opens on the first getWritableDatabase or getReadableDatabase call, which is when
     * onCreate or onUpgrade runs.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs once, when the file has no stored version yet, inside the transaction SQLiteOpenHelper
     * opens around it. An exception from any of the three create calls rolls all of them back, and
     * the version stays unset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableFavorites(db);
        createTableCategory(db);
        createTableStats(db);
    }

    /**
     * Rows are keyed by the pair (_id, content_type), so one numeric id can appear once per
     * content type: (5, 'sms') and (5, 'joke') may both exist. _id is declared INT rather than
     * INTEGER PRIMARY KEY, so it does not alias the rowid and SQLite never assigns it; inserts
     * must supply it. The upgrade copy from versions 1 to 3 leaves safe_title NULL.
     */
    private void createTableFavorites(SQLiteDatabase db) {
        String sql = String.format("CREATE TABLE `%s` ( %s INT, `content` TEXT, `content_type` TEXT, `safe_title` TEXT, `ctime` DATE, PRIMARY KEY ( %s, `content_type`))", TBL_FAVORITES, "_id", "_id");
        db.execSQL(sql);
    }

    /**
     * Uses the same composite key as favorites, so an item has at most one stats row per content
     * type; that is why the readers look only at the first row. like_dislike, rating and shared
     * are plain integers, and the readers treat any value above zero as true.
     */
    private void createTableStats(SQLiteDatabase db) {
        String sql = String.format("CREATE TABLE `%s` ( %s INT, `content_type` TEXT, `like_dislike` INT, `rating` INT, `shared` INT, PRIMARY KEY  ( %s, `content_type`))", TBL_STATS, "_id", "_id");
        db.execSQL(sql);
    }

    /**
     * Creates the category table and fills it with the fixed seed rows; onCreate, the upgrade from
     * versions 1 to 3 and resetAllCategories all call it. _id is INTEGER PRIMARY KEY, so it
     * aliases the rowid, and on the freshly created table the inserts get ids 1, 2, 3 and so on in
     * array order: 'Birthdays' is 1 and 'Brain Teasers' is 2. Reordering or inserting entries in
     * the array shifts the ids of every later row.
     */
    private void createTableCategory(SQLiteDatabase db) {
        // read_ids is a BLOB and every seed row sets it to NULL; the upgrade from version 4 adds
        // the same column with DEFAULT NULL, so old and new rows agree. The seed rows use the
        // language values 'ENGLISH', 'HINGLISH' and 'OTHER', and the adult flag 0 or 1.
        String sql = String.format("CREATE TABLE `%s` ( %s INTEGER PRIMARY KEY, `category_name` TEXT, `display_name` TEXT, `parent_name` TEXT, `sequence` INT, `language` TEXT, `content_type` TEXT, `adult` INT, `drawable` TEXT, `description` TEXT, `read_ids` BLOB)", TBL_CATEGORIES, "_id");
        // This is a plain CREATE TABLE, so it throws if the table already exists. Every caller
        // either works on a new file or drops the table first.
        db.execSQL(sql);
        /*
        Sequence of top-level sms categories:
        0 = subcategories
        1 = Funny
        2 = Love
        3 = Friends
        4 = Adult
        5 = Shayari
        6 = greetings
        7 = Birthday
        8 = Marriage
        9 = Festivals
        10 = Special Days
        11 = Inspirational
        12 = Popular Categories
        13 = Brain Teasers
        14 = Regional
        15 = Other
         */

        String[] sqlInserts = {
            "('Birthdays', 'Birthdays', NULL, 7, 'ENGLISH', 'sms', 0, 'sms_birthdays', 'Belated Birthday SMS, Birthday SMS, Birthday SMS For Boss, Bi', NULL)",
            "('Brain Teasers', 'Brain Teasers', NULL, 13, 'ENGLISH', 'sms', 0, 'sms_brain_teasers', 'Puzzle SMS, Riddles SMS, Tongue Twister', NULL)",
            "('Festivals', 'Festivals', NULL, 9, 'ENGLISH', 'sms', 0, 'sms_festivals', 'Baisakhi SMS, Bakrid SMS, Basant Panchami SMS, Bhai Dooj SMS,', NULL)",
            "('For Adults', 'For Adults', NULL, 4, 'ENGLISH', 'sms', 1, 'sms_adult', 'Adult SMS, Double Meaning SMS, Men and Women, Naughty SMS', NULL)",
            "('For Friends', 'For Friends', NULL, 3, 'ENGLISH', 'sms', 0, 'sms_friends', 'Dosti SMS, Friendship SMS', NULL)",
            "('For Love', 'For Love', NULL, 2, 'ENGLISH', 'sms', 0, 'sms_love', 'Caring SMS, Flirt SMS, I Love You SMS, Love SMS, Missing You ', NULL)",
            "('Funny Stuff', 'Funny Stuff', NULL, 1, 'ENGLISH', 'sms', 0, 'sms_funny', 'Boy vs Girl, CID SMS, Decent Double Meaning SMS, Facebook SMS', NULL)",
            "('Greetings', 'Greetings', NULL, 6, 'ENGLISH', 'sms', 0, 'sms_greetings', 'Best Wishes SMS, Bless SMS, Get Well Soon SMS, Good Afternoon', NULL)",
            "('Inspirational', 'Inspirational', NULL, 11, 'ENGLISH', 'sms', 0, 'sms_inspirational', 'Advice SMS, Inspirational SMS, Life SMS, Motivational SMS, Wi', NULL)",
            "('Others', 'Others', NULL, 15, 'ENGLISH', 'sms', 0, 'sms_others', 'Bewafa SMS, Break up SMS, Broken Heart SMS, Sorry SMS', NULL)",
            "('Popular Categories', 'Popular Categories', NULL, 12, 'ENGLISH', 'sms', 0, 'sms_popular', 'ASCII SMS, Cool SMS, Cricket SMS, Fool SMS, Smile SMS, Sweet ', NULL)",
            "('Regional SMS', 'Regional SMS', NULL, 14, 'HINGLISH', 'sms', 0, 'sms_regional', 'Bengali SMS, Gujarati SMS, Hindi SMS, Malayalam SMS, Marathi ', NULL)",
            "('Shayari', 'Shayari', NULL, 5, 'HINGLISH', 'sms', 0, 'sms_shayari', 'Bewafa Shayari, Bollywood Shayari, Cool Shayari, Dard Shayari', NULL)",
            "('Special Days', 'Special Days', NULL, 10, 'ENGLISH', 'sms', 0, 'sms_special_days', \"April Fool SMS, Children's Day SMS, Daughter's Day SMS, Fathe\", NULL)",
            "('Wedding And Marriage', 'Wedding & Marriage', NULL, 8, 'ENGLISH', 'sms', 0, 'sms_wedding', 'Marriage Eve, Wedding Anniversary', NULL)",
            "('Belated Birthday SMS', 'Belated Birthday SMS', 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS', 'Birthday SMS', 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Boss', \"Boss's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Boyfriend', \"Boyfriend's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Brother', \"Brother's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Daughter', \"Daughter's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Father', \"Father's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Friends', \"Friend's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Girlfriend', \"Girlfriend's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Husband', \"Husband's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Kids', \"Kid's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Mother', \"Mother's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Sister', \"Sister's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Son', \"Son's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS For Wife', \"Wife's Birthday\", 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Birthday SMS In Hindi', 'Birthday SMS In Hindi', 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Funny Birthday SMS', 'Funny Birthday SMS', 'Birthdays', 0, 'ENGLISH', 'sms', 0, 'sms_birthdays', NULL, NULL)",
            "('Puzzle SMS', 'Puzzle SMS', 'Brain Teasers', 0, 'ENGLISH', 'sms', 0, 'sms_brain_teasers', NULL, NULL)",
            "('Riddles SMS', 'Riddles SMS', 'Brain Teasers', 0, 'ENGLISH', 'sms', 0, 'sms_brain_teasers', NULL, NULL)",
            "('Tongue Twister', 'Tongue Twister', 'Brain Teasers', 0, 'ENGLISH', 'sms', 0, 'sms_brain_teasers', NULL, NULL)",
            "('Baisakhi SMS', 'Baisakhi SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Bakrid SMS', 'Bakrid SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Basant Panchami SMS', 'Basant Panchami', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Bhai Dooj SMS', 'Bhai Dooj SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Buddha Purnima SMS', 'Buddha Purnima SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Christmas SMS', 'Christmas SMS', 'Festivals', 0, 'ENGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Dhanteras SMS', 'Dhanteras SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Diwali SMS', 'Diwali SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Durga Puja SMS', 'Durga Puja SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Easter SMS', 'Easter SMS', 'Festivals', 0, 'ENGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Eid SMS', 'Eid SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Gandhi Jayanti SMS', 'Gandhi Jayanti SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Ganesh Chaturthi SMS', 'Ganesh Chaturthi', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Good Friday SMS', 'Good Friday SMS', 'Festivals', 0, 'ENGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Govardhan Puja SMS', 'Govardhan Puja SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Gudi Padwa SMS', 'Gudi Padwa SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Gurpurab SMS', 'Gurpurab SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Halloween SMS', 'Halloween SMS', 'Festivals', 0, 'ENGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Hanukkah SMS', 'Hanukkah SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Holi SMS', 'Holi SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Janmashtami SMS', 'Janmashtami SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Karwa Chauth SMS', 'Karwa Chauth SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Lohri SMS', 'Lohri SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Mahashivratri SMS', 'Mahashivratri SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Makar Sankranti SMS', 'Makar Sankranti SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Navratri SMS', 'Navratri SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Navroze SMS', 'Navroze SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Onam SMS', 'Onam SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Pongal SMS', 'Pongal SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Rakhi SMS', 'Rakhi SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Ram Navami SMS', 'Ram Navami SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Ramadan SMS', 'Ramadan SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Saraswati Puja SMS', 'Saraswati Puja SMS', 'Festivals', 0, 'HINGLISH', 'sms', 0, 'sms_festivals', NULL, NULL)",
            "('Adult Shayari', 'Adult Shayari', 'For Adults', 0, 'HINGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Adult SMS', 'Adult SMS', 'For Adults', 0, 'ENGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Dirty Bollywood SMS', 'Dirty Bollywood SMS', 'For Adults', 0, 'HINGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Dirty Double Meaning SMS', 'Double Meaning SMS', 'For Adults', 0, 'ENGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Dirty SMS', 'Dirty SMS', 'For Adults', 0, 'HINGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Men and Women', 'Men and Women', 'For Adults', 0, 'ENGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Naughty SMS', 'Naughty SMS', 'For Adults', 0, 'ENGLISH', 'sms', 1, 'sms_adult', NULL, NULL)",
            "('Dosti Shayari', 'Dosti Shayari', 'For Friends', 0, 'HINGLISH', 'sms', 0, 'sms_friends', NULL, NULL)",
            "('Dosti SMS', 'Dosti SMS', 'For Friends', 0, 'HINGLISH', 'sms', 0, 'sms_friends', NULL, NULL)",
            "('Friendship Shayari', 'Friendship Shayari', 'For Friends', 0, 'HINGLISH', 'sms', 0, 'sms_friends', NULL, NULL)",
            "('Friendship SMS', 'Friendship SMS', 'For Friends', 0, 'ENGLISH', 'sms', 0, 'sms_friends', NULL, NULL)",
            "('Caring SMS', 'Caring SMS', 'For Love', 0, 'ENGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Flirt SMS', 'Flirt SMS', 'For Love', 0, 'ENGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('I Love You SMS', 'I Love You SMS', 'For Love', 0, 'ENGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Love Shayari', 'Love Shayari', 'For Love', 0, 'HINGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Love SMS', 'Love SMS', 'For Love', 0, 'HINGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Missing You SMS', 'Missing You SMS', 'For Love', 0, 'ENGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Pick Up Lines SMS', 'Pick Up Lines SMS', 'For Love', 0, 'ENGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Romantic Shayari', 'Romantic Shayari', 'For Love', 0, 'HINGLISH', 'sms', 0, 'sms_love', NULL, NULL)",
            "('Bollywood SMS', 'Bollywood SMS', 'Funny Stuff', 0, 'HINGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Boy vs Girl', 'Boy vs Girl', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('CID SMS', 'CID SMS', 'Funny Stuff', 0, 'HINGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Decent Double Meaning SMS', 'Double Meaning SMS', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Facebook SMS', 'Facebook SMS', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Funny Insults', 'Funny Insults', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Funny Questions', 'Funny Questions', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Funny Shayari', 'Funny Shayari', 'Funny Stuff', 0, 'HINGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Funny SMS', 'Funny SMS', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Husband vs Wife', 'Husband vs Wife', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Munna bhai SMS', 'Munna bhai SMS', 'Funny Stuff', 0, 'HINGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('PJ SMS', 'PJ SMS', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Rajnikant SMS', 'Rajnikant SMS', 'Funny Stuff', 0, 'HINGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Santa Banta SMS', 'Santa Banta SMS', 'Funny Stuff', 0, 'HINGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('SMS Jokes', 'SMS Jokes', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Student SMS', 'Student SMS', 'Funny Stuff', 0, 'ENGLISH', 'sms', 0, 'sms_funny', NULL, NULL)",
            "('Best Wishes SMS', 'Best Wishes SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Bless SMS', 'Bless SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Get Well Soon SMS', 'Get Well Soon SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Good Afternoon SMS', 'Good Afternoon SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Good Evening SMS', 'Good Evening SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Good Luck SMS', 'Good Luck SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Good Morning SMS', 'Good Morning SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Good Night SMS', 'Good Night SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Greetings SMS', 'Greetings SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Nice Day SMS', 'Nice Day SMS', 'Greetings', 0, 'ENGLISH', 'sms', 0, 'sms_greetings', NULL, NULL)",
            "('Advice SMS', 'Advice SMS', 'Inspirational', 0, 'ENGLISH', 'sms', 0, 'sms_inspirational', NULL, NULL)",
            "('Inspirational SMS', 'Inspirational SMS', 'Inspirational', 0, 'ENGLISH', 'sms', 0, 'sms_inspirational', NULL, NULL)",
            "('Life SMS', 'Life SMS', 'Inspirational', 0, 'ENGLISH', 'sms', 0, 'sms_inspirational', NULL, NULL)",
            "('Motivational SMS', 'Motivational SMS', 'Inspirational', 0, 'ENGLISH', 'sms', 0, 'sms_inspirational', NULL, NULL)",
            "('Wisdom SMS', 'Wisdom SMS', 'Inspirational', 0, 'ENGLISH', 'sms', 0, 'sms_inspirational', NULL, NULL)",
            "('Wise Words SMS', 'Wise Words SMS', 'Inspirational', 0, 'ENGLISH', 'sms', 0, 'sms_inspirational', NULL, NULL)",
            "('Bewafa SMS', 'Bewafa SMS', 'Others', 0, 'HINGLISH', 'sms', 0, 'sms_others', NULL, NULL)",
            "('Break up SMS', 'Break up SMS', 'Others', 0, 'ENGLISH', 'sms', 0, 'sms_others', NULL, NULL)",
            "('Broken Heart SMS', 'Broken Heart SMS', 'Others', 0, 'ENGLISH', 'sms', 0, 'sms_others', NULL, NULL)",
            "('Sorry SMS', 'Sorry SMS', 'Others', 0, 'ENGLISH', 'sms', 0, 'sms_others', NULL, NULL)",
            "('ASCII SMS', 'ASCII SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Cool SMS', 'Cool SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Cricket SMS', 'Cricket SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Fool SMS', 'Fool SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Scary SMS', 'Scary SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Smile SMS', 'Smile SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Sweet SMS', 'Sweet SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            "('Bengali SMS', 'Bengali SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Gujarati SMS', 'Gujarati SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Hindi SMS', 'Hindi SMS', 'Regional SMS', 0, 'HINGLISH', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Malayalam SMS', 'Malayalam SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Marathi SMS', 'Marathi SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Punjabi SMS', 'Punjabi SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Tamil SMS', 'Tamil SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Telugu SMS', 'Telugu SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Urdu SMS', 'Urdu SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
            "('Bewafa Shayari', 'Bewafa Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Cool Shayari', 'Cool Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Dard Shayari', 'Dard Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Hindi Shayari', 'Hindi Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Punjabi Shayari', 'Punjabi Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Sad Shayari', 'Sad Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Shayari SMS', 'Shayari SMS', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Sher o Shayari', 'Sher o Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('Urdu Shayari', 'Urdu Shayari', 'Shayari', 0, 'HINGLISH', 'sms', 0, 'sms_shayari', NULL, NULL)",
            "('April Fool SMS', 'April Fool SMS', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Childrens Day SMS', \"Children's Day SMS\", 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Daughters Day SMS', \"Daughter's Day SMS\", 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Fathers Day SMS', \"Father's Day SMS\", 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Friendship Day SMS', 'Friendship Day SMS', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Independence Day SMS', 'Independence Day', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Mothers Day SMS', \"Mother's Day SMS\", 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('New Year SMS', 'New Year SMS', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Republic Day SMS', 'Republic Day SMS', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Teachers Day SMS', \"Teacher's Day SMS\", 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Thanks Giving Day SMS', 'Thanks Giving Day', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Valentine Day SMS', 'Valentine Day SMS', 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Womens Day SMS', \"Women's Day SMS\", 'Special Days', 0, 'ENGLISH', 'sms', 0, 'sms_special_days', NULL, NULL)",
            "('Marriage Eve', 'Marriage Eve', 'Wedding And Marriage', 0, 'ENGLISH', 'sms', 0, 'sms_wedding', NULL, NULL)",
            "('Wedding Anniversary', 'Wedding Anniversary', 'Wedding And Marriage', 0, 'ENGLISH', 'sms', 0, 'sms_wedding', NULL, NULL)",
            "('Veg Jokes', 'Desi Veg Jokes', NULL, 1, 'HINGLISH', 'joke', 0, 'sms_funny', NULL, NULL)",
            "('Non Veg Jokes', 'Desi Non-Veg Jokes', NULL, 2, 'HINGLISH', 'joke', 1, 'jokes_non_vej', NULL, NULL)",
            "('Desi Dirty Jokes', 'Desi Dirty Jokes', NULL, 3, 'HINGLISH', 'joke', 1, 'jokes_non_vej', NULL, NULL)",
            "('Adult Jokes', 'Adult Jokes', NULL, 10, 'ENGLISH', 'joke', 1, 'jokes_non_vej', NULL, NULL)",
            "('Animal Jokes', 'Animal Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_animal', NULL, NULL)",
            "('Bar Jokes', 'Bar Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_bar', NULL, NULL)",
            "('Blonde Jokes', 'Blonde Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_blonde', NULL, NULL)",
            "('Computer Jokes', 'Computer Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_computer', NULL, NULL)",
            "('Dirty Jokes', 'Dirty Jokes', NULL, 10, 'ENGLISH', 'joke', 1, 'jokes_non_vej', NULL, NULL)",
            "('Fart Jokes', 'Fart Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_fart', NULL, NULL)",
            "('Funny Jokes', 'Funny Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'sms_funny', NULL, NULL)",
            "('Funny Quotes', 'Funny Quotes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes', NULL, NULL)",
            "('Gender Jokes', 'Gender Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_gender', NULL, NULL)",
            "('Knock Knock Jokes', 'Knock Knock Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_knock_knock', NULL, NULL)",
            "('Lawyer Jokes', 'Lawyer Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_lawyer', NULL, NULL)",
            "('Medical Jokes', 'Medical Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_medical', NULL, NULL)",
            "('Redneck Jokes', 'Redneck Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_redneck', NULL, NULL)",
            "('Relationship Jokes', 'Relationship Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'sms_friends', NULL, NULL)",
            "('Sports Jokes', 'Sports Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_sports', NULL, NULL)",
            "('Yo Mama Jokes', 'Yo Mama Jokes', NULL, 10, 'ENGLISH', 'joke', 0, 'jokes_yo_mama', NULL, NULL)",
        };

        // Each entry is one VALUES tuple in the column order of the INSERT below, with _id left
        // out. Top-level rows have parent_name NULL and a sequence from 1. Subcategory rows have
        // sequence 0 and name their parent by its category_name, not its display_name: 'Marriage
        // Eve' points to 'Wedding And Marriage' although that row displays 'Wedding & Marriage'.
        // Renaming a parent's category_name leaves its children pointing at a name that no longer
        // exists.
        for (int i = 0; i < sqlInserts.length; i++) {
            // Values with an apostrophe are written in double quotes. SQLite reads a double-quoted
            // token that names no column as a string literal, so "Boss's Birthday" is stored as
            // text. category_name leaves the apostrophe out ('Childrens Day SMS') and display_name
            // keeps it ("Children's Day SMS").
            sql = "INSERT INTO `" + TBL_CATEGORIES + "` (`category_name`, `display_name`, `parent_name`, `sequence`, `language`, `content_type`, `adult`, `drawable`, `description`, `read_ids`) VALUES " + sqlInserts[i];
            // Only the top-level sms rows carry a description, which lists subcategory names; some
            // of these lists stop partway through a name. Subcategories reuse their parent's
            // drawable. The 'joke' rows are all top level and have no children: their sequence is
            // 1, 2 and 3 for the first three and 10 for all the rest. adult is 1 for 'For Adults',
            // each of its subcategories and several joke rows.
            db.execSQL(sql);
        }
    }

    /**
     * Rewrites the content types 'SMS' and 'Jokes' to 'sms' and 'joke' in all three tables.
     * SQLite's default BINARY comparison is case-sensitive, so only those exact spellings change:
     * 'Jokes' becomes 'joke', while 'jokes' or 'JOKES' are left as they are. Rows that are already
     * lowercase match nothing, so a second run changes nothing.
     */
    private void changeContentTypeNames(SQLiteDatabase db) {
        // replace SMS, Jokes with lower case names
        String sql = "UPDATE " + TBL_FAVORITES + " SET `content_type`='sms' WHERE `content_type`='SMS'";
        db.execSQL(sql);
        sql = "UPDATE " + TBL_FAVORITES + " SET `content_type`='joke' WHERE `content_type`='Jokes'";
        db.execSQL(sql);
        // On the path from versions 1 to 3, the category table was just rebuilt from lowercase
        // seed rows. These two updates can therefore only change category rows kept from versions
        // 4 to 7.
        sql = "UPDATE " + TBL_CATEGORIES + " SET `content_type`='sms' WHERE `content_type`='SMS'";
        db.execSQL(sql);
        sql = "UPDATE " + TBL_CATEGORIES + " SET `content_type`='joke' WHERE `content_type`='Jokes'";
        db.execSQL(sql);
        // The stats table can hold rows to rename only for versions 5 to 7; for versions 1 to 4 it
        // was created empty moments earlier in onUpgrade.
        sql = "UPDATE " + TBL_STATS + " SET `content_type`='sms' WHERE `content_type`='SMS'";
        db.execSQL(sql);
        sql = "UPDATE " + TBL_STATS + " SET `content_type`='joke' WHERE `content_type`='Jokes'";
        db.execSQL(sql);
    }

    /**
     * Called with an oldVersion from 1 to 7. Each branch brings its version range to the current
     * table layout; after that, every path runs the content-type rename, and versions 4 to 7 also
     * get the two category inserts. Versions 5, 6 and 7 match neither branch, so only those later
     * steps apply to them. SQLiteOpenHelper runs this inside a transaction, so a failing statement
     * rolls back the whole upgrade and keeps the old stored version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The order matters: first create the new favorites table, then copy the rows, then drop
        // tbl_favourites. The old `type` column becomes content_type. The copy runs into the (_id,
        // content_type) primary key, so two old rows with the same _id and type make execSQL throw
        // and roll back the upgrade. tbl_favourites is dropped without IF EXISTS, so these
        // versions must have it.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
            createTableFavorites(db);
            String sql = "INSERT INTO " + TBL_FAVORITES + " (_id, `content`, `content_type`, `ctime` ) SELECT _id, `content`, `type`, `ctime` FROM tbl_favourites";
            db.execSQL(sql);
            db.execSQL("DROP TABLE tbl_favourites");
            // tbl_category is dropped only if it exists and is then rebuilt from the seed list.
            // Any read_ids or extra rows from these versions are gone, and the ids follow the seed
            // order, which already includes 'Telugu SMS' and 'Scary SMS'.
            db.execSQL("DROP TABLE IF EXISTS tbl_category");
            createTableCategory(db);
            createTableStats(db);
        } else if (oldVersion == 4){
            // Version 4 has favorites and categories but not safe_title, read_ids or the stats
            // table. ADD COLUMN with DEFAULT NULL keeps each existing row and its _id and puts
            // NULL in the new column.
            String sql = "ALTER TABLE " + TBL_FAVORITES + " ADD `safe_title` TEXT DEFAULT NULL";
            db.execSQL(sql);
            sql = "ALTER TABLE " + TBL_CATEGORIES + " ADD `read_ids` BLOB DEFAULT NULL";
            db.execSQL(sql);
            createTableStats(db);
        }

        // Runs after either branch, and for versions 5 to 7 with no branch at all. Favorites
        // copied or kept from older versions therefore end up with the lowercase types that the
        // seed rows use.
        changeContentTypeNames(db);

        // Appends the 'Telugu SMS' and 'Scary SMS' subcategories for versions 4 to 7; versions 1 to 3
        // were reseeded above with them already. They get new rowid _id values at the end of the
        // table. They are not inserted in the seed list's position.
        if (oldVersion >= 4 && oldVersion < 8) {
            // The tuples follow the seed list's column order. With _id left out, SQLite gives each
            // row the next rowid, one above the largest id in the table, so 'Telugu SMS' comes
            // first and 'Scary SMS' gets the id right after it.
            String[] sqlInserts = {
                "('Telugu SMS', 'Telugu SMS', 'Regional SMS', 0, 'OTHER', 'sms', 0, 'sms_regional', NULL, NULL)",
                "('Scary SMS', 'Scary SMS', 'Popular Categories', 0, 'ENGLISH', 'sms', 0, 'sms_popular', NULL, NULL)",
            };

            for (int i = 0; i < sqlInserts.length; i++) {
                String sql = "INSERT INTO `" + TBL_CATEGORIES + "` (`category_name`, `display_name`, `parent_name`, `sequence`, `language`, `content_type`, `adult`, `drawable`, `description`, `read_ids`) VALUES " + sqlInserts[i];
                db.execSQL(sql);
            }
        }
    }

    /**
     * Drops every category row, including read_ids values and rows appended by onUpgrade, and
     * rebuilds the table from the seed list. The new table starts empty, so the ids start again at
     * 1 in seed order. On an upgraded install this means 'Telugu SMS' and 'Scary SMS' move from
     * their appended ids to their seed-list positions. The drop has to come first, because
     * createTableCategory throws if the table still exists.
     */
    public void resetAllCategories() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TBL_CATEGORIES);
        createTableCategory(db);
        db.close();
    }

    /**
     * Reports whether a favorites row exists for the pair (id, contentType); the composite key
     * keeps the count at 0 or 1. id is an int and is appended as digits, while contentType goes
     * through the bound ? argument. String.valueOf turns a null contentType into the text "null",
     * which matches only a row whose content_type is that text.
     */
    public Boolean isFavorite(int id, String contentType) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TBL_FAVORITES, null, "`content_type`=? AND _id=" + Integer.toString(id), new String[]{String.valueOf(contentType)}, null, null, null);
        // Only the row count is used; no column values are read from this cursor.
        int resultCount = cursor.getCount();
        cursor.close();
        db.close();

        return resultCount > 0 ? true : false;
    }

    /**
     * Reads like_dislike from the stats row for (id, contentType) and returns true only when it is
     * above zero. A missing row, zero and any negative value all give false, so the result cannot
     * tell a missing row from a stored zero or negative value.
     */
    public Boolean isLikedDisliked(int id, String contentType) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TBL_STATS, null, "`content_type`=? AND _id=" + Integer.toString(id), new String[]{String.valueOf(contentType)}, null, null, null);
        int likeDislike = 0;
        // The count check keeps moveToFirst and getInt off an empty cursor. The composite key
        // allows at most one matching row, so the first row is the only one.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            likeDislike = cursor.getInt(cursor.getColumnIndex("like_dislike"));
        }
        cursor.close();
        db.close();

        return likeDislike > 0 ? true : false;
    }

    /**
     * Same lookup as isLikedDisliked, but on the rating column. A stored rating of 3 gives true;
     * 0, a negative value or a missing row gives false. The rating itself is not returned.
     */
    public Boolean isRated(int id, String contentType) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TBL_STATS, null, "`content_type`=? AND _id=" + Integer.toString(id), new String[]{String.valueOf(contentType)}, null, null, null);
        int rating = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            rating = cursor.getInt(cursor.getColumnIndex("rating"));
        }
        cursor.close();
        db.close();

        return rating > 0 ? true : false;
    }

    /**
     * Same pattern on the shared column: true for a value above zero, such as 1 or 2, and false
     * for 0, for a negative value, or when the item has no stats row under that content type.
     */
    public Boolean isShared(int id, String contentType) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Each stats reader opens, queries and closes the database on its own. Checking all three
        // flags for one item therefore runs three separate queries against the same row, and each
        // one selects every column but reads just one.
        Cursor cursor = db.query(TBL_STATS, null, "`content_type`=? AND _id=" + Integer.toString(id), new String[]{String.valueOf(contentType)}, null, null, null);
        int shared = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            shared = cursor.getInt(cursor.getColumnIndex("shared"));
        }
        cursor.close();
        db.close();

        return shared > 0 ? true : false;
    }
}
