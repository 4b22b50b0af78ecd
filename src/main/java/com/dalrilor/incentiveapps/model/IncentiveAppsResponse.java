/*
 * Reply of getIncentiveApps: a status code, the app list, and the title, desc1, desc2 and noThanks
 * texts.
 */
package com.dalrilor.incentiveapps.model;

import java.util.List;

public class IncentiveAppsResponse {
    public int statusCode;
    public List<IncentiveApp> incentiveApps;
    public String title;
    public String desc1;
    public String desc2;
    public String noThanks;
}
