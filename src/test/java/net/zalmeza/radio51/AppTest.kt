/*
 * Robolectric tests that drive the whole app: a real RadioPlayerService, a MainActivity bound to
 * it, and a MediaBrowserCompat connected to the service as a media browser client. Fields are
 * built in declaration order, so the service exists before its binder is registered for plain and
 * browser binding, and the activity is set up before the browser connects. The helpers poll the
 * main looper until a condition holds, read browser children, reach the session callback directly
 * and read list rows. close tears everything down in reverse order and removes the Timber trees.
 */
package net.zalmeza.radio51

import android.content.*
import android.os.*
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.*
import android.widget.*
import androidx.media.MediaBrowserServiceCompat.SERVICE_INTERFACE
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.*
import com.onesignal.OneSignal
import net.zalmeza.radio51.RadioPlayer.*
import net.zalmeza.radio51.log.ReleaseTree
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val name = ComponentName(getApplication(), RadioPlayerService::class.java)
    private val controller = Robolectric.buildService(RadioPlayerService::class.java).create()
    private val service = controller.get()
    private val player get() = service.player
    private val activity = run {
        val auto = Intent(SERVICE_INTERFACE).setComponent(name)
        // Robolectric hands the service's binder to bindService only for components registered
        // here, and both registrations take their binder from onBind so the service decides what
        // each intent gets.
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(Intent()))
        shadowOf(getApplication()).setComponentNameAndServiceForBindServiceForIntent(auto, name, service.onBind(auto))
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    private val browser = MediaBrowserCompat(getApplication(), name, MediaBrowserCompat.ConnectionCallback(), null)
        .apply { connect(); await { isConnected } }

    @After
    fun close() {
        browser.disconnect()
        activity.destroy()
        controller.destroy()
        Timber.uprootAll()
    }

    /**
     * Advances the main looper 10 ms at a time and then sleeps 20 ms of real time so that work on
     * OkHttp threads can finish. It gives up after 250 rounds, about five seconds of sleeping.
     */
    private fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Subscribes, waits for the first load, unsubscribes and returns the child titles; items stays
     * null until onChildrenLoaded fires.
     */
    private fun children(id: String): List<String> {
        var items: List<MediaItem>? = null
        browser.subscribe(id, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaItem>) {
                items = children
            }
        })
        await { items != null }
        browser.unsubscribe(id)
        return items!!.map { it.description.title.toString() }
    }

    /** What a controller's commands reach; Robolectric's MediaController drops them. */
    private val controls by lazy {
        // Reflection walks from the service's private session field to MediaSessionCompat's
        // internal callback, so these names must match the library's private members.
        val session = RadioPlayerService::class.java.getDeclaredField("session").apply { isAccessible = true }.get(service)
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        impl.javaClass.getMethod("getCallback").apply { isAccessible = true }.invoke(impl) as MediaSessionCompat.Callback
    }

    private fun rows(): List<View> {
        val list = activity.get().findViewById<FrameLayout>(R.id.container).getChildAt(0) as RecyclerView
        return (0 until list.childCount).map(list::getChildAt)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun row(title: String) = rows().first { it.text(R.id.stationTitle) == title }

    /**
     * Keeps the last path segment of the current item's URI, so a stream ending in /fm.mp3 gives
     * fm.mp3, and with no current item the result is "null".
     */
    private fun stream() = player.currentMediaItem?.localConfiguration?.uri.toString().substringAfterLast('/')

    @Test
    fun startsLogsAndPlaysStationSongAndEpisode() {
        // Checks that app startup planted ReleaseTree first and initialised OneSignal.
        assertTrue(Timber.forest().first() is ReleaseTree && OneSignal.isInitialized)
        Timber.tag("radio").d("hidden")
        Timber.tag("radio").w(IllegalStateException("no stream"), "warned")
        val logs = ShadowLog.getLogsForTag("radio")
        // The debug line is filtered out, so only the warning is logged, and its message carries
        // the exception's text.
        assertEquals(listOf(Log.WARN), logs.map { it.type })
        assertTrue("no stream" in logs[0].msg)
        // Two main-screen sections must load before the test can click them.
        await { rows().size == 2 }
        println("Main screen: " + rows().map { it.text(R.id.stationTitle) })
        println("Android Auto root: " + children(BROWSABLE_ROOT))
        row("Listen live").performClick()
        assertEquals("fm.mp3", stream())
        assertTrue(player.playWhenReady)
        activity.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        assertFalse(player.playWhenReady)

        val song = MediaMetadata.Builder().setTitle("Song").setArtist("Band").build()
        // An item with a title and an artist makes the player report a song, and the on-air
        // fragment prepends it as a third row.
        player.setMediaItem(com.google.android.exoplayer2.MediaItem.Builder().setUri("x").setMediaMetadata(song).build())
        await { rows().size == 3 }
        rows()[0].performClick()
        val chooser = shadowOf(activity.get()).nextStartedActivity
        assertEquals("Band - Song", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Opens the podcast's episode list, then waits until it replaces the main screen.
        row("Morning Talk").performClick()
        await { rows()[0].text(R.id.stationTitle) == "Monday" }
        assertEquals(View.GONE, row("Tuesday").findViewById<View>(R.id.stationSubtitle).visibility)
        row("Monday").performClick()
        assertEquals("talk1.mp3", stream())
    }

    @Test
    fun autoBrowsesAfterServerErrorAndSearches() {
        val baseURL = System.getProperty("radio51.baseURL")
        // With the base URL redirected, the root fetch fails and the root comes back empty. The
        // property is then restored so the later fetches succeed.
        System.setProperty("radio51.baseURL", "http://127.0.0.1:9/")
        assertEquals(emptyList<String>(), children(BROWSABLE_ROOT))
        System.setProperty("radio51.baseURL", baseURL)
        assertTrue(browser.extras!!.getBoolean("android.media.browse.SEARCH_SUPPORTED"))
        assertEquals(listOf("Stations", "Podcasts"), children(BROWSABLE_ROOT))
        assertEquals(listOf("Radio 51 FM", "Jazz Lounge"), children(STATIONS_ROOT))
        assertEquals(listOf("Morning Talk"), children(PODCASTS_ROOT))
        assertEquals(listOf("Monday", "Tuesday"), children(PODCASTS_DETAILS + 7))
        val found = mutableListOf<String?>()
        // Each search must return exactly one item: "jazz" gives 3 and a blank query gives 1.
        for (query in listOf("jazz", " ")) browser.search(query, null, object : MediaBrowserCompat.SearchCallback() {
            override fun onSearchResult(query: String, extras: Bundle?, items: List<MediaItem>) {
                found += items.single().mediaId
            }
        })
        await { found.size == 2 }
        assertEquals(listOf("3", "1"), found)
    }

    @Test
    fun sessionPlaysInTheForegroundAndCustomActionsPauseAndStop() {
        // Playing by id "3" starts the jazz stream and moves the service to the foreground with
        // notification id 1.
        controls.onPlayFromMediaId("3", null)
        await { stream() == "jazz.mp3" }
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        children(PODCASTS_ROOT)
        children(PODCASTS_DETAILS + 7)
        controls.onPlayFromMediaId("7-2", null)
        await { stream() == "talk2.mp3" }
        controls.onPlayFromSearch("radio 51", null)
        await { stream() == "fm.mp3" && player.playbackState == Player.STATE_BUFFERING }
        assertTrue(player.playWhenReady)
        // Custom actions act on the player at once: pause clears playWhenReady, stop returns it to
        // idle, and play starts buffering again.
        controls.onCustomAction("pause-action", null)
        assertFalse(player.playWhenReady)
        controls.onCustomAction("stop-action", null)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        controls.onCustomAction("play-action", null)
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
    }
}
