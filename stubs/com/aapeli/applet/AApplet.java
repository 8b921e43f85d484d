// Stand-in for the applet framework's base class, which can't be had: runs the game's
// lifecycle in order and manages what the applet shows.
package com.aapeli.applet;

import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public abstract class AApplet extends Applet
{
    protected int sx;
    protected int sy;
    protected ImageManager im;
    private int endState;
    private Image backgroundImage;

    public void init()
    {
        setLayout(null);
        sx = getSize().width;
        sy = getSize().height;
        initApplet(new Parameters(this));
        textsLoadedNotify(new TextManager());
        defineSounds(new SoundManager());
        im = new ImageManager();
        defineImages(im, "");
        createImages();
        defineSecImages(im, "");
        connectToServer();
        if (endState == 0)
            appletReady();
    }

    public void destroy()
    {
        destroyApplet();
    }

    // The notice is painted under the content, so it stays when the content is cleared
    public void setEndState(int state)
    {
        endState = state;
        clearContent();
        repaint();
    }

    public void setBackground(String name)
    {
        backgroundImage = im.get(name);
        repaint();
    }

    public void clearContent()
    {
        removeAll();
    }

    public void addToContent(Component component)
    {
        add(component);
    }

    public void contentReady()
    {
        validate();
        repaint();
    }

    public void paint(Graphics g)
    {
        if (backgroundImage != null)
            g.drawImage(backgroundImage, 0, 0, this);
        g.setColor(getForeground());
        if (endState != 0)
            g.drawString("The game has ended (state " + endState + ")", 20, 30);
        super.paint(g);
    }

    public abstract void initApplet(Parameters parameters);

    public abstract void textsLoadedNotify(TextManager textManager);

    public abstract void defineSounds(SoundManager soundManager);

    public abstract void defineImages(ImageManager imageManager, String filestring);

    public abstract void createImages();

    public abstract void defineSecImages(ImageManager imageManager, String filestring);

    public abstract void connectToServer();

    public abstract void appletReady();

    public abstract void destroyApplet();
}
