/*
 * Plays the game's looping background music and short sound effects, gated by the global sound
 * settings. A lazily created single instance loads every effect into one SoundPool when first
 * built and keeps the returned IDs. Each play method checks the ZUSoundManager effects switch on
 * every call, so a change to that setting applies immediately. Background music starts only when
 * the music switch is on, while pausing needs no check.
 */
package br.com.belvizo.turmadamonica.game.control;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.support.sound.LoopMediaPlayer;
import br.com.belvizo.balboa.support.sound.ZUSoundManager;
import br.com.belvizo.turmadamonica.R;

public class GameSoundManager {

    private static GameSoundManager instance;
    private SoundPool soundPool;
    private LoopMediaPlayer bgMusic;
    private int tap, bomb, coin, countdown, gameWin, gameLose, popcorn;


    private GameSoundManager() {
        Context context = ZUApplication.getContext();
        // Up to 12 effects can sound at once on the music stream; the last argument is the
        // converter quality, left at 0.
        soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        // load returns the ID later passed to play. Loading is asynchronous, so a play issued
        // before a sound finishes loading may stay silent.
        bomb = soundPool.load(context, R.raw.game_bomb, 1);
        coin = soundPool.load(context, R.raw.game_getcoin, 1);
        tap = soundPool.load(context, R.raw.game_tap, 1);
        countdown = soundPool.load(context, R.raw.game_countdown, 1);
        gameWin = soundPool.load(context, R.raw.game_score, 1);
        gameLose = soundPool.load(context, R.raw.game_score_fail, 1);
        popcorn = soundPool.load(context, R.raw.game_popcorn, 1);
        bgMusic = new LoopMediaPlayer(ZUApplication.getContext(), R.raw.game_background);
    }

    public static GameSoundManager getInstance() {
        if (instance == null) {
            instance = new GameSoundManager();
        }
        return instance;
    }

    public void playBG() {
        if (ZUSoundManager.getInstance().isBGEnabled() && bgMusic != null) {
            bgMusic.playPlayer();
        }
    }

    public void pauseBG() {
        if (bgMusic != null) {
            bgMusic.pausePlayer();
        }
    }

    public void playTap() {
        if (ZUSoundManager.getInstance().isFXEnabled()) {
            // Full volume on both channels, priority 1, loop 0 so the sound plays once, normal
            // rate 1.
            soundPool.play(tap, 1, 1, 1, 0, 1f);
        }
    }

    public void playBomb() {
        if (ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(bomb, 1, 1, 1, 0, 1f);
        }
    }

    public void playCoin() {
        if (ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(coin, 1, 1, 1, 0, 1f);
        }
    }

    public void playCountdown() {
        if (ZUSoundManager.getInstance().isFXEnabled()) {
            soundPool.play(countdown, 1, 1, 1, 0, 1f);
        }
    }

    public void playGameOver(int count) {
        if (ZUSoundManager.getInstance().isFXEnabled()) {
            // A count above 0 plays the win sound; 0 or below plays the failure sound.
            if(count > 0) {
                soundPool.play(gameWin, 1, 1, 1, 0, 1f);
            } else {
                soundPool.play(gameLose, 1, 1, 1, 0, 1f);
            }
        }
    }
}
