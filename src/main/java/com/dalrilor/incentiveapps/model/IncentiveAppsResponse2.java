/*
 * Reply of getIncentiveApps2, which inherits statusCode and statusMessage from BaseResponse and
 * adds the app list and its display texts.
 */
package com.dalrilor.incentiveapps.model;

import com.dalrilor.incentiveapps.network.BaseResponse;

import java.util.List;

public class IncentiveAppsResponse2 extends BaseResponse {
    public List<IncentiveApp> incentiveApps;
    public String title;
    public String subTitle;
    public String desc;
    public String makeSure;
    public String noThanks;
}
