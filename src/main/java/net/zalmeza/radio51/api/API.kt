/*
 * Fetches JSON from the backend, decodes it into model types and delivers the results through
 * ApiCallback. Every public method passes through get, which appends a path to the base URL, runs
 * the blocking OkHttp call on the client's dispatcher thread pool, and posts the outcome back to
 * the main looper.
 */
package net.zalmeza.radio51.api

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.zalmeza.radio51.Config
import net.zalmeza.radio51.model.*
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

interface ApiCallback<T> {
    fun onSuccess(model: T)
    fun onError(error: String)
}

private val client = OkHttpClient()
private val main = Handler(Looper.getMainLooper())

/** The system property radio51.baseURL, where set, replaces Config.baseURL. Callbacks come on the main thread. */
class API {
    fun getRadio(callback: ApiCallback<Radio>) = get("${Config.apiStartup}?station_id=${Config.stationID}", callback)

    fun getStations(apiURL: String, callback: ApiCallback<List<Station>>) = get(apiURL, callback)

    fun getPodcasts(apiURL: String, callback: ApiCallback<List<Podcast>>) = get(apiURL, callback)

    fun getPodcastDetail(podcast: Podcast, callback: ApiCallback<List<Episode>>) = get(podcast.apiURL, callback)

    fun getMainScreen(callback: ApiCallback<List<MainScreen>>) = get(Config.apiDefaultMainScreen, callback)

    private inline fun <reified T> get(path: String, callback: ApiCallback<T>) {
        // Because T is reified, the TypeToken captures the full generic type, such as
        // List<Station>, so Gson can decode the list's elements into that model.
        val type = object : TypeToken<T>() {}.type
        val request = Request.Builder().url(System.getProperty("radio51.baseURL", Config.baseURL) + path).build()
        client.dispatcher.executorService.execute {
            val result = runCatching {
                // A non-success HTTP status, a null body, a null decode result or any thrown
                // exception becomes a failure, and onError receives that exception's toString.
                client.newCall(request).execute().use { if (!it.isSuccessful) throw IOException("HTTP ${it.code}"); Gson().fromJson<T>(it.body!!.string(), type)!! }
            }
            main.post { result.fold({ callback.onSuccess(it) }, { callback.onError(it.toString()) }) }
        }
    }
}
