/*
 * Runs the gem-clearing game on a canvas. Mouse presses go through processMouseEvent to click,
 * which hands a board cell to clickBoard or acts on a button, and every click ends with a repaint.
 * A removed group is flagged in removed and timed by the view's daemon thread through fadeStep;
 * when the count passes fadeSteps, collapse drops and shifts the gems and may end the game,
 * handing the score, move list and seed to the tracker. The board state is shared between the
 * event thread and that thread, so the methods that change or draw it synchronize on the view.
 * showContent deals the first board, and start must run for a fade to finish without a further
 * click.
 */
import com.aapeli.tools.Tools;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Random;

/**
 * The main page: a board of gems to clear, a button for each game, the score and the chosen
 * game's top list, and buttons to quit, register (guests only) and buy credits.
 *
 * <p>A click on a gem removes its group of gems of one kind; the group fades out on the view's
 * own thread, then the gems above fall and empty columns close up to the left.
 */
public class GameView extends Canvas implements TopListPanel, Runnable
{
    public static final int gameCount = 3;
    public static final String gameNames[] = { "Small", "Medium", "Large" };
    static final int boardSizes[] = { 8, 12, 16 };
    static final int kinds = 5;
    /**
     * Top-left corner of the board in pixels. Each game's cell width times its board size is 384
     * (8 x 48, 12 x 32, 16 x 24), so every board ends at x 400, left of the buttons at 416.
     */
    static final int left = 16;
    static final int top = 48;
    /**
     * A fading gem is drawn with frame 4 + fadeStep, so it steps through frames 5 to 14 of its
     * image row.
     */
    static final int fadeSteps = 10;
    static final int buttonFrame = 8;
    static final int chosenFrame = 5;
    static final int columns[] = { 0, 18, 96, 144 }; // of the top list: position, name, score, date

    AppContext controller;
    int board[][];       // board[column][row], row 0 at the top: a gem kind, or -1 when empty
    boolean removed[][]; // the gems of the group that fades out
    int fadeStep;        // 0 when nothing fades, else 1 to fadeSteps
    int score;
    boolean gameOver;
    BaseWidget gameButtons[];
    BaseWidget quitButton;
    BaseWidget registerButton;
    BaseWidget creditsButton;
    /**
     * The board is dealt from a Random with this seed, so the seed plus the moves replays the
     * whole game; both are sent with the final score.
     */
    private long seed;
    /**
     * Each accepted click as "x,y " in board cells.
     */
    private StringBuffer moves;
    private boolean running;
    private Image buffer;

    public GameView(AppContext controller, int width, int height)
    {
        this.controller = controller;
        setSize(width, height);
        // With this mask set, processMouseEvent runs even though no mouse listener is added.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        gameButtons = new BaseWidget[gameCount];
        for (int i = 0; i < gameCount; i++)
            gameButtons[i] = button(416 + 72 * i, 48, gameNames[i],
                                    controller.applet.getGemImages(3)[i][0]);
        quitButton = button(416, 404, "Quit", null);
        registerButton = button(488, 404, "Register", null);
        creditsButton = button(560, 404, "Credits", null);
    }

    public void start()
    {
        running = true;
        Thread thread = new Thread(this);
        // A daemon thread never keeps the JVM alive; dispose ends the loop by clearing running.
        thread.setDaemon(true);
        thread.start();
    }

    public void dispose()
    {
        running = false;
        controller.tracker.stop();
    }

    public void showContent()
    {
        controller.tracker.setListener(this);
        newGame(controller.settings.game);
    }

    // Plays the fade of a removed group, then lets the gems fall
    public void run()
    {
        while (running) {
            // About 30 ms per step, so a full fade of fadeSteps steps takes roughly 300 ms.
            Tools.sleep(30);
            synchronized (this) {
                if (fadeStep == 0)
                    continue;
                // fadeStep climbs from 1 to 10 while the frames show; the eleventh tick calls
                // collapse, which sets it back to 0.
                if (++fadeStep > fadeSteps)
                    collapse();
            }
            // Called outside the lock: repaint only queues a paint, and paint takes the lock
            // itself.
            repaint();
        }
    }

    synchronized void newGame(int game)
    {
        // Stored first because paint and click read the game from settings rather than from a
        // field of the view.
        controller.settings.game = game;
        controller.tracker.setPendingIndex(game);
        int size = boardSizes[game];
        seed = new Random().nextLong();
        Random random = new Random(seed);
        board = new int[size][size];
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                board[x][y] = random.nextInt(kinds);
        removed = new boolean[size][size];
        fadeStep = 0;
        score = 0;
        gameOver = false;
        moves = new StringBuffer();
        repaint();
    }

    // A fade still under way ends at once, so a quick player never clicks a fading gem
    synchronized void clickBoard(int x, int y)
    {
        if (fadeStep > 0)
            collapse();
        int kind = board[x][y];
        // An empty cell (-1) or a finished game takes no move, though any fade under way has
        // already been finished above.
        if (gameOver || kind < 0)
            return;
        // mark flags the whole group in removed and counts it; a move needs at least two gems.
        int count = mark(x, y, kind);
        if (count < 2) {
            // A lone gem was flagged by mark, so it is unflagged here and paint will not fade it.
            removed[x][y] = false;
            return;
        }
        // n gems score n * (n - 1): a pair gives 2 and a group of 8 gives 56.
        score += count * (count - 1);
        moves.append(x).append(',').append(y).append(' ');
        fadeStep = 1;
    }

