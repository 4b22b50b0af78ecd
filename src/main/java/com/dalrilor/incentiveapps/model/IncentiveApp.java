/*
 * One promoted app from the incentive-app replies; isInstalled is transient, so Gson neither reads
 * nor writes it.
 */
package com.dalrilor.incentiveapps.model;

public class IncentiveApp {
    public String id;
    public String name;
    public String desc;
    public String imageUrl;
    public transient boolean isInstalled;
    public long hints;
    public long duration;
    public long jalebies;
    public String trackUrl;
}
