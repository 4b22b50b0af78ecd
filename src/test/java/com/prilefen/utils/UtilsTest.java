package com.prilefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standins.Servers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() {
        Servers.startAll();
        Servers.stats.reset();
    }

    @Test
    public void cardsComeGroupedAndHighFirst() {
        // pairs before the single card, rank 0 above all, suit 1 above 3 above 0
        assertEquals(Arrays.asList(13, 39, 18, 5, 11), Utils.getSortedPokerCards(new String[]{"5", "13", "11", "39", "18"}));
        // a run in several suits stays in rank order; the low run puts rank 0 last
        assertEquals(Arrays.asList(7, 6, 5, 4, 16), Utils.getSortedPokerCards(new String[]{"16", "4", "5", "6", "7"}));
        assertEquals(Arrays.asList(4, 3, 2, 14, 0), Utils.getSortedPokerCards(new String[]{"0", "14", "2", "3", "4"}));
        // a pair whose rank sum equals a run's is no run: it comes grouped
        assertEquals(Arrays.asList(16, 3, 8, 4, 2), Utils.getSortedPokerCards(new String[]{"2", "3", "16", "4", "8"}));
        // Ranks 0 + 0 + 1 + 2 + 7 = 10, as for the low run, yet the pair of rank 0 is grouped.
        assertEquals(Arrays.asList(13, 0, 20, 2, 1), Utils.getSortedPokerCards(new String[]{"0", "13", "1", "2", "20"}));
        assertEquals(10, Utils.getApSum(1, 4));

        assertTrue(Utils.isParsable("-12"));
        assertFalse(Utils.isParsable("12a"));
        // A card that is not a number throws rather than being skipped.
        assertThrows(NumberFormatException.class, () -> Utils.getSortedPokerCards(new String[]{"1", "x", "3", "4", "5"}));
    }

    @Test
    public void postsReturnTheStatusAndBody() throws Exception {
        QueryString query = new QueryString();
        query.add("p", "a,|b c");
        query.add("nv", "2");
        // Form encoding: "," becomes %2C, "|" becomes %7C and a space becomes "+".
        assertEquals("p=a%2C%7Cb+c&nv=2", query.getQuery());
        String url = Servers.stats.url() + "/stats/s?";

        assertEquals(200, Utils.postRequest(url, "r1\nr2").statusCode);
        assertEquals(200, Utils.postHTTP(url + query.getQuery()).statusCode);
        // Each line of the posted body and the decoded query value arrive as separate rows.
        assertTrue(Servers.stats.rows().containsAll(Arrays.asList("r1", "r2", "a,|b c")));

        // an error status comes back with its code and message
        Servers.stats.answer(404);
        HttpResponse notFound = Utils.postHTTP(url);
        assertEquals(404, notFound.statusCode);
        // On an error status the response holds the status message, not a body.
        assertEquals("Not Found", notFound.response);
        assertEquals(404, Utils.postRequest(url, "r3").statusCode);
    }
}
