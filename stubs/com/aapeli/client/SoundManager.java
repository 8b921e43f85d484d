// Stand-in for the applet framework's sound manager, which can't be had: takes the sounds the
// game defines; plays none.
package com.aapeli.client;

public class SoundManager
{
    public void defineSound(String name)
    {
    }
}
