import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;
import com.aapeli.singleclient.SingleClient;

/**
 * What the parts of the game share: the applet, the framework's managers, the client and the
 * main page with its top list cache.
 */
public class AppContext
{
    // Toggled by ObfuscatedString when ObfuscatedInt.tampered is set; read by ScoreRecord
    public static boolean flipped = false;

    public GemsApplet applet;
    public Parameters parameters;
    public TextManager textManager;
    public SoundManager soundManager;
    public ImageManager imageManager;
    public SingleClient singleClient;
    public Settings settings;
    public TopListCache tracker;
    public GameView display;

    public AppContext(GemsApplet applet, Parameters parameters)
    {
        this.applet = applet;
        this.parameters = parameters;
        settings = new Settings();
    }
}
