/*
 * Tests TopListCache against a client subclass that serves a fixed three-row list and answers
 * every score with a chosen rank. Each cache is built on a bare AppContext holding only that
 * client. Fetches and submissions are awaited by polling, because they happen off the test thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aapeli.singleclient.SingleClient;

import org.junit.Test;

public class TopListCacheTest
{
    // Holds three scores in every list and ranks each new score at the given position
    static class Client extends SingleClient
    {
        /**
         * Set on the cache's thread and read by the test thread, hence volatile.
         */
        volatile boolean submitted;
        private int rank;

        Client(int rank)
        {
            super(null, null, "", 1, null);
            this.rank = rank;
        }

        public String[][] getTopList(String game, int rows)
        {
            return new String[][] { { "1", "a", "30", "d" }, { "2", "b", "20", "d" },
                                    { "3", "c", "10", "d" } };
        }

        public int[] addScore(String game, long score, String names[], String digest, String token)
        {
            submitted = true;
            // The second element is the 0-based position of the new score.
            return new int[] { 1, rank };
        }
    }

    static TopListCache cache(Client client)
    {
        AppContext controller = new AppContext(null, null);
        controller.singleClient = client;
        return new TopListCache(controller);
    }

    static String[][] waitForList(TopListCache cache) throws InterruptedException
    {
        // Waits up to about five seconds for the first fetch.
        for (int i = 0; i < 50 && cache.getTopList(0) == null; i++)
            Thread.sleep(100);
        assertNotNull(cache.getTopList(0));
        return cache.getTopList(0);
    }

    @Test
    public void missingRowsAreFilledWithDashes() throws Exception
    {
        String topList[][] = waitForList(cache(new Client(0)));
        assertEquals(TopListPanel.rowCount, topList.length);
        assertArrayEquals(new String[] { "3", "c", "10", "d" }, topList[2]);
        assertArrayEquals(new String[] { "-", "-", "-", "-" }, topList[3]);
        assertArrayEquals(new String[] { "-", "-", "-", "-" }, topList[TopListPanel.rowCount - 1]);
    }

    @Test
    public void scoreBelowTheListKeepsTheCachedList() throws Exception
    {
        // A rank of rowCount is just past the last shown row, so the score does not enter the
        // visible list.
        Client client = new Client(TopListPanel.rowCount);
        TopListCache cache = cache(client);
        String topList[][] = waitForList(cache);
        cache.enqueueScore(0, 5, new String[] { "d" }, "", "");
        for (int i = 0; i < 50 && !client.submitted; i++)
            Thread.sleep(100);
        assertTrue(client.submitted);
        // Gives the cache time to refetch if it were going to, so that assertSame proves the same
        // array is still cached.
        Thread.sleep(300);
        assertSame(topList, cache.getTopList(0));
    }
}
