/*
 * Body posted as JSON to submitScore: id, player details and score.
 */
package com.dalrilor.incentiveapps.model;

public class Score {
    public long id;
    public String playerId;
    public String name;
    public String image;
    public long score;
}
