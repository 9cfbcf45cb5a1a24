package app.photo

import android.media.MediaPlayer

/**
 * Starts the held player, not the passed one, once it is prepared.
 */
class PlayerPreparedListener  constructor(private val mediaPlayer: MediaPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer?) {
        mediaPlayer.start()
    }

}