    private int mark(int x, int y, int kind)
    {
        // Recursive flood fill over the four neighbours; the removed check stops revisits, so each
        // gem is counted once, and the depth can reach the group size, up to 256 on the 16 x 16
        // board.
        if (!same(x, y, kind) || removed[x][y])
            return 0;
        removed[x][y] = true;
        return 1 + mark(x - 1, y, kind) + mark(x + 1, y, kind) + mark(x, y - 1, kind)
            + mark(x, y + 1, kind);
    }

    private boolean same(int x, int y, int kind)
    {
        return x >= 0 && y >= 0 && x < board.length && y < board.length && board[x][y] == kind;
    }

    // Drops the removed gems, closes empty columns and ends the game when no group is left
    private void collapse()
    {
        int size = board.length;
        int filled = 0;
        for (int x = 0; x < size; x++) {
            // Rebuilds each column from the bottom up, so kept gems fall past removed ones and -1
            // fills the top. For example, on size 8 with rows 6 and 7 removed, rows 0 to 5 land in
            // rows 2 to 7.
            int column[] = new int[size];
            Arrays.fill(column, -1);
            int y2 = size;
            for (int y = size - 1; y >= 0; y--)
                if (board[x][y] >= 0 && !removed[x][y])
                    column[--y2] = board[x][y];
            // A column holding any gem goes into the next slot from the left, and empty columns
            // are skipped, which closes the gaps; overwriting board[filled] is harmless because
            // filled never passes x.
            if (y2 < size)
                board[filled++] = column;
        }
        for (; filled < size; filled++) {
            board[filled] = new int[size];
            Arrays.fill(board[filled], -1);
        }
        removed = new boolean[size][size];
        fadeStep = 0;
        // Only the right and lower neighbours are tested, because every adjacent pair is seen from
        // its left or upper gem; one match means a move is left.
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                if (board[x][y] >= 0
                    && (same(x + 1, y, board[x][y]) || same(x, y + 1, board[x][y])))
                    return;
        gameOver = true;
        controller.tracker.enqueueScore(controller.settings.game, score,
                                        new String[] { controller.singleClient.getPlayerName() },
                                        moves.toString(), String.valueOf(seed));
    }

    protected void processMouseEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            click(e.getX(), e.getY());
        super.processMouseEvent(e);
    }

    private void click(int x, int y)
    {
        // Uses the same cell size as paint, so a pixel maps to the gem drawn there. In game 0, x
        // 100 gives column (100 - 16) / 48 = 1.
        int cell = BaseWidget.widths[controller.settings.game];
        int end = board.length * cell;
        if (x >= left && y >= top && x < left + end && y < top + end)
            clickBoard((x - left) / cell, (y - top) / cell);
        for (int i = 0; i < gameCount; i++)
            if (gameButtons[i].contains(x, y))
                newGame(i);
        if (quitButton.contains(x, y))
            controller.applet.finishGame(controller.tracker);
        // The register button is drawn only for guests, and it acts only for them.
        if (registerButton.contains(x, y) && !controller.singleClient.isRegistered())
            controller.applet.showRegistration();
        if (creditsButton.contains(x, y))
            controller.applet.showCreditPurchase(controller.tracker);
        repaint();
    }

    private BaseWidget button(int x, int y, String text, Image icon)
    {
        return new BaseWidget(x, y, 68, 28, controller.applet.getButtonImages(2), icon, text);
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    // The applet adds the view before showContent deals the first board
    public synchronized void paint(Graphics g)
    {
        if (board == null)
            return;
        if (buffer == null)
            buffer = createImage(getWidth(), getHeight());
        Graphics b = buffer.getGraphics();
        b.setColor(GemsApplet.backgroundColor);
        b.fillRect(0, 0, getWidth(), getHeight());
        int game = controller.settings.game;
        Image gems[][] = controller.applet.getGemImages(game);
        int cell = BaseWidget.widths[game];
        for (int x = 0; x < board.length; x++)
            for (int y = 0; y < board.length; y++)
                if (board[x][y] >= 0)
                    b.drawImage(gems[board[x][y]][gameOver ? 1 : removed[x][y] ? 4 + fadeStep : 0],
                                left + x * cell, top + y * cell, null);
        b.setColor(GemsApplet.foregroundColor);
        b.setFont(GemsApplet.titleFont);
        b.drawString(gameNames[game] + "    Score: " + score, left, 32);
        if (gameOver)
            b.drawString("Game over - final score " + score, left + 80, top + 190);
        b.setFont(GemsApplet.smallFont);
        for (int i = 0; i < gameCount; i++)
            gameButtons[i].draw(b, i == game ? chosenFrame : buttonFrame);
        quitButton.draw(b, buttonFrame);
        creditsButton.draw(b, buttonFrame);
        if (!controller.singleClient.isRegistered())
            registerButton.draw(b, buttonFrame);
        b.setFont(GemsApplet.boldFont);
        b.drawString(gameNames[game] + " top list", 416, 104);
        b.setFont(GemsApplet.smallFont);
        // This is null until the tracker has the list. After that, rowCount rows from TopListPanel
        // of four cells each are read, so the list must hold that many rows; the tests expect
        // missing rows to come as dashes.
        String topList[][] = controller.tracker.getTopList(game);
        if (topList == null)
            b.drawString("Fetching the top list...", 416, 124);
        else
            for (int j = 0; j < rowCount; j++)
                for (int k = 0; k < 4; k++)
                    b.drawString(topList[j][k], 416 + columns[k], 124 + 18 * j);
        b.dispose();
        g.drawImage(buffer, 0, 0, null);
    }
}
