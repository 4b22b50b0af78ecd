/*
 * Static helpers for HTTP POST calls and for ordering card indices. postHTTP and postRequest each
 * open an HttpURLConnection, read the reply as UTF-8 lines, wrap status and text in an
 * HttpResponse and disconnect in finally; postRequest writes a JSON body first.
 * getSortedPokerCards sorts cards by rank, with rank 0 highest and suit breaking ties. It keeps
 * that order for hands passing its run or single-suit checks, which use getApSum, and otherwise
 * regroups cards by how often their rank occurs.
 */
package com.prilefen.utils;

import android.util.Log;

import com.prilefen.StatsController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Sends a POST with no body and returns the status with the body text, each line ending in a
     * newline. A malformed URL or network failure yields Constants.IO_EXCEPTION_STATUSCODE and the
     * exception message.
     */
    public static HttpResponse postHTTP(String url){
        Log.d(TAG, "In postHTTP");

        HttpURLConnection connection = null;
        HttpResponse retObj = null;

        try {
            try {
                //Create connection
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestMethod("POST");

                StringBuilder responseBody = new StringBuilder();
                int responseCode = connection.getResponseCode();
                Log.d(TAG, "In postHTTP responseCode : " + String.valueOf(responseCode));
                Log.d(TAG, "In postHTTP responseMessage : " + connection.getResponseMessage());

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String sResponse;
                while ((sResponse = in.readLine()) != null) {
                    responseBody.append(sResponse);
                    responseBody.append("\n");
                }
                in.close();

                retObj = new HttpResponse(responseCode, responseBody.toString());

            } catch (FileNotFoundException filenotfoundException) {
                Log.d(TAG, "In postHTTP filenotfoundException : " + filenotfoundException.getMessage());
                filenotfoundException.printStackTrace();
                // getInputStream throws FileNotFoundException for error statuses such as 404, so
                // the status message stands in for the body; if reading the code fails here, the
                // outer handler takes over.
                retObj = new HttpResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
        } catch (IOException io_exception) {
            Log.d(TAG, "In postHTTP io_exception : " + io_exception.getMessage());
            io_exception.printStackTrace();
            retObj = new HttpResponse(Constants.IO_EXCEPTION_STATUSCODE, io_exception.getMessage());
        } finally {
            if (connection != null) {
                Log.d(TAG, "In postHTTP closing connection");
                connection.disconnect();
            }
        }

        return retObj;
    }

    /**
     * Like postHTTP, but sends jsonRequest as a UTF-8 body. It can return null when reading the
     * reply fails with another IOException, or when an unchecked exception such as one from a null
     * jsonRequest is caught.
     */
    public static HttpResponse postRequest(String url, String jsonRequest){
        Log.d(TAG, "In postHTTP");
        HttpURLConnection connection = null;
        HttpResponse retObj = null;

        try{
            try{
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Fixed-length mode needs the byte count, not the character count, and must be set
                // before connecting; "é" counts as 2. The writer also encodes UTF-8, so the bytes
                // sent match.
                connection.setFixedLengthStreamingMode(jsonRequest.getBytes("UTF-8").length);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestMethod("POST");

                //Send request
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                out.write(jsonRequest);
                out.flush();
                out.close();

                StringBuilder responseBody = new StringBuilder();
                try{
                    int responseCode = connection.getResponseCode();
                    Log.d(TAG, "In postHTTP responseCode : " + String.valueOf(responseCode));
                    Log.d(TAG, "In postHTTP responseMessage : " + connection.getResponseMessage());

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String sResponse;
                    while ((sResponse = in.readLine()) != null) {
                        responseBody.append(sResponse);
                        responseBody.append("\n");
                    }
                    in.close();

                    retObj = new HttpResponse(responseCode, responseBody.toString());
                }catch(FileNotFoundException filenotfoundException){
                    // An error status: the handler below returns its code and message.
                    throw filenotfoundException;
                }catch(IOException e){
                    // Only a counter is sent here; retObj stays null and is returned as is.
                    StatsController.statsCountBackground("bguploadtrycatch", 1, "utils", "getResponseCode","android","","");
                }

            }catch(FileNotFoundException filenotfoundException){
                Log.d(TAG, "In postHTTP filenotfoundException : " + filenotfoundException.getMessage());
                filenotfoundException.printStackTrace();
                retObj = new HttpResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
        }catch(IOException io_exception){
            Log.d(TAG, "In postHTTP io_exception : " + io_exception.getMessage());
            io_exception.printStackTrace();
            retObj = new HttpResponse(Constants.IO_EXCEPTION_STATUSCODE, io_exception.getMessage());
        }catch(Exception exception){
            // This handler only logs, so retObj stays null for the caller.
            Log.d(TAG, "In postHTTP exception : " + exception.getMessage());
            exception.printStackTrace();
        }finally {
            if(connection != null){
                Log.d(TAG, "In postHTTP closing connection");
                connection.disconnect();
            }

        }

        return retObj;
    }

    /**
     * Sum of n consecutive integers from a, as n(2a + n - 1)/2; a = 3, n = 5 gives 5 * 10 / 2 = 25
     * = 3+4+5+6+7. A null argument throws on unboxing.
     */
    public static int getApSum(Integer a, Integer n){
        return n * (a * 2 + (n - 1) * 1) / 2;
    }

    /**
     * Each value is an index c with rank c % 13 and suit c / 13. An index below 0 or above 51 has
     * no suit priority, so comparing it by suit throws. Non-numeric text throws
     * NumberFormatException. An empty array throws when the lowest card is read, and fewer than
     * five cards throw at the suit check.
     */
    public static List<Integer> getSortedPokerCards(String[] values){
        //values is a string array representing card indices;
        if(values == null)
            return new ArrayList<>();

        ArrayList<Integer> cardIndices = new ArrayList<>();
        int rankSum = 0;
        HashSet<Integer> ranks = new HashSet<>();
        for(String value : values){
            Integer intValue = Integer.parseInt(value);
            cardIndices.add(intValue);
            // Rank sum is later compared against arithmetic sums to spot consecutive ranks; that
            // holds only when no rank repeats.
            rankSum += intValue % 13;
            ranks.add(intValue % 13);
        }
        boolean distinctRanks = ranks.size() == cardIndices.size();

        // Suit tie-break order from low to high is 0, 2, 3, 1; the values differ, so cards tie by
        // suit only when their suits match.
        final HashMap<Integer, Integer> suitPriorityMap = new HashMap<Integer, Integer>(){{
            put(0, 1);
            put(1, 4);
            put(2, 2);
            put(3, 3);
        }};

        final Comparator<Integer> suitComparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                Integer suitA = a / 13;
                Integer suitB = b / 13;
                return suitPriorityMap.get(suitA) - suitPriorityMap.get(suitB);
            }
        };

        // Rank 0 beats every other rank (0 against 12 returns 1), so two distinct valid indices
        // never compare equal.
        Comparator<Integer> rankComparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b){
                int cardA = a % 13;
                int cardB = b % 13;
                if(cardA == cardB){
                    return suitComparator.compare(a, b);
                }else{
                    if(cardA == 0)
                        return 1;
                    if(cardB == 0)
                        return -1;
                    else
                        return cardA - cardB;
                }
            }
        };

        // Reversed to run high to low. Indices 13 (rank 0), 5 and 18 (rank 5, suits 0 and 1) come
        // out as 13, 18, 5.
        Collections.sort(cardIndices, Collections.reverseOrder(rankComparator));

        int lowestCardIndex = cardIndices.get(cardIndices.size() - 1);
        int lowestCard = lowestCardIndex % 13;
        // Distinct ranks with rank 1 lowest and rank sum 1+2+3+4 = 10 are the low run with rank 0;
        // that card is moved from the front to the end.
        if(distinctRanks && lowestCard == 1 && getApSum(1, 4) == rankSum){
            cardIndices.add(cardIndices.remove(0));
            return cardIndices;
        }

        // Rank 9 lowest with sum 9+10+11+12 = 42 covers the high run ending in rank 0; otherwise
        // five ranks summing to a run from the lowest rank.
        if(distinctRanks && ((lowestCard == 9 && rankSum == getApSum(9, 4)) || getApSum(lowestCard, 5) == rankSum)){
            return cardIndices;
        }

        ArrayList<Integer> originalCards = (ArrayList<Integer>) cardIndices.clone();
        boolean isSameSuit = true;
        // Compares the first five neighbours by suit; a sixth card or later is never checked.
        for(int ii = 0; ii <= 3; ++ii){
            if(suitComparator.compare(originalCards.get(ii), originalCards.get(ii + 1)) != 0){
                isSameSuit = false;
                break;
            }
        }
        if(isSameSuit){
            return cardIndices;
        }

        HashMap<Integer, Integer> rankCounts = new HashMap<>();
        HashMap<Integer, ArrayList<Integer>> rankCards = new HashMap<>();
        for(Integer cardIndex : cardIndices){
            Integer cardRank = cardIndex % 13;
            if(!rankCounts.containsKey(cardRank)){
                rankCounts.put(cardRank, 0);
            }
            if(!rankCards.containsKey(cardRank)){
                rankCards.put(cardRank, new ArrayList<Integer>());
            }
            rankCounts.put(cardRank, rankCounts.get(cardRank) + 1);
            rankCards.get(cardRank).add(cardIndex);
        }

        // All ranks sharing a count merge into one list, so two pairs both land under key 2; the
        // order of hash keys is undone by the sort below.
        HashMap<Integer, ArrayList<Integer>> countGroupMap = new HashMap<>();
        ArrayList<Integer> sortedGroups = new ArrayList<>();
        for(Integer rank : rankCounts.keySet()){
            Integer count = rankCounts.get(rank);
            if(!countGroupMap.containsKey(count)){
                countGroupMap.put(count, new ArrayList<Integer>());
            }
            ArrayList<Integer> group = countGroupMap.get(count);
            group.addAll(rankCards.get(rank));
        }
        // Larger counts come first. Ranks 9, 9, 5, 5, 2 give 9, 9, 5, 5 and then 2; rank is the
        // primary sort key, so cards of one rank stay adjacent.
        for(int ii = cardIndices.size(); ii > 0; --ii){
            // we are building list of sets in lists and arranging those lists in sorted order
            if(countGroupMap.containsKey(ii)){
                Collections.sort(countGroupMap.get(ii), Collections.reverseOrder(rankComparator));
                sortedGroups.addAll(countGroupMap.get(ii));
            }
        }
        return sortedGroups;
    }

    /**
     * False for null, non-digit text or a value outside the int range; a leading sign as in "-7"
     * or "+7" still parses.
     */
    public static boolean isParsable(String input){
        boolean parsable = true;
        try{
            Integer.parseInt(input);
        }catch(NumberFormatException e){
            parsable = false;
        }
        return parsable;
    }
}
