package io.livekit.android.room

import android.content.Context
import io.livekit.android.ConnectOptions
import io.livekit.android.RoomOptions
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.RemoteParticipant
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

enum class ProtocolVersion { v12 }

/**
 * Stand-in for the RTC SDK's room (its native WebRTC cannot load on the JVM, so no media flows).
 * connect opens a WebSocket to the URL that the app's server handed out, with the token as
 * access_token; the server (stubs/server RtcRoutes) keeps each room's participants and their
 * tracks and relays every change to the others. Frames are JSON objects with a "type":
 * <pre>
 * server to client  join {participants: [{identity, tracks: [{sid, kind, source, muted}]}]}
 *                   participant_joined {participant}    participant_left {identity}
 *                   track_published {identity, track}
 * client to server  publish {track}   mute {sid, muted}
 * </pre>
 * A remote participant's tracks count as subscribed once published, and unsubscribed when it
 * leaves. Participants present at the join are in [remoteParticipants] without events; later
 * changes come as [events].
 */
class Room internal constructor(val context: Context, val options: RoomOptions) {
    private val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events = EventListenable<RoomEvent>(flow)
    val localParticipant = LocalParticipant(this)
    private val remotes = LinkedHashMap<String, RemoteParticipant>()
    private var socket: WebSocket? = null

    val remoteParticipants: Map<String, RemoteParticipant>
        get() = synchronized(this) { LinkedHashMap(remotes) }

    /** Returns once the server has let this participant in; throws when it cannot. */
    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        val joined = CompletableDeferred<Unit>()
        // Set under the lock that onFrame takes, so a join frame that comes at once finds its socket.
        val ws = synchronized(this) {
            CLIENT.newWebSocket(Request.Builder().url("$url?access_token=$token").build(), Listener(joined)).also { socket = it }
        }
        try {
            joined.await()
        } catch (e: Throwable) {
            dropped(ws, null)
            ws.cancel()
            if (e !is CancellationException) flow.tryEmit(RoomEvent.FailedToConnect(this, e))
            throw e
        }
    }

    fun disconnect() {
        val ws = synchronized(this) { socket.also { socket = null } } ?: return
        ws.close(1000, null)
        gone(null)
    }

    fun release() = disconnect()

    internal fun send(frame: JSONObject): Boolean = synchronized(this) { socket }?.send(frame.toString()) ?: false

    private fun dropped(ws: WebSocket, error: Throwable?) {
        synchronized(this) {
            if (socket !== ws) return
            socket = null
        }
        gone(error)
    }

    private fun gone(error: Throwable?) {
        localParticipant.unpublishAll()
        synchronized(this) { remotes.clear() }
        flow.tryEmit(RoomEvent.Disconnected(this, error as? Exception))
    }

    private fun onFrame(ws: WebSocket, frame: JSONObject, joined: CompletableDeferred<Unit>) {
        val out = ArrayList<RoomEvent>()
        synchronized(this) {
            if (socket !== ws) return
            when (frame.optString("type")) {
                "join" -> {
                    val list = frame.getJSONArray("participants")
                    for (i in 0 until list.length()) addRemote(list.getJSONObject(i))
                }
                "participant_joined" -> {
                    val p = addRemote(frame.getJSONObject("participant"))
                    out += RoomEvent.ParticipantConnected(this, p)
                    p.publications.forEach { out += RoomEvent.TrackSubscribed(this, it.track!!, it, p) }
                }
                "participant_left" -> {
                    val p = remotes.remove(frame.getString("identity")) ?: return
                    p.publications.forEach { out += RoomEvent.TrackUnsubscribed(this, it.track!!, it, p) }
                    out += RoomEvent.ParticipantDisconnected(this, p)
                }
                "track_published" -> {
                    val p = remotes[frame.getString("identity")] ?: return
                    val publication = p.addPublication(frame.getJSONObject("track"))
                    out += RoomEvent.TrackSubscribed(this, publication.track!!, publication, p)
                }
            }
        }
        if (frame.optString("type") == "join") joined.complete(Unit)
        out.forEach { flow.tryEmit(it) }
    }

    private fun addRemote(json: JSONObject): RemoteParticipant {
        val p = RemoteParticipant(json.getString("identity"))
        val tracks = json.optJSONArray("tracks")
        for (i in 0 until (tracks?.length() ?: 0)) p.addPublication(tracks!!.getJSONObject(i))
        remotes[json.getString("identity")] = p
        return p
    }

    private inner class Listener(private val joined: CompletableDeferred<Unit>) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) = onFrame(webSocket, JSONObject(text), joined)

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            joined.completeExceptionally(IOException("closed by the server: $reason"))
            dropped(webSocket, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            joined.completeExceptionally(t)
            dropped(webSocket, t)
        }
    }

    private companion object {
        val CLIENT = OkHttpClient()
    }
}
