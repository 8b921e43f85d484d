import com.aapeli.tools.Tools;

import java.awt.Component;
import java.util.Vector;

/**
 * Caches per-game top lists and submits scores asynchronously.
 *
 * <p>Its own daemon thread submits queued scores and fetches every
 * top list that is not cached yet, the pending one first.
 */

public class TopListCache implements Runnable {


    private AppContext service;

    /**
     * One slot per game. Null means the list was never fetched or was dropped after a score
     * entered it, and the thread fetches exactly these slots.
     */
    private String[][][] topLists;
    /**
     * -1 means no game is preferred, so the lowest-numbered uncached game is fetched first.
     */
    private int pendingIndex;
    
    private Vector queue;

    private TopListPanel listener; // repainted after a top list has been fetched
    private boolean running;
        

    protected TopListCache(AppContext ac) {
	service = ac;
        topLists = new String[GameView.gameCount][][];
	queue = new Vector();
	listener = null;
	pendingIndex = -1;
	running = true;

        Thread thread = new Thread(this);
	// As a daemon, this thread alone does not keep the JVM running.
	thread.setDaemon(true);
	thread.start();
    }

    
    /*
     *  Flow of the thread: 
     *  - if queue not empty,
     *    pick an element from front of queue and submit its score;
     *    if the score made it into the top list, drop the cached list
     *  - if the top list for the pending game (or else for any game)
     *    is not cached, get it from server and repaint listener (if any)
     *  - if (running) repeat this whole business
     *
     *  note: one queued score is submitted per round.
     */

    public void run() {
	while (true) {
	    Tools.sleep(100);
	    
	    // The record is taken off the queue under the lock but submitted outside it, so
	    // enqueueScore never waits on the server.
	    ScoreRecord scoreRec = null;
	    synchronized(queue) {
		if (queue.size() > 0) {
		    scoreRec = (ScoreRecord) queue.elementAt(0);
		    queue.removeElementAt(0);
		}
	    }
	    if (scoreRec != null) {
		processSubmission(scoreRec);
	    }

	    int index = findPendingIndex();
	    if (index >= 0) {
		fetchTopList(index);
		// The listener is cast to Component, so a TopListPanel that is not a Component throws
		// ClassCastException here.
		if (listener != null) 
		    ((Component) listener).repaint();
	    }
	    // Checked only at the end, so a round already under way still finishes after stop().
	    if (! running) 
		break;
	}// while
    }
    


    // ------------------------------------------------ access methods -- 


    public void setListener(TopListPanel lstnr) {
	listener = lstnr;
    }
    

    public void setPendingIndex(int index) {
	pendingIndex = index;
    }


    /**
     * @return the cached top list of the given game, or null if it
     * has not been fetched yet; call again after cache is updated.
     */
 
    public String[][] getTopList(int i) {
	// Shares the lock with the fill in fetchTopList, so a caller never sees a half-filled list.
	synchronized(this) {
	    return topLists[i];
	}
    }



    // ----------------------------------------------- change methods --

    /**
     * adds a score to this cache's work queue.
     * cache's own thread submits the score.
     */

    public void enqueueScore(int i, long score, String[] names, 
                         String digest, String seedKey) {

        ScoreRecord scoreRec = new ScoreRecord(this,
                                               i, score, names, digest,
                                               seedKey);
	synchronized(queue) {
	    queue.addElement(scoreRec);
	}
    }


    /**
     * a short wait for the cache work queue to be emptied.
     * Up to three seconds wait.
     */

    protected void waitForQueue() {
	// An empty queue means the last record was taken, not that its submission has finished.
	boolean flag = ObfuscatedInt.tampered;
	for (int i = 0; i < 30; i++) {  // fixed max wait 3 seconds
	    Tools.sleep(100);
	    synchronized(queue) {
		if (queue.size() == 0)
		    break;
	    }
	    if (flag)
		break;
	}
    }
    
    

    public void stop() {
	running = false;
    }
    

    
    // ---------------------------------------------------- implementation --

    /**
     * @return index of the pending top list if it is not cached,
     * else the index of the first top list not cached, or -1 if all
     * of them are cached.
     */

    private int findPendingIndex() {

	boolean flag = ObfuscatedInt.tampered;

	int index = pendingIndex;
		
	if (index >= 0)
	    if (topLists[index] == null)
                return index;

	for (int i = 0; i < GameView.gameCount; i++) {
            if (topLists[i] == null) {
                return i;
            }
            if (flag)
                break;
	}

	return -1;
    }
    

    private void fetchTopList(int i) {
	boolean flag = ObfuscatedInt.tampered;

	// The server call runs outside the lock, so getTopList is not blocked meanwhile.
	String[][] topList
	    = service.singleClient.getTopList(GameView.gameNames[i]
                .toLowerCase(), TopListPanel.rowCount);

	synchronized(this) {
	    // Rows missing from the reply, or all rows on a null reply, become "-", so the slot is
	    // never left null and is not fetched again. Example: rowCount 10 and a reply of 3 rows
	    // give 7 rows of "-".
	    topLists[i] = new String[TopListPanel.rowCount][4];

	    int size = (topList != null ? topList.length : 0);
	    for (int j = 0; j < TopListPanel.rowCount; j++) {
                for (int k = 0; k < 4; k++) {
                    if (j < size) {
                        topLists[i][j][k] = topList[j][k];
                        if (flag)
                            topLists[i][j][k] = "-";
                    } else {
                        topLists[i][j][k] = "-";
                    }
                    if (flag)
                        break;
                }
                if (flag)
                    return;
	    }
	}
    }


    private void processSubmission(ScoreRecord scoreRec) {

	int[] rankAndAdd
	    = service.singleClient.addScore(GameView.gameNames[scoreRec.getGameIndex()]
                .toLowerCase(),
                                        scoreRec.getScore(),
					scoreRec.getNames(),
					scoreRec.getDigest(),
					scoreRec.getToken());
	// A null reply leaves the cached list as it is.
	if (rankAndAdd == null)
	    return;

	// invalidate cached top list if the new score made it into the list
	if (rankAndAdd[1] < TopListPanel.rowCount) {
	    synchronized(this) {
		topLists[scoreRec.getGameIndex()] = null;
	    }
	}
    }



}
