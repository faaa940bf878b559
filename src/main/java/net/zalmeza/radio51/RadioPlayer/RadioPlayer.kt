package net.zalmeza.radio51.RadioPlayer

import android.view.KeyEvent

import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.framework.CastContext

import net.zalmeza.radio51.model.SongOnair
import net.zalmeza.radio51.model.Station

/**
 * Delegates to RadioPlayerService and holds at most one update listener.
 */
class RadioPlayer(private val service: RadioPlayerService, private val localPlayerView: PlayerControlView, castContext: CastContext?) {
    interface OnRadioPlayerUpdateListener {
        fun onSongOnAirUpdate(songOnAir: SongOnair?)
    }

    val player get() = service.player

    var station: Station? = null

    val isPlaying get() = service.isPlaying

    private var mListener: OnRadioPlayerUpdateListener? = null

    /**
     * The forwarder goes through mListener, so song updates that arrive before addListener are
     * dropped.
     */
    init {
        localPlayerView.player = service.player
        localPlayerView.requestFocus()

        service.setupCastPlayer(localPlayerView, castContext)
        service.addListener(object: RadioPlayerService.OnRadioPlayerServiceUpdateListener {
            override fun onSongOnAirUpdate(songOnAir: SongOnair?) {
                mListener?.onSongOnAirUpdate(songOnAir)
            }

            override fun onCastPlayerChange(isCastPlayer: Boolean) {
            }
        })
    }

    fun load(station: Station) {
        this.station = station

        service.prepare(station)
    }

    fun pause() {
        service.pause()
    }

    fun play() {
        service.play()
    }

    fun stop() {
        service.stop()
    }

    fun reset() {
        service.reset()
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    fun addListener(listener: OnRadioPlayerUpdateListener) {
        mListener = listener
    }

    fun removeListener() {
        mListener = null
    }

    fun dispatchKeyEvent(event: KeyEvent) = localPlayerView.dispatchKeyEvent(event)
}
