/*
 * Holds a map from integers to level-name strings, stored as JSON shaped
 * {"version":"1.1","levels":{name:int}}. Every load clears the map before filling it; toString and
 * toBytes write the same shape, and clone and unionWith return new instances.
 */
package org.cocos2dx.cpp;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGame {
    private static final String TAG = "CollectAllTheStars";

    private static final String SERIAL_VERSION = "1.1";


    /**
     * Keyed by the JSON value and holding the JSON key, so levels {"abc":3} becomes {3:"abc"}; two
     * names with the same number keep only the one iterated last.
     */
    Map<Integer, String> mLevelStars = new HashMap<>();


    public SaveGame() {

	}
    public SaveGame(SharedPreferences sp, String key) {
        // A missing preference defaults to "", which leaves the map empty.
        loadFromJson(sp.getString(key, ""));
    }

    public SaveGame(String json) {
        if (json != null) loadFromJson(json);
    }

    public SaveGame(byte[] data) {
        // Decoded with the platform default charset, the same one toBytes encodes with.
        if (data != null) loadFromJson(new String(data));
    }

    public void loadFromJson(String json) {
        zero();
        if (json == null || json.trim().equals("")) return;
        try {
            Log.e("callback","test JSON:------------------"+json);
            JSONObject jsonData = new JSONObject(json);

            //see if we have something we understand --
            String format = jsonData.getString("version");
            // A version other than 1.1 throws past both catch blocks, leaving the map empty
            // because zero() already ran.
            if (!format.equals(SERIAL_VERSION)) {
                throw new RuntimeException("Unexpected loot format " + format);
            }

            JSONObject levels = jsonData.getJSONObject("levels");
            Iterator<?> iter = levels.keys();
            while(iter.hasNext()) {
                String levelName = (String)iter.next();
                mLevelStars.put(levels.getInt(levelName), levelName);

            }



        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(TAG,"Save data has a syntax error: "+json, ex);
            // A syntax error, a missing version or levels entry, or a value that is not a number
            // ends here with an empty map rather than partly loaded entries.
            mLevelStars.clear();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Save data has an invalid number in it: "+json,ex);
        }
    }
    public byte[] toBytes() {
        return this.toString().getBytes();
    }

    public String toString() {
        try {
            JSONObject levels = new JSONObject();
            for (int levelName : mLevelStars.keySet()) {
                // Reverses the load mapping, so the written string reloads to the same entries.
                levels.put(mLevelStars.get(levelName), levelName);
            }

            JSONObject jsonData = new JSONObject();
            jsonData.put("version", SERIAL_VERSION);
            jsonData.put("levels", levels);
            return jsonData.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", ex);
        }
    }

    // Merges the other save data into a copy of this one; the other's values win.
    public SaveGame unionWith(SaveGame other) {
        // Entries only in this object stay: {1:"a",2:"b"} with {2:"c"} gives {1:"a",2:"c"}, and
        // neither input changes.
        SaveGame result = this.clone();
        for (int levelName : other.mLevelStars.keySet()) {
            String newStars = other.getLevelStars(levelName);
            result.setLevelStars(levelName, newStars);
        }

        return result;
    }

    public SaveGame clone() {
        SaveGame result = new SaveGame();

        for (int levelName : this.mLevelStars.keySet()) {
            result.setLevelStars(levelName, this.getLevelStars(levelName));
        }
        return result;
    }

    /** Clears all level data. */
    public void zero() {
        mLevelStars.clear();
    }

    public boolean isZero() {
        return (mLevelStars.keySet().size() == 0);
    }

    public String getLevelStars(int levelName) {
        return mLevelStars.get(levelName);
    }
    public Map getdata() {

        // Returns the live map, so changes made through it alter this object.
        return mLevelStars;
    }


    public void setLevelStars(int levelName, String stars) {
        mLevelStars.put(levelName, stars);
    }
}
