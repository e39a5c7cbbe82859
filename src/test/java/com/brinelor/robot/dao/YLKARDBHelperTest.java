/*
 * Each test clears the helper's singleton field by reflection and builds a new helper on the
 * Robolectric application, then writes through the insert methods and checks what the queries give
 * back. The tag test covers lookup by type, lookup by type and parent name, deletion by type and
 * replacement by name; the history test covers order, a cap of twenty rows, filtering by user and
 * replacement by fid. names() sorts its result, so the tag checks do not depend on the order a
 * query returns rows in.
 */
package com.brinelor.robot.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The story tag cache and the play history, through the app's database helper on a real SQLite
 * file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YLKARDBHelperTest {

    private YLKARDBHelper db;

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton; each test gets a new database file, so the
        // instance left by an earlier test is dropped.
        Field instance = YLKARDBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = YLKARDBHelper.newInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tagCacheReadsByTypeAndParentDeletesByTypeAndReplacesByName() {
        // Five tags over two types; "cars" has the parent "vehicles", which is not stored as a
        // tag, yet it still counts under type "category".
        db.insertTagContentList(Arrays.asList(
                tag("banner1", "banner", null),
                tag("animals", "category", null),
                tag("cats", "category", "animals"),
                tag("dogs", "category", "animals"),
                tag("cars", "category", "vehicles")));

        // Four of the five are "category"; the parent filter "animals" then keeps only cats and
        // dogs, not "animals" itself, whose parent is null.
        assertEquals(Arrays.asList("animals", "cars", "cats", "dogs"), names(db.queryTagContentByType("category")));
        assertEquals(Arrays.asList("cats", "dogs"), names(db.queryTagContentByCondition("category", "animals")));

        db.deleteTagContentByType("banner");
        assertEquals(0, db.queryTagContentByType("banner").size());
        // Deleting by type "banner" leaves all four "category" rows in place.
        assertEquals(4, db.queryTagContentByType("category").size());

        // The name is the key: the same name again replaces the row instead of adding one.
        YLTagContentDB moved = tag("cats", "album", "pets");
        moved.setAlbumId(42L);
        db.insertTagContent(moved);
        // The replaced "cats" row now has type "album" and parent "pets", so it leaves the animals
        // list and is the only album, with the album id set on it read back.
        assertEquals(Arrays.asList("dogs"), names(db.queryTagContentByCondition("category", "animals")));
        List<YLTagContentDB> albums = db.queryTagContentByType("album");
        assertEquals(Arrays.asList("cats"), names(albums));
        assertEquals(Long.valueOf(42L), albums.get(0).getAlbumId());
    }

    @Test
    public void historyIsNewestFirstAtMostTwentyAndOnlyTheUsers() {
        for (int i = 1; i <= 25; i++) {
            // Times run 1001 to 1025 for fids 1 to 25.
            db.insertHistoryStory(story(i, "story" + i, "alice", 1000L + i));
        }
        db.insertHistoryStory(story(100, "bob's", "bob", 5000L));
        // An empty name for alice at time 6000 is newer than every story above except the fid 3
        // rewrite below.
        db.insertHistoryStory(story(101, "", "alice", 6000L));
        // The same fid again is one row with the new time.
        db.insertHistoryStory(story(3, "story3", "alice", 9000L));

        // Worked order: fid 3 at 9000 first, then 25 down to 7 makes 20 rows; fid 101 at 6000
        // would come second if stored, so a story with an empty name is left out.
        List<YLHistoryStory> history = db.queryAllHistoryStory("alice");
        assertEquals(20, history.size());
        assertEquals(3L, history.get(0).getFid());
        assertEquals(25L, history.get(1).getFid());
        assertEquals(7L, history.get(19).getFid());
        for (YLHistoryStory story : history) {
            assertEquals("alice", story.getUser());
        }

        assertEquals(1, db.queryAllHistoryStory("bob").size());
        // An empty user gives null, not an empty list.
        assertNull(db.queryAllHistoryStory(""));
    }

    private static YLTagContentDB tag(String name, String type, String parentName) {
        YLTagContentDB tag = new YLTagContentDB(name);
        tag.setType(type);
        tag.setParentName(parentName);
        tag.setDisplayName(name);
        return tag;
    }

    private static YLHistoryStory story(long fid, String n, String user, long modifyTime) {
        YLHistoryStory story = new YLHistoryStory(fid);
        story.setN(n);
        story.setUser(user);
        story.setModifyTime(modifyTime);
        return story;
    }

    private static List<String> names(List<YLTagContentDB> tags) {
        List<String> names = new ArrayList<>();
        for (YLTagContentDB tag : tags) {
            names.add(tag.getName());
        }
        Collections.sort(names);
        return names;
    }
}
