/*
 * Stand-in for Nokia's device sound API (com.nokia.mid.sound.Sound), which no
 * package registry serves. It holds only the members SoundManager calls and
 * plays nothing: every track the program loads is MIDI and goes through the
 * MIDP media API instead.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
