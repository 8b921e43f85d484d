// Stand-in for the applet framework's tools, which can't be had.
package com.aapeli.tools;

public class Tools
{
    public static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
