package net.zalmeza.radio51.RadioPlayer

import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat

import net.zalmeza.radio51.Config
import net.zalmeza.radio51.api.API
import net.zalmeza.radio51.api.ApiCallback
import net.zalmeza.radio51.model.Episode
import net.zalmeza.radio51.model.MenuType
import net.zalmeza.radio51.model.Podcast
import net.zalmeza.radio51.model.Radio
import net.zalmeza.radio51.model.Station
import net.zalmeza.radio51.model.StationType

import timber.log.Timber

private const val TAG = "AndroidAutoDataSource"

/**
 * Caches the browse tree for Android Auto. An empty list means "not loaded yet", so an empty
 * result is fetched again on the next call.
 */
class AndroidAutoDataSource {

    lateinit var radio: Radio
    internal var stationsAPIURL = ""
    internal var podcastsAPIURL = ""

    private val api = API()

    var rootList: List<MediaItem> = emptyList()

    var stationsList: List<MediaItem> = emptyList()

    var podcastsList: List<MediaItem> = emptyList()

    var stations: List<Station> = emptyList()
    var podcasts: List<Podcast> = emptyList()

    var podcastDetailsMap = mutableMapOf<String, List<MediaItem>>() //It stores Episodes (Converted to MediaItem) for each podcast
    var podcastDetails = mutableMapOf<String, List<Episode>>()

    /**
     * Always answers through the callback. On error it returns the cached list, which is still
     * empty at that point.
     */
    fun getRoot(callback: (List<MediaItem>) -> Unit) {
        if (rootList.isNotEmpty()) {
            callback(rootList)
            return
        }

        //Populates Root List [Stations and Podcasts]
        api.getRadio(object : ApiCallback<Radio> {
            override fun onError(error: String) {
                callback(rootList)
            }

            override fun onSuccess(model: Radio) {
                model.let { radio ->
                    this@AndroidAutoDataSource.radio = radio

                    val rootList = mutableListOf<MediaItem>()

                    //Set Stations
                    stationsAPIURL = Config.apiAutoradio
                    val mediaDescriptor = MediaDescriptionCompat.Builder().setMediaId(STATIONS_ROOT).setTitle("Stations").build()
                    val item = MediaItem(mediaDescriptor, MediaItem.FLAG_BROWSABLE)
                    rootList.add(item)

                    //Set Podcasts
                    val podcastItem = radio.menu.items.filter { it.menuType  == MenuType.PODCAST}
                    // The Podcasts node appears only when the menu has a PODCAST item. If there
                    // are several, the first item's apiURL is used.
                    podcastItem.let {
                        if (it.isNotEmpty()) {
                            this@AndroidAutoDataSource.podcastsAPIURL = it.first().apiURL
                            val podcastMediaCompat = MediaDescriptionCompat.Builder().setMediaId(PODCASTS_ROOT).setTitle("Podcasts").build()
                            val podcastsItem = MediaItem(podcastMediaCompat, MediaItem.FLAG_BROWSABLE)
                            rootList.add(podcastsItem)
                        }
                    }

                    // Stores a read-only copy, so later edits to the local list cannot change the
                    // cache.
                    this@AndroidAutoDataSource.rootList = rootList.toList()
                    callback(this@AndroidAutoDataSource.rootList)
                }
            }
        })
    }

    fun getStations(callback: (List<MediaItem>) -> Unit) {
        if (stationsList.isNotEmpty()) {
            callback(stationsList)
            return
        }

        api.getStations(apiURL = this.stationsAPIURL, object : ApiCallback<List<Station>> {
            override fun onError(error: String) {
                callback(stationsList)
            }

            override fun onSuccess(model: List<Station>) {
                // TV stations are dropped here and also from `stations`, which search() reads.
                stations  = model.filter { it.stationType != StationType.TV }
                stationsList = stations.map { it.mediaItem }
                callback(stationsList)
            }
        })
    }

    fun getPodcasts(callback: (List<MediaItem>) -> Unit) {
        if (podcastsList.isNotEmpty()) {
            callback(podcastsList)
            return
        }

        api.getPodcasts(apiURL = this.podcastsAPIURL, object : ApiCallback<List<Podcast>> {
            override fun onError(error: String) {
                callback(podcastsList)
            }

            override fun onSuccess(model: List<Podcast>) {
                podcasts = model
                podcastsList = podcasts.map { it.mediaItem }
                callback(podcastsList)
            }
        })
    }

    fun getPodcastsDetails(key: String, callback: (List<MediaItem>) -> Unit) {
        // The key is PODCASTS_DETAILS followed by a podcast id, e.g. "__PODCASTS_DETAILS__42"
        // gives 42. toInt throws on a non-numeric rest.
        if (podcastDetailsMap[key].isNullOrEmpty()) {
            // populates episodes calling an API passing podcastID
            val podcastID = key.replace(PODCASTS_DETAILS,"").toInt()
            // single() throws unless exactly one loaded podcast has this id, so getPodcasts must
            // have filled `podcasts` first.
            val selectedPodcast = this.podcasts.filter { it.id == podcastID }.single()

            api.getPodcastDetail(selectedPodcast, object : ApiCallback<List<Episode>> {
                override fun onError(error: String) {
                    // On error this returns an empty list, not the cache, and nothing is stored.
                    callback(emptyList())
                }

                override fun onSuccess(model: List<Episode>) {
                    podcastDetails[key] = model

                    podcastDetailsMap[key] = model.map { it.mediaItem }
                    callback(podcastDetailsMap[key]!!)
                }
            })
        } else {
            callback(podcastDetailsMap[key]!!)
        }
    }

    /**
     * A title-focused search runs first. If it finds nothing, the plain query is tried. A blank
     * query returns the first station, and with no stations the result is null.
     */
    fun search(query: String, extras: Bundle): Station? {
        val focusSearch = when (extras.getString(MediaStore.EXTRA_MEDIA_FOCUS)) {
            MediaStore.Audio.Media.ENTRY_CONTENT_TYPE -> {
                val album = extras.getString(MediaStore.EXTRA_MEDIA_TITLE) ?: ""
                Timber.tag(TAG).d("Focused media search: title='${album}'")
                stations.firstOrNull { it.title.contains(album, ignoreCase = true) }
            }
            else -> {
                null
            }
        }

        return if (focusSearch == null) {
            if (query.isNotBlank()) {
                Timber.tag(TAG).d("Unfocused search for '$query'")
                stations.firstOrNull { it.title.contains(query, ignoreCase = true) }
            }
            else {
                stations.firstOrNull()
            }
        }
        else {
            focusSearch
        }
    }
}
