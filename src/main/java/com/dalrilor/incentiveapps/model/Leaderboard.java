/*
 * One leaderboard row: who the player is, their score, date and rank.
 */
package com.dalrilor.incentiveapps.model;

public class Leaderboard {
    public String playerId;
    public String name;
    public String email;
    public String imageUrl;
    public long score;
    public long date;
    public long rank;
}
