/*
 * Reports counter events to a stats server: statsCountBackground builds one comma-separated row on
 * a new thread and hands its URL-encoded form to send. send posts to a primary server and, if that
 * does not answer 2xx, to a fallback. Both server addresses can be replaced through system
 * properties, which are read on every send call.
 */
package com.prilefen;

import android.util.Log;

import com.prilefen.utils.AppUtils;
import com.prilefen.utils.HttpResponse;
import com.prilefen.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StatsController {

    private static final String STAT_SERVER_URL = "https://stats.example";
    private static final String STAT_SERVER_URL_SUFFIX = "/stats/s?p=";
    private static final String STAT_SERVER_URL_FINAL_APPENDER ="&nv=2";
    private static final  String FALLBACK_STAT_SERVER="http://fallback-stats.example";

    /**
     * Returns at once; the device id lookup, the version lookup and the posting all run on a new
     * thread, so the caller never learns whether the row was delivered.
     */
    public static void statsCountBackground(String statsGroup, int statValue, String kingdom, String phylum, String clazz, String family, String genus){
        new Thread(new Runnable() {
            @Override
            public void run() {

                long seconds = System.currentTimeMillis()/1000;
                String secondsString = String.valueOf(seconds);

                String pid;
                try {
                    pid = AppUtils.getUniqueDeviceId();
                    Log.e("statsCountBackground pid -ss===>", pid);
                    // An empty device id, like a lookup exception below, makes genus stand in as
                    // the row's first field.
                    if ("".equals(pid)) pid = genus;
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.e("statsCountBackground","some exception");
                    pid = genus;
                }
                String appVersion;
                try {
                    appVersion = AppUtils.getBuildVersion();
                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("statsCountBackground","appVersion Could not be found");
                    appVersion = "7";
                }

                // Row layout is id, then ",|", group, value, the five fields, unix seconds, three
                // empty fields and the version, e.g. "id,|ads,1,k,p,c,f,g,<seconds>,,,,<version>".
                String row = pid
                        +",|"+statsGroup+","+statValue+","+kingdom+","+phylum+","+clazz+","+family+","+genus+","+secondsString+",,,,"+appVersion;
                try {
                    send(URLEncoder.encode(row, "UTF-8"), null);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the encoded row in the query (body null), or the rows in the body, to the stats server
     * and, when that fails, the same to the fallback server. True once one of them answers 2xx.
     */
    public static boolean send(String encodedRow, String body) {
        for (String server : new String[]{System.getProperty("jalebi.stats", STAT_SERVER_URL),
                System.getProperty("jalebi.stats.fallback", FALLBACK_STAT_SERVER)}) {
            // The row stays in the query string even when a body is given; the 2xx check uses
            // integer division, so 204 / 100 == 2 passes while 302 gives 3 and moves on to the
            // next server.
            String url = server + STAT_SERVER_URL_SUFFIX + encodedRow + STAT_SERVER_URL_FINAL_APPENDER;
            HttpResponse response = body == null ? Utils.postHTTP(url) : Utils.postRequest(url, body);
            if (response != null && response.statusCode / 100 == 2) {
                return true;
            }
        }
        return false;
    }
}
