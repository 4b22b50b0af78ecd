/*
 * Player state returned by getPlayer. The three maps start as empty HashMaps, so a Player built in
 * code can be read without null checks.
 */
package com.dalrilor.incentiveapps.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Player {
    public String id;
    public String email;
    public long jalebies;
    public long hints;
    public long noAdsDuration;
    public Map<String, List<Integer>> indexMap = new HashMap<>();
    public Map<String, Info> incentiveApps = new HashMap<>();
    public Map<String, Info> referrals = new HashMap<>();

    /**
     * Per-entry record in incentiveApps and referrals: installed and clicked flags, reward and
     * date.
     */
    public static class Info {
        public boolean installed;
        public boolean clicked;
        public long reward;
        public long date;
    }
}
