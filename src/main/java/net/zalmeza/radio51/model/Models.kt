/*
 * Holds the Gson-decoded models that the API returns and turns stations and podcasts into
 * media-browser items.
 */
package net.zalmeza.radio51.model

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import java.io.Serializable

import net.zalmeza.radio51.RadioPlayer.PODCASTS_DETAILS

enum class MenuType { ALTERNATIVE, PODCAST }
enum class StationType { RADIO, TV }

class Radio(val menu: Menu)
class Menu(val items: List<MenuItem>)
class MenuItem(val menuType: MenuType, val apiURL: String)

/**
 * Builds a MediaItem whose description carries the id, both titles and the icon URI, and the flags
 * decide whether a browser can play the item or open it.
 */
private fun mediaItem(id: String, title: String, subtitle: String, picture: String, flags: Int) = MediaItem(
    MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setSubtitle(subtitle).setIconUri(Uri.parse(picture)).build(), flags)

class Station(val id: String, val title: String, val subtitle: String, val picture: String, val stream: String, val stationType: StationType?) {
    val mediaItem get() = mediaItem(id, title, subtitle, picture, MediaItem.FLAG_PLAYABLE)
}

/** An episode plays as a station of its own. */
typealias Episode = Station

class Podcast(val id: Int, val title: String, val subtitle: String, val picture: String, val apiURL: String) : Serializable {
    /**
     * The media id is PODCASTS_DETAILS followed by the numeric id, so a podcast with id 7 gets
     * PODCASTS_DETAILS + 7, the same form AppTest browses.
     */
    val mediaItem get() = mediaItem(PODCASTS_DETAILS + id, title, subtitle, picture, MediaItem.FLAG_BROWSABLE)
}

/**
 * An entry can carry a station, a podcast or both, and MainActivity acts on whichever is non-null.
 */
class MainScreen(val title: String, val subtitle: String, val picture: String, val station: Station?, val podcast: Podcast?)

data class SongOnair(val trackName: String, val artistName: String, val artworkUrl: String?)
