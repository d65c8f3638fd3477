package com.unity3d.player;

/** The engine player a Unity game's activity holds, for the resume on onStart. */
public class UnityPlayer {
    public int resumed;

    public void resume() {
        resumed++;
    }
}
