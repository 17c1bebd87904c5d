/*
 * Keeps the app's cities, hot routes, stations, station locations and saved tickets in one local
 * SQLite database, and converts each table row to and from its model object. Callers get a shared
 * helper from getInstance. Each method opens the database itself through getWritableDatabase or
 * getReadableDatabase, and each read closes its own cursor, so callers never handle a connection
 * or a cursor. The city, hot route and station tables each get insert, insert-if-absent, lookup by
 * id, list, update and delete operations, while locations and tickets get a smaller set. onUpgrade
 * and clearDB both drop all five tables and rebuild them empty through onCreate.
 */
package com.elraria.sepoor.sqlite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elraria.sepoor.sqlite.model.City;
import com.elraria.sepoor.sqlite.model.HotRoute;
import com.elraria.sepoor.sqlite.model.Location;
import com.elraria.sepoor.sqlite.model.Station;
import com.elraria.sepoor.sqlite.model.Ticket;
import com.elraria.sepoor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Because it extends SQLiteOpenHelper, the framework calls onCreate the first time the database
 * file is opened and calls onUpgrade when DATABASE_VERSION is higher than the version stored in
 * the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Holds the helper that getInstance hands out. It is null until the first call and is then
     * reused for the life of the process.
     */
    private static DatabaseHelper mInstance = null;
    
    private static final String DATABASE_NAME = "sepoor";
    
    /**
     * Raising this number makes the next open run onUpgrade, which drops every table, so all
     * stored rows are lost.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String TABLE_STATION = "station";
    private static final String TABLE_LOCATION = "location";
    private static final String TABLE_CITY = "city";
    private static final String TABLE_HOT_ROUTE = "hot_route";
    private static final String TABLE_TICKET = "ticket";
    
    /**
     * Every table declares id as INTEGER PRIMARY KEY, which SQLite treats as an alias for the row
     * id, so the value returned by insert is this id.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_CODE = "code";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    /**
     * Links a location row to a station row by the station's id. No foreign key is declared, so
     * SQLite does not check that the station exists.
     */
    private static final String KEY_STATION_ID = "station_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ROUTE = "route";
    private static final String KEY_RUTE_FROM = "rute_ticket_from";
    private static final String KEY_RUTE_TO = "rute_ticket_to";
    private static final String KEY_DEPART = "depart";
    private static final String KEY_CODE_TICKET = "code_ticket";
    
    private static final String KEY_NAME_A = "name_a";
    private static final String KEY_CODE_A = "code_a";
    private static final String KEY_NAME_B = "name_b";
    private static final String KEY_CODE_B = "code_b";
    
    /**
     * SQLite fills this from CURRENT_TIMESTAMP when a ticket is inserted. No method here writes
     * it, and getAllTicket sorts by it.
     */
    private static final String KEY_CREATED = "created";
    
    private static final String CREATE_TABLE_STATION = "CREATE TABLE " + TABLE_STATION 
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," 
                  + KEY_TEXT + " TEXT,"
                  + KEY_CODE + " TEXT" + ")";
    
    /**
     * Latitude and longitude are declared TEXT, so they are stored and returned exactly as the
     * Location strings, without numeric conversion.
     */
    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE " + TABLE_LOCATION 
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," 
                  + KEY_STATION_ID + " INTEGER,"
                  + KEY_LAT + " TEXT,"
                  + KEY_LON + " TEXT" + ")";
    
    private static final String CREATE_TABLE_CITY = "CREATE TABLE " + TABLE_CITY 
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," 
                  + KEY_NAME + " TEXT" + ")";
    
    private static final String CREATE_TABLE_HOT_ROUTE = "CREATE TABLE " + TABLE_HOT_ROUTE 
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," 
                  + KEY_ROUTE + " TEXT,"
                  + KEY_NAME_A + " TEXT,"
                  + KEY_CODE_A + " TEXT,"
                  + KEY_NAME_B + " TEXT,"
                  + KEY_CODE_B + " TEXT" + ")";

    /**
     * Ticket rows are found and deleted by code_ticket, not by id. The table declares no unique
     * constraint, so avoiding repeated codes depends on callers using createTicketIfNotExist.
     */
    private static final String CREATE_TABLE_TICKET = "CREATE TABLE " + TABLE_TICKET 
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," 
                  + KEY_CODE_TICKET + " TEXT,"
                  + KEY_RUTE_FROM + " TEXT,"
                  + KEY_RUTE_TO + " TEXT,"
                  + KEY_DEPART + " TEXT,"
                  + KEY_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
    
    public DatabaseHelper(Context ctx) {
        // Passing the application context means the helper does not hold a reference to an
        // Activity. SQLiteOpenHelper receives the name and version but does not open the file
        // until a get…Database call.
        super(ctx.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static DatabaseHelper getInstance(Context ctx) {
        // The instance is created lazily. The first caller's context builds it, and later calls
        // ignore their argument and return the same object.
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not yet exist. No table refers to another, so the
        // order of the five CREATE statements does not matter.
        Utils.logger(this, Log.INFO, "onCreate DB");
        sqLiteDatabase.execSQL(CREATE_TABLE_CITY);
        sqLiteDatabase.execSQL(CREATE_TABLE_HOT_ROUTE);
        sqLiteDatabase.execSQL(CREATE_TABLE_LOCATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_STATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_TICKET);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        Utils.logger(this, Log.INFO, "onUpgrade DB");
        // Every table is dropped whatever oldVer and newVer are, then rebuilt empty by onCreate,
        // so no rows are carried across a version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HOT_ROUTE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_STATION);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKET);
        onCreate(sqLiteDatabase);
    }
    
    /**
     * Inserts without checking, so two calls with the same name produce two rows. insert returns
     * the new id, or -1 if SQLite rejects the row.
     */
    public long createCity(City city) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, city.getName());
        
        long id = db.insert(TABLE_CITY, null, values);
        Utils.logger(this, Log.INFO, "createCity > " + id);
        return id;
    }

    public long createCityIfNotExist(City city) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, city.getName());
        
        // The name is bound as a ? argument rather than spliced into the SQL, so quotes in a name
        // are matched as plain characters.
        String selectQuery = "SELECT  * FROM " + TABLE_CITY + " WHERE " + KEY_NAME + " = ?";
        // Stays 0 when a matching row already exists, so a return of 0 means nothing was inserted.
        // For example, a second call with the same name finds one row, skips the insert and
        // returns 0.
        long id = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[] { String.valueOf(city.getName()) });
            if (c != null && c.getCount() == 0) {
                id = db.insert(TABLE_CITY, null, values);
            }
        } finally {
            // Closing the cursor in finally releases it even when rawQuery or insert throws.
            if (c != null) {
                c.close();
            }
        }
        Utils.logger(this, Log.INFO, "createCity > " + id);
        return id;
    }
    
    public City getCity(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is a long, so it is written into the SQL text as digits instead of being bound.
        String selectQuery = "SELECT  * FROM " + TABLE_CITY + " WHERE " + KEY_ID + " = " + id;
        Utils.logger(this, Log.INFO, selectQuery);
        
        Cursor c = null;
        City city;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c != null) {
                // moveToFirst positions the cursor on the row for this id. id is the primary key,
                // so at most one row can match.
                c.moveToFirst();
            }
            
            city = new City();
            // getColumnIndex looks columns up by name, so the column order that SELECT * returns
            // does not matter.
            city.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            city.setName(c.getString(c.getColumnIndex(KEY_NAME)));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return city;
    }
    
    public List<City> getAllCity() {
        List<City> cities = new ArrayList<City>();
        // No ORDER BY is given, so cities come back in whatever order SQLite returns them.
        String selectQuery = "SELECT  * FROM " + TABLE_CITY;
        Utils.logger(this, Log.INFO, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);
            // On an empty table moveToFirst returns false, the loop is skipped, and an empty list
            // is returned, never null.
            if (c.moveToFirst()) {
                do {
                    City city = new City();
                    city.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    city.setName(c.getString(c.getColumnIndex(KEY_NAME)));
        
                    cities.add(city);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return cities;
    }
    
    public int updateCity(City city) {
        SQLiteDatabase db = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, city.getName());
     
        // The row is selected by the City's id. update returns the number of rows changed, which
        // is 0 when no row has that id.
        return db.update(TABLE_CITY, values, KEY_ID + " = ?",
                new String[] { String.valueOf(city.getId()) });
    }
    
    public void deleteCity(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not present changes nothing and does not throw.
        db.delete(TABLE_CITY, KEY_ID + " = ?", 
                new String[] { String.valueOf(id) });
    }
    
    /**
     * Inserts all five text columns without checking, so the same route can be stored more than
     * once through this method.
     */
    public long createHotRoute(HotRoute hotRoute) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE, hotRoute.getRoute());
        values.put(KEY_NAME_A, hotRoute.getNameA());
        values.put(KEY_CODE_A, hotRoute.getCodeA());
        values.put(KEY_NAME_B, hotRoute.getNameB());
        values.put(KEY_CODE_B, hotRoute.getCodeB());
        
        long id = db.insert(TABLE_HOT_ROUTE, null, values);
        Utils.logger(this, Log.INFO, "createHotRoute > " + id);
        return id;
    }
    
    public long createHotRouteIfNotExist(HotRoute hotRoute) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE, hotRoute.getRoute());
        values.put(KEY_NAME_A, hotRoute.getNameA());
        values.put(KEY_CODE_A, hotRoute.getCodeA());
        values.put(KEY_NAME_B, hotRoute.getNameB());
        values.put(KEY_CODE_B, hotRoute.getCodeB());
        
        // Only the route column decides whether a row exists. A stored row with the same route but
        // different endpoint names or codes still counts as a match and blocks the insert.
        String selectQuery = "SELECT  * FROM " + TABLE_HOT_ROUTE + " WHERE " + KEY_ROUTE + " = ?";
        long id = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[] { String.valueOf(hotRoute.getRoute()) });
            if (c != null && c.getCount() == 0) {
                id = db.insert(TABLE_HOT_ROUTE, null, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Utils.logger(this, Log.INFO, "createHotRouteIfNotExist > " + id);
        return id;
    }
    
    public HotRoute getHotRoute(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_HOT_ROUTE + " WHERE " + KEY_ID + " = " + id;
        Utils.logger(this, Log.INFO, selectQuery);
        
        Cursor c = null;
        HotRoute hotRoute;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c != null) {
                c.moveToFirst();
            }
            
            // Copies the columns field by field in the same order as getAllHotRoute. A new column
            // has to be added in both places.
            hotRoute = new HotRoute();
            hotRoute.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            hotRoute.setRoute(c.getString(c.getColumnIndex(KEY_ROUTE)));
            hotRoute.setNameA(c.getString(c.getColumnIndex(KEY_NAME_A)));
            hotRoute.setCodeA(c.getString(c.getColumnIndex(KEY_CODE_A)));
            hotRoute.setNameB(c.getString(c.getColumnIndex(KEY_NAME_B)));
            hotRoute.setCodeB(c.getString(c.getColumnIndex(KEY_CODE_B)));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return hotRoute;
    }
    
    public List<HotRoute> getAllHotRoute() {
        List<HotRoute> hotRoutes = new ArrayList<HotRoute>();
        String selectQuery = "SELECT  * FROM " + TABLE_HOT_ROUTE;
        Utils.logger(this, Log.INFO, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    HotRoute hotRoute = new HotRoute();
                    hotRoute.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    hotRoute.setRoute(c.getString(c.getColumnIndex(KEY_ROUTE)));
                    hotRoute.setNameA(c.getString(c.getColumnIndex(KEY_NAME_A)));
                    hotRoute.setCodeA(c.getString(c.getColumnIndex(KEY_CODE_A)));
                    hotRoute.setNameB(c.getString(c.getColumnIndex(KEY_NAME_B)));
                    hotRoute.setCodeB(c.getString(c.getColumnIndex(KEY_CODE_B)));
        
                    hotRoutes.add(hotRoute);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return hotRoutes;
    }
    
    /**
     * Only the route column is written. The name and code columns of the row keep their stored
     * values.
     */
    public int updateHotRoute (HotRoute hotRoute) {
        SQLiteDatabase db = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_ROUTE, hotRoute.getRoute());
     
        return db.update(TABLE_HOT_ROUTE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(hotRoute.getId()) });
    }
    
    public void deleteHotRoute(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HOT_ROUTE, KEY_ID + " = ?", 
                new String[] { String.valueOf(id) });
    }
    
    /**
     * The station id comes in as a separate argument and is stored in station_id. Nothing on the
     * Location object is read for that link.
     */
    public long createLocation(long stationId, Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, location.getLat());
        values.put(KEY_LON, location.getLon());
        values.put(KEY_STATION_ID, stationId);
        
        long id = db.insert(TABLE_LOCATION, null, values);
        Utils.logger(this, Log.INFO, "createLocation > " + id);
        return id;
    }
    
    public Location getLocation(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION + " WHERE " + KEY_ID + " = " + id;
        Utils.logger(this, Log.INFO, selectQuery);
        
        Cursor c = null;
        Location location;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c != null) {
                c.moveToFirst();
            }
            
            location = new Location();
            location.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            // The station_id column is copied into the Location through setLocationId.
            location.setLocationId(c.getInt(c.getColumnIndex(KEY_STATION_ID)));
            location.setLat(c.getString(c.getColumnIndex(KEY_LAT)));
            location.setLon(c.getString(c.getColumnIndex(KEY_LON)));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return location;
    }
    
    public List<Location> getAllLocation() {
        // Returns the locations of every station together, with no filter by station and no ORDER
        // BY.
        List<Location> locations = new ArrayList<Location>();
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION;
        Utils.logger(this, Log.INFO, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    Location location = new Location();
                    location.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    location.setLocationId(c.getInt(c.getColumnIndex(KEY_STATION_ID)));
                    location.setLat(c.getString(c.getColumnIndex(KEY_LAT)));
                    location.setLon(c.getString(c.getColumnIndex(KEY_LON)));
        
                    locations.add(location);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return locations;
    }
    
    /**
     * Rewrites lat, lon and station_id on the row whose id matches location.getId(). Passing a
     * different stationId therefore moves the location to another station.
     */
    public int updateLocation (long stationId, Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, location.getLat());
        values.put(KEY_LON, location.getLon());
        values.put(KEY_STATION_ID, stationId);
     
        return db.update(TABLE_LOCATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(location.getId()) });
    }
    
    public void deleteLocation(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LOCATION, KEY_ID + " = ?", 
                new String[] { String.valueOf(id) });
    }
    
    /**
     * Inserts without checking, so duplicate station codes are possible through this method.
     */
    public long createStation(Station station) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, station.getText());
        values.put(KEY_CODE, station.getCode());
        
        long id = db.insert(TABLE_STATION, null, values);
        Utils.logger(this, Log.INFO, "createStation > " + id);
        return id;
    }
    
    public long createStationIfNotExist(Station station) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, station.getText());
        values.put(KEY_CODE, station.getCode());
        
        // Stations are matched by code, not by display text. Two stations with the same text but
        // different codes are both kept.
        String selectQuery = "SELECT  * FROM " + TABLE_STATION + " WHERE " + KEY_CODE + " = ?";
        long id = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[] { String.valueOf(station.getCode()) });
            if (c != null && c.getCount() == 0) {
                id = db.insert(TABLE_STATION, null, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Utils.logger(this, Log.INFO, "createStation > " + id);
        return id;
    }
    
    public Station getStation(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_STATION + " WHERE " + KEY_ID + " = " + id;
        Utils.logger(this, Log.INFO, selectQuery);
        
        Cursor c = null;
        Station station;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c != null) {
                c.moveToFirst();
            }
            
            station = new Station();
            station.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            station.setText(c.getString(c.getColumnIndex(KEY_TEXT)));
            station.setCode(c.getString(c.getColumnIndex(KEY_CODE)));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return station;
    }
    
    public List<Station> getAllStation() {
        List<Station> stations = new ArrayList<Station>();
        // Sorted by display text in ascending order under SQLite's default binary collation, so
        // uppercase initials sort before lowercase ones.
        String selectQuery = "SELECT  * FROM " + TABLE_STATION + " ORDER BY "+KEY_TEXT+" ASC";
        Utils.logger(this, Log.INFO, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    Station station = new Station();
                    station.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                    station.setText(c.getString(c.getColumnIndex(KEY_TEXT)));
                    station.setCode(c.getString(c.getColumnIndex(KEY_CODE)));
        
                    stations.add(station);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return stations;
    }
    
    public int updateStation (Station station) {
        SQLiteDatabase db = this.getWritableDatabase();
     
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, station.getText());
        values.put(KEY_CODE, station.getCode());
     
        return db.update(TABLE_STATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(station.getId()) });
    }
    
    /**
     * Removes the station row and then the location row as two separate deletes. The location is
     * deleted by its own id, not by station_id, so the caller must pass the id of the location
     * that belongs to this station.
     */
    public void deleteStation(long id, long locationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_STATION, KEY_ID + " = ?", 
                new String[] { String.valueOf(id) });
        deleteLocation(locationId);
    }
    
    public long createTicketIfNotExist(Ticket ticket) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        // The ticket's code goes into code_ticket, the column that the duplicate check below,
        // getTicketByCode and deleteTicket all use.
        values.put(KEY_CODE_TICKET, ticket.getCode());
        values.put(KEY_RUTE_FROM, ticket.getFrom());
        values.put(KEY_RUTE_TO, ticket.getTo());
        values.put(KEY_DEPART, ticket.getDepart());
        
        String selectQuery = "SELECT  * FROM " + TABLE_TICKET + " WHERE " + KEY_CODE_TICKET + " = ?";
        long id = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[] { String.valueOf(ticket.getCode()) });
            // A ticket whose code is already stored is left unchanged and 0 is returned. For
            // example, saving the same code twice leaves one row, and the second call returns 0.
            if (c != null && c.getCount() == 0) {
                id = db.insert(TABLE_TICKET, null, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Utils.logger(this, Log.INFO, "createTicketIfNotExist > " + id);
        return id;
    }
    
    public List<Ticket> getAllTicket() {
        List<Ticket> tickets = new ArrayList<Ticket>();
        // Newest first, because created holds each row's insert time, so the most recently saved
        // ticket is at index 0. CURRENT_TIMESTAMP has one-second resolution, so tickets saved in
        // the same second have no defined order among themselves.
        String selectQuery = "SELECT * FROM " + TABLE_TICKET + " ORDER BY "+KEY_CREATED+" DESC";
        Utils.logger(this, Log.INFO, selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    // Only code, from, to and depart are copied. The row's id and created time are
                    // not set on the Ticket.
                    Ticket ticket = new Ticket();
                    ticket.setCode(c.getString(c.getColumnIndex(KEY_CODE_TICKET)));
                    ticket.setFrom(c.getString(c.getColumnIndex(KEY_RUTE_FROM)));
                    ticket.setTo(c.getString(c.getColumnIndex(KEY_RUTE_TO)));
                    ticket.setDepart(c.getString(c.getColumnIndex(KEY_DEPART)));
        
                    tickets.add(ticket);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return tickets;
    }
    
    public Ticket getTicketByCode(String code) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_TICKET + " WHERE " + KEY_CODE_TICKET + " = ?";
        Utils.logger(this, Log.INFO, selectQuery);
        
        Cursor c = null;
        Ticket ticket;
        try {
            // The code is bound as an argument, so a code containing quotes is matched literally.
            c = db.rawQuery(selectQuery, new String[] { String.valueOf(code) });

            if (c != null) {
                c.moveToFirst();
            }
            
            ticket = new Ticket();
            // If several rows share the code, the values come from whichever row the cursor
            // returns first.
            ticket.setCode(c.getString(c.getColumnIndex(KEY_CODE_TICKET)));
            ticket.setFrom(c.getString(c.getColumnIndex(KEY_RUTE_FROM)));
            ticket.setTo(c.getString(c.getColumnIndex(KEY_RUTE_TO)));
            ticket.setDepart(c.getString(c.getColumnIndex(KEY_DEPART)));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ticket;
    }
    
    public int deleteTicket(Ticket ticket) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        // Removes every row with this code and returns how many were removed, which is 0 when none
        // matched.
        return db.delete(TABLE_TICKET, KEY_CODE_TICKET + " = ?", 
                new String[] { ticket.getCode() });
    }
    
    public void clearDB() {
        // Does the same drop-and-recreate as onUpgrade but can be called at any time. Every stored
        // city, route, station, location and ticket is erased, and the five tables come back
        // empty.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HOT_ROUTE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_STATION);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKET);
        onCreate(sqLiteDatabase);
    }
    
    public void closeDB() {
        // After the shared connection is closed, the next call to any method here reopens it
        // through getReadableDatabase or getWritableDatabase.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
