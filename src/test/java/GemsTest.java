/*
 * Tests the game end to end. Each test opens the applet in a window through AppletViewer, takes
 * its first component as the GameView, drives it with synthetic mouse presses and reads the view's
 * package-private state. Board tests build a fixed board by writing view.board and wait for fades
 * with settle. Page buttons are checked by capturing what the viewer prints, and the login and
 * quit tests rely on the client's user data and scores being kept in static tables shared by every
 * applet in the JVM.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aapeli.singleclient.SingleClient;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GemsTest
{
    static GameView open(String... args) throws Exception
    {
        return (GameView) AppletViewer.open(args).getComponent(0);
    }

    static void click(GameView view, int x, int y)
    {
        // dispatchEvent runs processMouseEvent on this thread, so the click's effects are done
        // when it returns; only the fade goes on in the view's thread.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
    }

    static void click(GameView view, BaseWidget button)
    {
        click(view, button.x + 1, button.y + 1);
    }

    // Clicks the button and gives what the viewer printed meanwhile
    static String printedOnClick(GameView view, BaseWidget button)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush puts the printed URL in the buffer at once, and System.out is restored in
        // finally even if the click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            click(view, button);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static void clickCell(GameView view, int x, int y)
    {
        int cell = BaseWidget.widths[view.controller.settings.game];
        // Aims at the cell's top-left pixel, using the chosen game's cell size.
        click(view, GameView.left + x * cell, GameView.top + y * cell);
    }

    static void settle(GameView view) throws InterruptedException
    {
        // Polls up to 100 times at 20 ms, about two seconds, for the fade to end and collapse to
        // run.
        for (int i = 0; i < 100 && view.fadeStep > 0; i++)
            Thread.sleep(20);
    }

    // A board of kinds 0 and 1 where no two neighbours match
    static GameView checkerboard() throws Exception
    {
        // A guest leaves settings.game at 0, so this board is 8 by 8.
        GameView view = open();
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                view.board[x][y] = (x + y) % 2;
        return view;
    }

    @Test
    public void guestReachesMainPage() throws Exception
    {
        GameView view = open();
        assertFalse(view.controller.singleClient.isRegistered());
        assertEquals(8, view.board.length);
    }

    @Test
    public void registeredLoginBringsUserDataToSettings() throws Exception
    {
        // This client shares the static user data table with the applet's own client, so the "1"
        // saved for session erin is what the applet reads at login, giving game 1 and its 12 by 12
        // board.
        SingleClient client = new SingleClient(null, null, "", 1, null);
        client.loginAsRegistered("erin");
        client.setUserData("1");
        GameView view = open("session=erin");
        assertTrue(view.controller.singleClient.isRegistered());
        assertEquals(1, view.controller.settings.game);
        assertEquals(12, view.board.length);
    }

    @Test
    public void playedGameEndsInTheTopList() throws Exception
    {
        GameView view = open();
        // Clicking every cell until no group is left ends the game; each click first finishes any
        // fade under way, so no waiting is needed.
        while (!view.gameOver)
            for (int x = 0; x < 8; x++)
                for (int y = 0; y < 8; y++)
                    clickCell(view, x, y);
        assertTrue(view.score > 0);
        String score = String.valueOf(view.score);
        boolean listed = false;
        // The score is sent on another thread, so the list is polled for about ten seconds for a
        // Guest row with this score.
        for (int i = 0; i < 100 && !listed; i++) {
            Thread.sleep(100);
            String topList[][] = view.controller.tracker.getTopList(0);
            for (int j = 0; topList != null && j < topList.length; j++)
                listed |= topList[j][1].equals("Guest") && topList[j][2].equals(score);
        }
        assertTrue(listed);
    }

    @Test
    public void removedGroupScoresThenGemsFallAndColumnsClose() throws Exception
    {
        GameView view = checkerboard();
        for (int y = 0; y < 8; y++)
            view.board[0][y] = 2;
        view.board[3][6] = view.board[3][7] = 3;
        // Removes the pair in column 3, which scores 2 * 1, and the six gems above it fall two
        // rows.
        clickCell(view, 3, 7);
        assertEquals(2, view.score);
        settle(view);
        assertArrayEquals(new int[] { -1, -1, 1, 0, 1, 0, 1, 0 }, view.board[3]);
        assertFalse(view.gameOver);

        // Clearing the full column 0 scores 8 * 7 = 56. Columns 1 to 7 shift left and column 7 is
        // left empty; the parity still alternates, so no pair remains and the game ends.
        clickCell(view, 0, 0);
        assertEquals(2 + 8 * 7, view.score);
        settle(view);
        assertArrayEquals(new int[] { 1, 0, 1, 0, 1, 0, 1, 0 }, view.board[0]);
        assertArrayEquals(new int[] { -1, -1, 1, 0, 1, 0, 1, 0 }, view.board[2]);
        assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1, -1, -1 }, view.board[7]);
        assertTrue(view.gameOver);
    }

    @Test
    public void loneGemOrOffBoardClickChangesNothing() throws Exception
    {
        GameView view = checkerboard();
        // The checkerboard gem has no matching neighbour, and pixel (5, 5) lies left of the board,
        // which starts at x 16.
        clickCell(view, 2, 2);
        click(view, 5, 5);
        assertEquals(0, view.fadeStep);
        assertEquals(0, view.score);
        assertFalse(view.removed[2][2]);
        assertFalse(view.gameOver);
    }

    @Test
    public void quitShowsQuitPageAndKeepsChosenGameForNextLogin() throws Exception
    {
        String args[] = { "session=quinn", "quitpage=quit.html" };
        GameView view = open(args);
        // The test expects game 2, chosen before quitting, to come back for the same session at
        // the second open, which deals a 16 by 16 board.
        click(view, view.gameButtons[2]);
        assertTrue(printedOnClick(view, view.quitButton).contains("quit.html"));
        assertEquals(0, view.controller.applet.getComponentCount());
        assertEquals(16, open(args).board.length);
    }

    @Test
    public void registerShowsRegisterPageToGuest() throws Exception
    {
        GameView view = open("registerpage=register.html");
        assertTrue(printedOnClick(view, view.registerButton).contains("register.html"));
    }

    @Test
    public void creditsShowsCreditPage() throws Exception
    {
        GameView view = open("creditpage=credits.html");
        assertTrue(printedOnClick(view, view.creditsButton).contains("credits.html"));
    }
}
