/*
 * Stand-in for DKPlayer's AbstractPlayer, the media engine a VideoView runs. The app only names it as
 * the VideoView's type argument; the stand-in VideoView keeps its states itself and runs no engine.
 */
package com.dueeeke.videoplayer.player;

public abstract class AbstractPlayer {
}
