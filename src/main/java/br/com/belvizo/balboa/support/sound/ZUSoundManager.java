/*
 * Process-wide sound control: one lazily created instance owns a one-stream SoundPool for the open
 * and close effects and a LoopMediaPlayer for background music. Both on/off switches are read from
 * the app's private SharedPreferences at construction and written back on each toggle, so they
 * survive restarts. Each sound is loaded only if a raw resource with the expected name exists, and
 * every play method checks for that before playing.
 */
package br.com.belvizo.balboa.support.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.PowerManager;

import br.com.belvizo.balboa.ZUApplication;

public class ZUSoundManager {

    private static ZUSoundManager   instance;
    private SharedPreferences       sharedPreferences;
    private PowerManager            powerManager;
    private SoundPool               soundPool;
    private LoopMediaPlayer         bgMusic;

    private int openSound;
    private int closeSound;

    private boolean isBGEnabled;
    private boolean isFXEnabled;

    private ZUSoundManager() {
        Context context = ZUApplication.getContext();

        // Preferences file is named after the package; keys "isBGEnabled" and "isFXEnabled"
        // default to true on first run.
        sharedPreferences   = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        powerManager        = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        isBGEnabled         = sharedPreferences.getBoolean("isBGEnabled", true);
        isFXEnabled         = sharedPreferences.getBoolean("isFXEnabled", true);

        // At most one effect stream plays at once, so starting an effect while another still
        // sounds can cut it off.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // getIdentifier returns 0 when no such raw resource exists; the sound id then stays 0,
        // which the play methods treat as not loaded.
        int openId = context.getResources().getIdentifier("interface_open", "raw", context.getPackageName());
        if (openId != 0) {
            openSound = soundPool.load(context, openId, 1);
        }

        int closeId = context.getResources().getIdentifier("interface_close", "raw", context.getPackageName());
        if (closeId != 0) {
            closeSound = soundPool.load(context, closeId, 1);
        }

        int backgroundLoopId = context.getResources().getIdentifier("background_loop", "raw", context.getPackageName());
        if (backgroundLoopId != 0) {
            // bgMusic stays null when the resource is absent, which playBG and pauseBG check.
            bgMusic = new LoopMediaPlayer(ZUApplication.getContext(), backgroundLoopId);
        }
    }

    /**
     * Retorna uma instancia do ZUSoundManager
     *
     * @return ZUSoundManager       Singleton instance
     */
    public static ZUSoundManager getInstance() {
        // Not synchronized; the first caller creates the instance on whatever thread it runs.
        if(instance == null) {
            instance = new ZUSoundManager();
        }
        return instance;
    }

    /**
     * Habilita/Desabilita a musica de fundo
     */
    public void toggleBG() {
        // Pauses while the flag is still true; after the flip, playBG only starts music if the
        // flag became true, so one call either stops or resumes.
        if (isBGEnabled) {
            pauseBG();
        }
        isBGEnabled = !isBGEnabled;
        playBG();
        // apply writes the new value asynchronously.
        sharedPreferences.edit().putBoolean("isBGEnabled", isBGEnabled).apply();
    }

    /**
     * Habilita/Desabilita os efeitos sonoros
     */
    public void toggleFX() {
        isFXEnabled = !isFXEnabled;
        sharedPreferences.edit().putBoolean("isFXEnabled", isFXEnabled).apply();
    }

    /**
     * Toca a musica de fundo
     */
    public void playBG() {
        // Music starts only while the screen is on.
        if (isBGEnabled && bgMusic != null && powerManager.isScreenOn()) {
            bgMusic.playPlayer();
        }
    }

    /**
     * Pausa a musica de fundo
     */
    public void pauseBG() {
        if (bgMusic != null) {
            bgMusic.pausePlayer();
        }
    }

    /**
     * Executa o efeito sonoro de abertura
     */
    public void playOpen() {
        if (isFXEnabled && openSound != 0) {
            // Arguments: full left and right volume, priority 1, no repeat, normal rate.
            soundPool.play(openSound, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Executa o efeito sonoro de fechamento
     */
    public void playClose() {
        if (isFXEnabled && closeSound != 0) {
            soundPool.play(closeSound, 1, 1, 1, 0, 1);
        }
    }

    public boolean isBGEnabled() {
        return isBGEnabled;
    }

    public boolean isFXEnabled() {
        return isFXEnabled;
    }

}
