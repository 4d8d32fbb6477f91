/*
 * Retrofit declarations for the VLC web interface: status, optionally with a map of query
 * parameters, the playlist as an unparsed body, and file browsing; each returns a Call the caller
 * must execute or enqueue.
 */
package tuple.me.vlcremote.vlc;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import tuple.me.vlcremote.model.browse.BrowseResponse;
import tuple.me.vlcremote.model.status.PlayerStatus;

public interface VlcApi {

    @GET("/requests/status.json")
    Call<PlayerStatus> getStatus();

    @GET("/requests/status.json")
    Call<PlayerStatus> getStatus(@QueryMap Map<String, String> params);

    @GET("/requests/playlist.json")
    Call<ResponseBody> getPlaylist();

    @GET("/requests/browse.json")
    Call<BrowseResponse> browse(@QueryMap Map<String, String> params);
}
