/*
 * Declares the backend calls as Retrofit methods; Retrofit generates the implementation, and each
 * method returns a Call that sends nothing until it is executed or enqueued. Every call except
 * getFbLeaderboard and submitScore carries all its arguments in the query string, including the
 * POSTs, which send no body. Replies decode into the model classes, several of which extend
 * BaseResponse for their status fields.
 */
package com.dalrilor.incentiveapps.network;

import com.dalrilor.incentiveapps.model.DailyChallenge;
import com.dalrilor.incentiveapps.model.FbScoreRequest;
import com.dalrilor.incentiveapps.model.IncentiveAppsResponse;
import com.dalrilor.incentiveapps.model.IncentiveAppsResponse2;
import com.dalrilor.incentiveapps.model.IncentiveReward;
import com.dalrilor.incentiveapps.model.LeaderboardResponse;
import com.dalrilor.incentiveapps.model.Player;
import com.dalrilor.incentiveapps.model.Score;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitInterface {
    /**
     * The player id travels as the id query parameter; the reply is the whole Player with its
     * maps.
     */
    @POST("getplayer")
    Call<Player> getPlayer(@Query("id") String playerId);

    /**
     * lan is the same language index the share screen maps to names, and package names the app
     * asking for offers.
     */
    @POST("incentiveapps")
    Call<IncentiveAppsResponse> getIncentiveApps(@Query("id") String playerId,
                                                 @Query("package") String packageName,
                                                 @Query("lan") int language);

    /**
     * Reply carries only a status, so success is read from statusCode.
     */
    @POST("incentivestart")
    Call<BaseResponse> incentiveStart(@Query("id") String playerId,
                                      @Query("package") String packageName,
                                      @Query("type") int type);

    /**
     * Returns the reward amounts for the given package and type in an IncentiveReward.
     */
    @POST("validateincentiveapps")
    Call<IncentiveReward> validateIncentiveApps(@Query("id") String playerId,
                                                @Query("package") String packageName,
                                                @Query("type") int type);

    /**
     * The server answers with a JSON array, so the Call yields a List of DailyChallenge rather
     * than a wrapper object.
     */
    @GET("getdailychallenge")
    Call<List<DailyChallenge>> getDailyChallenges(@Query("lan") int language);

    /**
     * Same path as the next overload; this one sends no page parameter at all.
     */
    @GET("getleaderboard")
    Call<LeaderboardResponse> getLeaderboardScores(@Query("id") long id, 
                                                   @Query("playerId") String playerId);

    /**
     * Adds page as a third query parameter to the same getleaderboard path.
     */
    @GET("getleaderboard")
    Call<LeaderboardResponse> getLeaderboardScores(@Query("id") long id,
                                                   @Query("playerId") String playerId,
                                                   @Query("page") int page);

    /**
     * The player id goes under the key uid here, not id as in the other calls.
     */
    @GET("addfacebook")
    Call<BaseResponse> addFacebook(@Query("uid") String playerId,
                                   @Query("fbid") String fbid);

    /**
     * The FbScoreRequest is serialized as the JSON request body.
     */
    @Headers({"Content-Type: application/json"})
    @POST("getfbleaderboard")
    Call<LeaderboardResponse> getFbLeaderboard(@Body FbScoreRequest scoreRequest);

    /**
     * The Score object is serialized as the JSON request body.
     */
    @Headers({"Content-Type: application/json"})
    @POST("submitscore")
    Call<BaseResponse> submitScore(@Body Score score);

    /**
     * Retrofit leaves out any query parameter whose argument is null, so an absent referralKey or
     * imageUrl simply does not appear in the URL.
     */
    @POST("register")
    Call<BaseResponse> register(@Query("id") String playerId, 
                                @Query("email") String email,
                                @Query("key") String referralKey, 
                                @Query("name") String name, 
                                @Query("image") String imageUrl);

    /**
     * Same query keys as register, plus referralId and type.
     */
    @POST("validatereferral")
    Call<BaseResponse> validateReferral(@Query("id") String playerId, 
                                        @Query("email") String email,
                                        @Query("key") String referralKey, 
                                        @Query("name") String name,
                                        @Query("referralId") String referralId,
                                        @Query("type") int type);

    /**
     * Like getIncentiveApps but with an extra type parameter and a BaseResponse-based reply.
     */
    @POST("incentiveapps2")
    Call<IncentiveAppsResponse2> getIncentiveApps2(@Query("id") String playerId,
                                                   @Query("package") String packageName,
                                                   @Query("lan") int language,
                                                   @Query("type") int type);
}
