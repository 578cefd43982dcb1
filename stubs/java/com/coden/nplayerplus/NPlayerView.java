// Stand-in for the Coden nPlayer+ engine (commercial player engine, not available): lets the project's player classes run; plays nothing.
package com.coden.nplayerplus;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.coden.nplayerplus.process.NMediaPlayer;

/** The engine's video view; it carries the player and the vendor authentication. */
public class NPlayerView extends View {

    /** Vendor authentication of the engine. The stand-in authenticates nothing. */
    public static class AuthInfo {
        public void init_data(Activity activity, String authId, String domain, String extra) {
        }
    }

    public final NMediaPlayer NMediaPlayer = new NMediaPlayer();
    public final AuthInfo Auth = new AuthInfo();

    public NPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
