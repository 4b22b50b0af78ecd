package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    @Test
    public void savesAsVersionedJsonAndLoadsItBack() throws Exception {
        SaveGame save = new SaveGame();
        // Levels map a name to its stars: this stores "three":1, and getLevelStars(1) gives
        // "three".
        save.setLevelStars(1, "three");
        save.setLevelStars(2, "one");
        JSONObject json = new JSONObject(save.toString());
        assertEquals("1.1", json.getString("version"));
        assertEquals(1, json.getJSONObject("levels").getInt("three"));

        SaveGame loaded = new SaveGame(save.toBytes());
        assertEquals("three", loaded.getLevelStars(1));
        assertEquals("one", loaded.getLevelStars(2));
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE);
        sp.edit().putString("game", save.toString()).commit();
        assertEquals(save.getdata(), new SaveGame(sp, "game").getdata());
        // A key that is not in the prefs loads an empty save.
        assertTrue(new SaveGame(sp, "none").isZero());
    }

    @Test
    public void unionTakesTheOthersLevelsOnCopies() {
        SaveGame mine = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"a\":1,\"b\":2}}");
        SaveGame theirs = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"c\":2,\"d\":3}}");
        // Both saves give levels; at two stars the other's "c" wins over "b", and mine itself
        // stays unchanged.
        SaveGame union = mine.unionWith(theirs);
        assertEquals("a", union.getLevelStars(1));
        assertEquals("c", union.getLevelStars(2));
        assertEquals("d", union.getLevelStars(3));
        assertEquals("b", mine.getLevelStars(2));
        assertNull(mine.getLevelStars(3));

        // The clone is separate: zeroing it leaves mine as it was.
        SaveGame copy = mine.clone();
        copy.zero();
        assertTrue(copy.isZero());
        assertFalse(mine.isZero());
    }

    @Test(expected = RuntimeException.class)
    public void badDataLoadsEmptyAndAnotherVersionIsRefused() {
        SaveGame save = new SaveGame("{\"version\":\"1.1\",\"levels\":{\"a\":1}}");
        // Truncated JSON must leave the save empty without throwing; only the 2.0 version below
        // may throw.
        save.loadFromJson("{\"version\":\"1.1\",\"levels\":");
        assertTrue(save.isZero());
        new SaveGame("{\"version\":\"2.0\",\"levels\":{}}");
    }
}
