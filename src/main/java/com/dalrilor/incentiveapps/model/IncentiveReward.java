/*
 * Reply of validateIncentiveApps: jalebies, hints and duration on top of the BaseResponse status.
 */
package com.dalrilor.incentiveapps.model;

import com.dalrilor.incentiveapps.network.BaseResponse;

public class IncentiveReward extends BaseResponse {
    public long jalebies;
    public long hints;
    public long duration;
}
