/*
 * Hosts the on-air list and the episode lists and forwards their taps to a RadioPlayer that wraps
 * the bound RadioPlayerService. onCreate adds the on-air fragment under the tag "onAir" before
 * binding, because the connection callback looks that fragment up by tag to register it as the
 * player's listener. Until the service connects, radioPlayer is null, so taps do nothing and key
 * events go to default handling. onDestroy removes the listener before unbinding.
 */
package net.zalmeza.radio51

import android.content.*
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.cast.framework.CastContext
import net.zalmeza.radio51.RadioPlayer.RadioPlayer
import net.zalmeza.radio51.RadioPlayer.RadioPlayerService
import net.zalmeza.radio51.model.*
import net.zalmeza.radio51.ui.fragments.EpisodeFragment
import net.zalmeza.radio51.ui.fragments.OnAirFragment

class MainActivity : FragmentActivity(), OnAirFragment.OnSectionInteractionListener,
    EpisodeFragment.OnEpisodeListFragmentInteractionListener {

    var radioPlayer: RadioPlayer? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // If the shared Cast context cannot be obtained, the RuntimeException is swallowed and
            // the player is built with a null cast context.
            val castContext = try { CastContext.getSharedInstance(this@MainActivity) } catch (e: RuntimeException) { null }
            radioPlayer = RadioPlayer((binder as RadioPlayerService.LocalBinder).service, findViewById(R.id.playerView), castContext)
                .apply { addListener(supportFragmentManager.findFragmentByTag("onAir") as OnAirFragment) }
        }

        override fun onServiceDisconnected(name: ComponentName) = run { radioPlayer = null }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment itself, so adding it again would create a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container, OnAirFragment(), "onAir").commitNow()
        bindService(Intent(this, RadioPlayerService::class.java), connection, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        radioPlayer?.removeListener()
        unbindService(connection)
        super.onDestroy()
    }

    /**
     * The player sees the key first, and default handling runs only when it returns false or no
     * player exists yet.
     */
    override fun dispatchKeyEvent(event: KeyEvent) = radioPlayer?.dispatchKeyEvent(event) == true || super.dispatchKeyEvent(event)

    override fun onSongOnair(item: SongOnair) = startActivity(Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${item.artistName} - ${item.trackName}"), null))

    override fun onMainScreen(item: MainScreen) {
        item.station?.let { play(it) }
        item.podcast?.let { supportFragmentManager.beginTransaction().replace(R.id.container, EpisodeFragment.newInstance(it)).addToBackStack(null).commit() }
    }

    override fun onEpisodeListFragmentInteraction(item: Episode) = play(item)

    private fun play(station: Station) {
        radioPlayer?.run { load(station); play() }
    }
}
