// Stand-in for the applet framework's sound manager, which can't be had: keeps the names of
// the sounds defined; plays none.
package com.aapeli.client;

import java.util.Vector;

public class SoundManager
{
    private Vector sounds = new Vector();

    public void defineSound(String name)
    {
        sounds.addElement(name);
    }
}
