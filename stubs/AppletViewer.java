// Stand-in for the applet host (a browser's applet plug-in), which can't be had: shows a Gems
// applet in a window of 640 x 480. The applet's parameters are the command line's name=value
// pairs, its code and document base the working folder; the pages it asks to show are printed.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext
{
    private Hashtable parameters = new Hashtable();
    private URL base;

    public static void main(String args[]) throws Exception
    {
        open(args);
    }

    public static Gems open(String args[]) throws Exception
    {
        AppletViewer viewer = new AppletViewer();
        for (int i = 0; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            if (equals > 0)
                viewer.parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        viewer.base = new File("").getAbsoluteFile().toURI().toURL();
        final Gems applet = new Gems();
        applet.setStub(viewer);
        applet.setPreferredSize(new Dimension(640, 480));
        Frame frame = new Frame("Gems");
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.init();
        applet.start();
        return applet;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return (String) parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public void showDocument(URL url) { System.out.println(url); }
    public void showDocument(URL url, String target) { showDocument(url); }
    public void showStatus(String status) { }
    /**
     * Sound clips and images come back null here, whereas an applet context in a browser returns a
     * clip or image for the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    /**
     * Gives null here, whereas the java.applet contract returns an enumeration of the document's
     * applets.
     */
    public Enumeration getApplets() { return null; }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return null; }
}
