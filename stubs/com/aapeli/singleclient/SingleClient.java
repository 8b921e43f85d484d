// Stand-in for the game server's client, which can't be had: runs in this JVM, logs the
// player in at once and keeps user data and scores in memory for the life of the JVM.
package com.aapeli.singleclient;

import com.aapeli.applet.AApplet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class SingleClient
{
    private static final Hashtable userData = new Hashtable(); // session -> user data
    private static final Hashtable scores = new Hashtable(); // game -> Vector of { name, score, date }, best first
    private String session; // null for a guest

    public SingleClient(AApplet applet, SingleGame game, String gameCode, int version,
                        String options[])
    {
    }

    public int connect(boolean hasSession)
    {
        return 1;
    }

    public int loginAsRegistered(String session)
    {
        this.session = session;
        return 1;
    }

    public int autoLoginAsGuest()
    {
        session = null;
        return 1;
    }

    public boolean isRegistered()
    {
        return session != null;
    }

    public String getPlayerName()
    {
        return session != null ? session : "Guest";
    }

    public String getUserData()
    {
        return session != null ? (String) userData.get(session) : null;
    }

    public void setUserData(String data)
    {
        if (session != null)
            userData.put(session, data);
    }

    public void enableAutoPopups()
    {
    }

    public void quit()
    {
    }

    public String[][] getTopList(String game, int rows)
    {
        synchronized (scores) {
            Vector list = list(game);
            String topList[][] = new String[Math.min(rows, list.size())][];
            for (int i = 0; i < topList.length; i++) {
                String entry[] = (String[]) list.elementAt(i);
                topList[i] = new String[] { String.valueOf(i + 1), entry[0], entry[1], entry[2] };
            }
            return topList;
        }
    }

    // Answers { 1, the score's 0-based position }; an equal score stays below the earlier ones
    public int[] addScore(String game, long score, String names[], String digest, String token)
    {
        synchronized (scores) {
            Vector list = list(game);
            int position = 0;
            while (position < list.size()
                   && Long.parseLong(((String[]) list.elementAt(position))[1]) >= score)
                position++;
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            list.insertElementAt(new String[] { names[0], String.valueOf(score), date }, position);
            return new int[] { 1, position };
        }
    }

    private static Vector list(String game)
    {
        Vector list = (Vector) scores.get(game);
        if (list == null) {
            list = new Vector();
            scores.put(game, list);
        }
        return list;
    }
}
