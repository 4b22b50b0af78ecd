/*
 * Request body posted as JSON to getfbleaderboard, carrying id, fbids and playerId.
 */
package com.dalrilor.incentiveapps.model;

import java.util.List;

public class FbScoreRequest {
    public long id;
    public List<String> fbids;
    public String playerId;
}
