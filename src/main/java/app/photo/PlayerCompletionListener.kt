package app.photo

import android.media.MediaPlayer

/**
 * Resets the held player to the idle state when playback completes.
 */
class PlayerCompletionListener  constructor(private val mediaPlayer: MediaPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        mediaPlayer.reset()
    }

}
