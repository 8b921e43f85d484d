// Stand-in for the game server client's callback interface, which can't be had: what the
// client calls back on the game.
package com.aapeli.singleclient;

public interface SingleGame
{
    public void connectionError();
}
