/*
 * Maps YLAudiobooksList objects to the AUDIOBOOKS_LIST SQLite table for greenDAO, whose base class
 * calls these overrides when it inserts, updates and loads rows. Column positions run from 0 for
 * FID to 7 for SUBFOLDER. They must agree across the Properties ordinals, the CREATE statement,
 * bindValues and the cursor readers. bindValues uses 1-based positions, so column 3 binds at 4,
 * and the readers add a caller-given offset. The entity's fid serves as the key. YLDaoMaster calls
 * the static createTable and dropTable, and YLDaoSession constructs instances on a session-scoped
 * config.
 */
package com.brinelor.robot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AUDIOBOOKS_LIST".
 */
public class YLAudiobooksListDao extends AbstractDao<YLAudiobooksList, Long> {

    /**
     * This is the table name greenDAO uses. The SQL strings below spell the same name literally,
     * so all of them must change together.
     */
    public static final String TABLENAME = "AUDIOBOOKS_LIST";

    /**
     * Properties of entity YLAudiobooksList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. Only Fid is flagged as the primary key, and the ordinals are the cursor indexes
         * used in readEntity.
         */
        public final static Property Fid = new Property(0, long.class, "fid", true, "FID");
        public final static Property Artist = new Property(1, String.class, "artist", false, "ARTIST");
        public final static Property Spell = new Property(2, String.class, "spell", false, "SPELL");
        public final static Property Ds = new Property(3, Integer.class, "ds", false, "DS");
        public final static Property N = new Property(4, String.class, "n", false, "N");
        public final static Property Letter = new Property(5, String.class, "letter", false, "LETTER");
        public final static Property Album = new Property(6, String.class, "album", false, "ALBUM");
        public final static Property Subfolder = new Property(7, String.class, "subfolder", false, "SUBFOLDER");
    }


    public YLAudiobooksListDao(DaoConfig config) {
        super(config);
    }

    public YLAudiobooksListDao(DaoConfig config, YLDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true, as OpenHelper.onCreate passes, running this on a database
        // that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite, declaring FID as INTEGER PRIMARY KEY makes it an alias of the rowid. That is
        // why updateKeyAfterInsert can return the insert's row id as the key.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIOBOOKS_LIST\" (" +
                "\"FID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: fid
                "\"ARTIST\" TEXT," + // 1: artist
                "\"SPELL\" TEXT," + // 2: spell
                "\"DS\" INTEGER," + // 3: ds
                "\"N\" TEXT," + // 4: n
                "\"LETTER\" TEXT," + // 5: letter
                "\"ALBUM\" TEXT," + // 6: album
                "\"SUBFOLDER\" TEXT);"); // 7: subfolder
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error. DevOpenHelper
        // always passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIOBOOKS_LIST\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, YLAudiobooksList entity) {
        // Null fields are skipped rather than bound. Clearing first makes every skipped parameter
        // bind as NULL instead of keeping a value from an earlier binding of this statement.
        stmt.clearBindings();
        // fid is a primitive, so it is always bound. A value of 0 is stored as key 0; it is not
        // treated as missing.
        stmt.bindLong(1, entity.getFid());

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(2, artist);
        }

        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(3, spell);
        }

        Integer ds = entity.getDs();
        if (ds != null) {
            // The Integer is unboxed and widened to long for binding. readEntity reads it back
            // with getInt.
            stmt.bindLong(4, ds);
        }

        String n = entity.getN();
        if (n != null) {
            stmt.bindString(5, n);
        }

        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(6, letter);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }

        String subfolder = entity.getSubfolder();
        if (subfolder != null) {
            stmt.bindString(8, subfolder);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null only when the key column is NULL. offset is added to every index, so the
        // entity's columns can start at any position in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public YLAudiobooksList readEntity(Cursor cursor, int offset) {
        // fid is read with getLong and no null check, because the column is NOT NULL. The other
        // columns pass through isNull, so a NULL ds, for example, becomes null rather than the 0
        // that getInt would return.
        YLAudiobooksList entity = new YLAudiobooksList(
                cursor.getLong(offset + 0), // fid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // artist
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // spell
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // ds
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // n
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // letter
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // subfolder
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, YLAudiobooksList entity, int offset) {
        // Overwrites every field of an existing instance, setting a field to null wherever its
        // column is NULL, so no earlier value survives the read.
        entity.setFid(cursor.getLong(offset + 0));
        entity.setArtist(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSpell(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDs(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setN(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLetter(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlbum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubfolder(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(YLAudiobooksList entity, long rowId) {
        // Because FID aliases the rowid, the row id of the insert equals the fid that bindValues
        // bound.
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(YLAudiobooksList entity) {
        // Returns null only for a null entity. Any non-null entity yields a key boxed from its
        // primitive fid.
        if (entity != null) {
            return entity.getFid();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class perform updates on this entity, not just inserts and
        // deletes.
        return true;
    }

}
