/*
 * Runs the Gems game as an applet. Callbacks from AApplet and SingleGame fill a shared AppContext
 * with the text, sound and image managers, load the sprite sheets, connect a SingleClient and then
 * move through numbered states. State 1 logs in with a stored session or as a guest, state 2
 * builds the TopListCache and GameView, and state 3 shows the quit page. Game-end calls such as
 * finishGame close the client session and set an end state. Every string constant is stored
 * encoded and decoded once at class load through xorChars and then decryptString.
 */
import com.aapeli.applet.AApplet;
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;
import com.aapeli.singleclient.SingleClient;
import com.aapeli.singleclient.SingleGame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class GemsApplet extends AApplet implements SingleGame {

    /**
     * Built from checkHostAllowed in initApplet; switchState changes nothing while its getValue()
     * is false.
     */
    public ObfuscatedBoolean pageManager;
    public static final Color backgroundColor = new Color(0x1264b);
    public static final Color foregroundColor = new Color(0xffffff);
    public static final Color highlightColor = new Color(0x90e090);
    public static final Color accentColor = new Color(0xb0b040);
    public static final String fontName = decryptString(xorChars(""));
    public static final Font titleFont = new Font (fontName, Font.BOLD, 17);
    public static final Font boldFont = new Font (fontName, Font.BOLD, 12);
    public static final Font plainFont = new Font (fontName, Font.PLAIN, 12);
    public static final Font smallFont = new Font (fontName, Font.PLAIN, 11);
    /**
     * Passed as the last argument when the SingleClient is created in connectToServer.
     */
    public static final String [] clientOptions = {
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars(""))
    };
    /**
     * Numbered screen state: 0 before any screen and during a login retry, 1 login, 2 game view, 3
     * quit page. switchState ignores requests for the state already current.
     */
    private int currentState;
    /**
     * Shared context handed to GameView and TopListCache; its manager fields are filled by the
     * loading callbacks below.
     */
    private AppContext controller;
    /**
     * False until the first entry into state 1; every later entry into state 1 removes the stored
     * session before logging in.
     */
    private boolean sessionChecked;
    /**
     * Indexed [set][frame][variant]; createImages fills four sets, each 10 frames by 15 variants.
     */
    private Image gemImages[][][];
    /**
     * Three sets built like gemImages, but with every variant filled.
     */
    private Image buttonImages[][][];

    /**
     * Decoded at class load; entries serve as sound names, image names, name prefixes and
     * suffixes, and host parts for checkHostAllowed.
     */
    private static final String stringTable[] = {
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars(""))
    };

    /**
     * Game identifier passed to the SingleClient constructor.
     */
    private static final String gameCode;

    static {
        gameCode = decryptString(xorChars(""));
    }


    public void initApplet(Parameters parameters)
    {
        // The host check runs first, before the context exists, and its result is kept for
        // switchState.
        pageManager = new ObfuscatedBoolean(checkHostAllowed());
        controller = new AppContext(this, parameters);
        setBackground(backgroundColor);
        setForeground(foregroundColor);
    }

    public void textsLoadedNotify(TextManager textManager)
    {
        controller.textManager = textManager;
    }

    public void defineSounds(SoundManager soundManager)
    {
        controller.soundManager = soundManager;
        // Registers ten sound names from stringTable entries 0 to 9, in this fixed order.
        soundManager.defineSound(stringTable[0]);
        soundManager.defineSound(stringTable[1]);
        soundManager.defineSound(stringTable[3]);
        soundManager.defineSound(stringTable[2]);
        soundManager.defineSound(stringTable[7]);
        soundManager.defineSound(stringTable[8]);
        soundManager.defineSound(stringTable[9]);
        soundManager.defineSound(stringTable[4]);
        soundManager.defineSound(stringTable[6]);
        soundManager.defineSound(stringTable[5]);
    }

    public void defineImages(ImageManager imageManager, String filestring)
    {
        // When set, loops stop after their first pass
        boolean guard = ObfuscatedInt.tampered;
        controller.imageManager = imageManager;
        // Defines one standalone image, then one image per label built as prefix +
        // BaseWidget.labels[i] + suffix entry 68: four with prefix entry 11 and three with prefix
        // entry 12.
        imageManager.defineImage(stringTable[69]);
        for (int i = 0; i < 4; i++) {
            imageManager.defineImage(stringTable[11] + BaseWidget.labels[i] + stringTable[68]);
            if (guard)
                break;
        }
        for (int i = 0; i < 3; i++) {
            imageManager.defineImage(stringTable[12] + BaseWidget.labels[i] + stringTable[68]);
            if (guard)
                break;
        }
    }

    public void createImages()
    {
        boolean guard = ObfuscatedInt.tampered;
        // The outer size of 4 matches the four gem sets; each row is replaced by the 10 by 15
        // array that splitImages returns.
        gemImages = new Image[4][10][];
        for (int i = 0; i < 4; i++) {
            // The lookup key is the prefix plus the label, without suffix entry 68. Only gem set 3
            // is treated as carrying its own alpha, so its extra variants stay null.
            gemImages[i]
                = splitImages(im.get(stringTable[11] + BaseWidget.labels[i]),
                              BaseWidget.widths[i],
                              BaseWidget.heights[i], i == 3);
            if (guard)
                break;
        }
        buttonImages = new Image[3][6][];
        for (int i = 0; i < 3; i++) {
            buttonImages[i]
                = splitImages(im.get(stringTable[12] + BaseWidget.labels[i]),
                              BaseWidget.widths[i],
                              BaseWidget.heights[i], false);
            if (guard)
                break;
        }
    }

    public void defineSecImages(ImageManager imageManager, String filestring)
    {
        // Three further images, defined by name only; createImages does not split them.
        imageManager.defineImage(stringTable[67]);
        imageManager.defineImage(stringTable[66]);
        imageManager.defineImage(stringTable[65]);
    }

    public void connectToServer()
    {
        boolean guard = ObfuscatedInt.tampered;
        // The second argument to connect is true when the parameters carry a session.
        controller.singleClient = new SingleClient(this, this, gameCode, 1, clientOptions);
        int result = controller.singleClient.connect
                      (controller.parameters.getSession() != null);
        // A result of 1 counts as success. 20 ends with state 3, 21 with state 4, and any other
        // code with state 2. With guard set, a 20 or 21 also falls through to state 2.
        if (result != 1) {
            if (result == 20) {
                setEndState(3);
                if (!guard)
                    return;
            }
            if (result == 21) {
                setEndState(4);
                if (!guard)
                    return;
            }
            setEndState(2);
        }
    }

    public void appletReady()
    {
        // Switches to the background named by entry 10 and turns on client popups before the first
        // state change.
        setBackground(stringTable[10]);
        controller.singleClient.enableAutoPopups();
        // Reset so that the first entry into state 1 keeps any session given in the parameters.
        sessionChecked = false;
        setState(1);
    }

    public void destroyApplet()
    {
        // Either field may still be null if teardown happens before the game view was built or
        // before connectToServer ran.
        if (controller.display != null)
            controller.display.dispose();
        if (controller.singleClient != null)
            controller.singleClient.quit();
    }

    public boolean isDebug()
    {
        return false;
    }

    public boolean isDebugMode()
    {
        return false;
    }

    public void connectionError()
    {
        // Any connection failure reported by the client ends with end state 2, the same code used
        // for failed connects and logins.
        setEndState(2);
    }

    protected void showMainPage()
    {
        // Entry to the game view, reached from state 1 after a successful login.
        setState(2);
    }

    public Image[][] getGemImages(int i)
    {
        // Returns the 10 by 15 frame table of set i; valid i runs from 0 to 3 once createImages
        // has run.
        return gemImages[i];
    }

    public Image[][] getButtonImages(int i)
    {
        // Valid i runs from 0 to 2.
        return buttonImages[i];
    }

    public void finishGame(TopListCache tracker)
    {
        // The end state is set first, then the top-list queue is drained and the session closed,
        // and only then does state 3 show the quit page.
        setEndState(5);
        closeSession(tracker);
        setState(3);
    }

    public void showRegistration()
    {
        // No tracker is passed, so nothing pending is waited for and no user data is written back
        // before quitting.
        setEndState(7);
        closeSession(null);
        controller.parameters.showRegisterPage();
    }

    public void showCreditPurchase(TopListCache tracker)
    {
        // Unlike finishGame, this does not move to state 3; the page shown comes from the
        // parameters, called with false.
        setEndState(8);
        closeSession(tracker);
        controller.parameters.showCreditPurchasePage(false);
    }

    // True only when both the code base host and the document base host
    // belong to one of the allowed domains
    private boolean checkHostAllowed()
    {
        // Each base is tried only with its own suffix list; a host passes when it matches any base
        // with one of that base's suffixes.
        String firstBase = stringTable[52];
        String secondBase = stringTable[19];
        String thirdBase = stringTable[26];
        String firstSuffixes[] = {
            stringTable[36], stringTable[64], stringTable[25]
        };
        // Shares entries 36, 64 and 25 with the first list. Entries 42 and 15 each appear twice,
        // which does no harm because hostMatches returns at the first hit.
        String secondSuffixes[]
            = { stringTable[36], stringTable[64], stringTable[61],
                stringTable[25], stringTable[30], stringTable[62],
                stringTable[21], stringTable[18], stringTable[42], stringTable[13],
                stringTable[46], stringTable[58], stringTable[22], stringTable[29],
                stringTable[44], stringTable[14], stringTable[20], stringTable[51],
                stringTable[59], stringTable[38], stringTable[42], stringTable[54],
                stringTable[33], stringTable[49], stringTable[41], stringTable[60],
                stringTable[63], stringTable[39], stringTable[17], stringTable[15],
                stringTable[28], stringTable[35], stringTable[57], stringTable[55],
                stringTable[47], stringTable[32], stringTable[15], stringTable[56],
                stringTable[43], stringTable[50], stringTable[24], stringTable[23],
                stringTable[37], stringTable[45], stringTable[48], stringTable[34],
                stringTable[53], stringTable[27], stringTable[16], stringTable[31],
                stringTable[40] };
        String thirdSuffixes[]
            = { stringTable[36],
                stringTable[64] };
        // Lowercased so that matching ignores case in the URLs.
        String codeHost = getCodeBase().getHost().toLowerCase();
        String documentHost = getDocumentBase().getHost().toLowerCase();
        boolean codeHostAllowed
            = (hostMatches(codeHost, firstBase, firstSuffixes)
               || hostMatches(codeHost, secondBase, secondSuffixes)
               || hostMatches(codeHost, thirdBase, thirdSuffixes));
        boolean documentHostAllowed
            = (hostMatches(documentHost, firstBase, firstSuffixes)
               || hostMatches(documentHost, secondBase, secondSuffixes)
               || hostMatches(documentHost, thirdBase, thirdSuffixes));
        // Both hosts must pass, so code loaded from an allowed host but embedded in a page on
        // another host fails.
        return codeHostAllowed && documentHostAllowed;
    }

    private boolean hostMatches(String host, String base,
                                String[] suffixes)
    {
        boolean guard = ObfuscatedInt.tampered;
        int i = 0;
        // For suffix i the candidate is the base followed by the suffix. The equality test catches
        // an exact host, and endsWith catches any host ending with the candidate, such as one with
        // extra leading labels. With guard set, only the first suffix is tried.
        for (/**/; i < suffixes.length; i++) {
            String candidate = base + "" + suffixes[i];
            if (host.equals(candidate))
                return true;
            candidate = "" + base + "" + suffixes[i];
            if (host.endsWith(candidate))
                return true;
            if (guard)
                break;
        }
        // Also reached when the suffix list is empty.
        return false;
    }

    private void setState(int state)
    {
        // Normal entry point; force is true only on the login retry below.
        switchState(state, false);
    }

    private void switchState(int state, boolean force)
    {
        boolean guard = ObfuscatedInt.tampered;
        // Requests for the current state, or any request while pageManager reports false, change
        // nothing.
        if (state != currentState && pageManager.getValue()) {
            currentState = state;
            // Old content is removed before any branch runs, including state 3, which adds nothing
            // new.
            clearContent();
            if (state == 1) {
                // On every entry after the first, removeSession runs before getSession is called
                // again.
                if (sessionChecked) {
                    controller.parameters.removeSession();
                    if (guard)
                        sessionChecked = true;
                } else
                    sessionChecked = true;
                String session = controller.parameters.getSession();
                if (session != null) {
                    repaint();
                    // Registered login with the stored session; 1 means success.
                    int errorCode
                        = controller.singleClient.loginAsRegistered(session);
                    if (errorCode != 1) {
                        // Code 30 retries. currentState is reset to 0 so that the recursive call
                        // passes the state check, and because sessionChecked is now true, the
                        // retry removes the session first.
                        if (errorCode == 30) {
                            currentState = 0;
                            switchState(1, true);
                            return;
                        }
                        if (errorCode == 21) {
                            setEndState(4);
                            return;
                        }
                        setEndState(2);
                        return;
                    }
                    // Server-side user data, when present, is copied into the local settings
                    // before the game view opens; closeSession copies it back.
                    String userData
                        = controller.singleClient.getUserData();
                    if (userData != null)
                        controller.settings.storeUserData(userData);
                    showMainPage();
                } else {
                    // A failed guest login ends with state 2; only with guard set does the code
                    // still go on to the main page.
                    if (controller.singleClient.autoLoginAsGuest()
                        != 1) {
                        setEndState(2);
                        if (!guard)
                            return;
                    }
                    showMainPage();
                }
            } else {
                if (state == 2) {
                    // A fresh tracker and view are built on every entry into state 2; the view is
                    // sized sx by sy and started before it is added.
                    controller.tracker
                        = new TopListCache(controller);
                    controller.display = new GameView(controller,
                                                      sx, sy);
                    controller.display.setLocation(0, 0);
                    controller.display.start();
                    addToContent(controller.display);
                    controller.display.showContent();
                }
                if (state == 3) {
                    controller.parameters.showQuitPage();
                    // Returns without calling contentReady, leaving the cleared content empty.
                    return;
                }
                // Reached for state 2 and for any other state except 1 and 3.
                contentReady();
            }
        }
    }

    // Cuts a vertical strip of 10 frames and builds brightness and fade variants of each
    private Image[][] splitImages(Image image, int width, int height,
                                  boolean hasOwnAlpha)
    {
        boolean guard = ObfuscatedInt.tampered;
        // 10 frames by 15 variants: 0 is the raw frame, 1 to 4 use brightness 0.5, 1.0, 0.67 and
        // 0.33, and 5 to 14 use ten fading transparency values.
        Image images[][] = new Image[10][15];
        // Fade step: nine steps of 1/9 take the value from 1.0 down to 0.0.
        double d = 1.0 / 9.0;
        // The source is read as one vertical strip, 10 frames tall.
        int pixels[] = im.getPixels(image, width, 10 * height);
        for (int frame = 0; frame < 10; frame++) {
            int pixels2[] = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Frame f, row y starts at (f*height+y)*width; for example, width 40 and
                    // height 30 put frame 2, row 0 at index 2400.
                    pixels2[y * width + x]
                        = pixels[(frame * height + y) * width + x];
                    if (guard)
                        break;
                }
                if (guard)
                    break;
            }
            images[frame][0] = im.createImage(pixels2, width, height);
            // Images with their own alpha keep only variant 0, so slots 1 to 14 stay null.
            if (!hasOwnAlpha) {
                images[frame][1] = im.createImage(im.setBrightness(pixels2, 0.5),
                                                  width, height);
                images[frame][2]
                    = im.createImage(im.setBrightness(pixels2, 1.0), width,
                                     height);
                images[frame][3]
                    = im.createImage(im.setBrightness(pixels2, 0.67), width,
                                     height);
                images[frame][4]
                    = im.createImage(im.setBrightness(pixels2, 0.33), width,
                                     height);
                // images[0].length - 5 gives 10 steps: step 0 passes 1.0, step 3 passes 1 - 3/9 ≈
                // 0.67, and step 9 passes 0.0.
                for (int step = 0; step < images[0].length - 5; step++) {
                    images[frame][step + 5]
                        = im.createImage(im.setTransparency(pixels2,
                                                            1.0 - step * d),
                                         width, height);
                    if (guard)
                        break;
                }
            }
            if (guard)
                break;
        }
        return images;
    }

    private void closeSession(TopListCache tracker)
    {
        // Without a tracker, nothing is flushed or written back and the client simply quits.
        if (tracker != null) {
            // Pending top-list work is waited for before user data is sent and the client quits.
            tracker.waitForQueue();
            // Only registered users get the settings data written back to the client.
            if (controller.singleClient.isRegistered()) {
                String userData
                    = controller.settings.loadUserData();
                if (userData != null)
                    controller.singleClient.setUserData(userData);
            }
        }
        controller.singleClient.quit();
    }

    // First step of decoding a string constant: single characters get an extra mask
    private static char[] xorChars(String in)
    {
        char[] out = in.toCharArray();
        // Only a one-character input gets the extra mask with 112; empty input is returned
        // unchanged.
        if (out.length < 2) {
            if (out.length == 0)
                return out;
            out[0] ^= 112;
        }
        return out;
    }

    // Second step of decoding: each character is masked with a repeating five-value key
    private static String decryptString(char[] chars)
    {
        // The key cycles 34, 106, 40, 105, 112 by position; index 7 uses 7 % 5 = 2, so key 40. XOR
        // with the same key restores the input, so this step is its own inverse.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 34;
                break;
            case 1:
                key = 106;
                break;
            case 2:
                key = 40;
                break;
            case 3:
                key = 105;
                break;
            default:
                key = 112;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
