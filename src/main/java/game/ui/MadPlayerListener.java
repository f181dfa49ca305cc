/*
 * PlayerListener that tracks playback in static arrays indexed by a player's position in m_Player
 * and reacts to end-of-media and device availability events. On device loss it records the media
 * time and stops the player. When the device returns, it restarts players marked as playing, with
 * an endless or single loop count.
 */
package game.ui;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MadPlayerListener implements PlayerListener {

    /**
     * Parallel to m_Player by index: 1 means the player should be playing.
     */
    static private int[] m_playState;
    static private boolean[] m_loopForever;
    static private long[] m_mediaTime;
    static private Player[] m_Player = null;

    public MadPlayerListener() {
        new String("no error");
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        int i ;
        int x = 0;
        // The last matching index wins, and if no entry matches, x stays 0.
        for (i = 0; i < m_Player.length; i++) {
            if (m_Player[i] == player) {
                x = i;
            }
        }
        try {
            // Closed players are ignored for all three events.
            if (event.equals(PlayerListener.END_OF_MEDIA)
                    && player.getState() != Player.CLOSED) {
                // Players looping forever keep play state 1 when media ends.
                if (m_loopForever[x] == true) {
                    return;
                }
                m_playState[x] = 0;
            } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)
                    && player.getState() != Player.CLOSED) {
                m_mediaTime[x] = player.getMediaTime();
                player.stop();
            } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)
                    && player.getState() != Player.CLOSED) {
                if (m_playState[x] == 1) {
                    if (m_loopForever[x] == true) {
                        // A loop count of -1 makes the player repeat indefinitely.
                        player.setLoopCount(-1);  // endless playing
                    } else {
                        player.setLoopCount(1);
                    }
                    player.start();
                }
            }
        } catch (Exception e) {
            String error = e.getMessage();
            error = "MADMedia::playerUpdate: " + error;
        }
    }
}
