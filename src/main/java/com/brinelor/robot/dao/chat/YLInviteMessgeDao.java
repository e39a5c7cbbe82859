/*
 * Reads and writes rows of the invite-message table through the SQLiteDatabase that
 * YLDemoDBManager's singleton returns, fetching it anew in every method instead of keeping it in a
 * field. Only the constructor calls the manager's init with a Context. saveMessage turns a
 * YLInviteMessage into column values and writes the new row id back into it, and getMessagesList
 * rebuilds messages from rows, mapping the stored status number back to an enum constant. The
 * isread column ties the rest together: 0 is what the unread count counts, what the bulk update
 * changes to 1, and what sorts first in the list.
 */
package com.brinelor.robot.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brinelor.robot.model.YLInviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Group invitations and join requests received from the chat service, kept in the chat database
 * of YLDemoDBManager. The "status" column holds InviteMesageStatus.ordinal().
 */
public class YLInviteMessgeDao {

    /**
     * These names are used by every insert, query, update and delete below, and this class does
     * not create the table, so they must match the table's actual schema.
     */
    static final String TABLE_NAME = "yl_invite_message";
    static final String COLUMN_NAME_ID = "id";
    static final String COLUMN_NAME_FROM = "username";
    static final String COLUMN_NAME_GROUP_ID = "groupid";
    static final String COLUMN_NAME_GROUP_NAME = "groupname";
    static final String COLUMN_NAME_GROUP_INVITER = "groupinviter";
    static final String COLUMN_NAME_REASON = "reason";
    static final String COLUMN_NAME_TIME = "time";
    static final String COLUMN_NAME_STATUS = "status";
    static final String COLUMN_NAME_ISREAD = "isread";

    public YLInviteMessgeDao(Context context) {
        // Every method below gets its database from the manager initialised here.
        YLDemoDBManager.getInstance().init(context);
    }

    /**
     * Stores the message as a new row and gives it the row's id.
     */
    public void saveMessage(YLInviteMessage message) {
        SQLiteDatabase db = YLDemoDBManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_FROM, message.getFrom());
        values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
        values.put(COLUMN_NAME_GROUP_NAME, message.getGroupName());
        values.put(COLUMN_NAME_GROUP_INVITER, message.getGroupInviter());
        values.put(COLUMN_NAME_REASON, message.getReason());
        values.put(COLUMN_NAME_TIME, message.getTime());
        // A null status leaves the column out of the insert, so the row takes the table's default
        // for it; when that default is NULL, getMessagesList gives back a null status.
        if (message.getStatus() != null) {
            // The enum's position is stored, for example REFUSED, the fifth constant, is written
            // as 4.
            values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
        }
        values.put(COLUMN_NAME_ISREAD, message.getIsRead());
        // insert reports failure by returning -1 rather than throwing, and then the message keeps
        // whatever id it had.
        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId != -1) {
            // The long row id is narrowed to the int id field, which stays exact while row ids fit
            // in an int.
            message.setId((int) rowId);
        }
    }

    /**
     * Applies the given column values to rows whose id column equals msgId; the keys in values
     * must be column names of this table, and nothing changes if no row has that id.
     */
    public void updateMessage(int msgId, ContentValues values) {
        SQLiteDatabase db = YLDemoDBManager.getInstance().getDatabase();
        db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(msgId)});
    }

    /**
     * Unread messages first, then read ones; newest first within each.
     */
    public List<YLInviteMessage> getMessagesList() {
        SQLiteDatabase db = YLDemoDBManager.getInstance().getDatabase();
        List<YLInviteMessage> messages = new ArrayList<>();
        // isread ascending puts 0 before 1 and time descending orders each group; for example rows
        // (read 1, time 50), (read 0, time 10), (read 0, time 30) come back as time 30, then 10,
        // then 50.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                COLUMN_NAME_ISREAD + " ASC, " + COLUMN_NAME_TIME + " DESC");
        try {
            // The constants array is built once, outside the loop, and indexed by each row's
            // stored number.
            YLInviteMessage.InviteMesageStatus[] statuses = YLInviteMessage.InviteMesageStatus.values();
            while (cursor.moveToNext()) {
                YLInviteMessage msg = new YLInviteMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
                msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
                msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_NAME)));
                msg.setGroupInviter(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_INVITER)));
                msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
                msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                msg.setIsRead(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ISREAD)));
                int statusIndex = cursor.getColumnIndex(COLUMN_NAME_STATUS);
                // isNull is checked first so a row saved without a status keeps a null status
                // instead of being read as a number.
                if (!cursor.isNull(statusIndex)) {
                    int ordinal = cursor.getInt(statusIndex);
                    // There are 8 constants, so only 0 to 7 map; a stored 8 or a negative number
                    // is skipped and leaves the status null rather than throwing.
                    if (ordinal >= 0 && ordinal < statuses.length) {
                        msg.setStatus(statuses[ordinal]);
                    }
                }
                messages.add(msg);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }
        return messages;
    }

    public int getUnreadMessagesCount() {
        SQLiteDatabase db = YLDemoDBManager.getInstance().getDatabase();
        // Counts matching rows in the database without loading them; rows whose isread is NULL or
        // anything other than 0 are not counted.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_NAME_ISREAD + " = ?",
                new String[]{"0"});
    }

    /**
     * Marks every message read, so the unread count goes back to 0.
     */
    public void updateUnreadMessageCount() {
        SQLiteDatabase db = YLDemoDBManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ISREAD, 1);
        // The where clause picks exactly the rows getUnreadMessagesCount counts, which is why that
        // count drops to 0 afterwards.
        db.update(TABLE_NAME, values, COLUMN_NAME_ISREAD + " = ?", new String[]{"0"});
    }

    /**
     * Deletes the messages of this group from this sender (the user name column). A null sender
     * matches rows stored without one.
     */
    public void deleteMessage(String groupId, String from) {
        SQLiteDatabase db = YLDemoDBManager.getInstance().getDatabase();
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        // The clause is built piece by piece because SQL's = never matches NULL; a null argument
        // becomes IS NULL with no bound value, so args holds only the non-null values, in the
        // order their placeholders appear.
        if (groupId == null) {
            where.append(COLUMN_NAME_GROUP_ID).append(" IS NULL");
        } else {
            where.append(COLUMN_NAME_GROUP_ID).append(" = ?");
            args.add(groupId);
        }
        if (from == null) {
            where.append(" AND ").append(COLUMN_NAME_FROM).append(" IS NULL");
        } else {
            where.append(" AND ").append(COLUMN_NAME_FROM).append(" = ?");
            args.add(from);
        }
        // For example groupId "g1" with a null sender gives "groupid = ? AND username IS NULL"
        // with the single argument g1.
        db.delete(TABLE_NAME, where.toString(), args.toArray(new String[args.size()]));
    }
}
