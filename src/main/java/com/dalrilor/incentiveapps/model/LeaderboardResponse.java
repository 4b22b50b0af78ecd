/*
 * Reply of both leaderboard calls: the allPlayers rows plus a separate currentPlayer row, with the
 * BaseResponse status.
 */
package com.dalrilor.incentiveapps.model;

import com.dalrilor.incentiveapps.network.BaseResponse;

import java.util.List;

public class LeaderboardResponse extends BaseResponse {
    public List<Leaderboard> allPlayers;
    public Leaderboard currentPlayer;
}
