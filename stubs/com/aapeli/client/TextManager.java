// Stand-in for the applet framework's text manager, which can't be had: the game only keeps it.
package com.aapeli.client;

public class TextManager
{
}
