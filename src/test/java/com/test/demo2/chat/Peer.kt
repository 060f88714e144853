package com.test.demo2.chat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.test.demo2.ServerTest
import io.livekit.android.LiveKit
import io.livekit.android.room.Room
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.robolectric.RuntimeEnvironment
import server.ChatServer

/** The other user of a call, driven through the server: gets IM commands, sends signals, joins rooms. */
class Peer(server: ChatServer, username: String) {
    private val token = UUID.randomUUID().toString().replace("-", "")
    private val base = server.baseUrl()
    private val cmds = CopyOnWriteArrayList<JSONObject>()

    init {
        server.store.userByName(username)["token"] = token
        HTTP.newWebSocket(Request.Builder().url(base + "im?token=" + token).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = JSON.parseObject(text)
                if (frame.getString("type") == "cmd") cmds += frame
            }
        })
    }

    /** POST with a body of key, value, ...; the reply. */
    fun post(path: String, vararg keyValues: Any): JSONObject {
        val body = JSONObject()
        for (i in keyValues.indices step 2) body[keyValues[i] as String] = keyValues[i + 1]
        val request = Request.Builder().url(base + path).header("token", token)
            .post(body.toJSONString().toRequestBody("application/json".toMediaType())).build()
        return HTTP.newCall(request).execute().use { JSON.parseObject(it.body!!.string()) }
    }

    /** The parameters of the last command of that name, once one has come. */
    fun cmd(name: String): JSONObject {
        ServerTest.waitFor { count(name) > 0 }
        return cmds.last { it.getString("cmd") == name }.getJSONObject("param")
    }

    fun count(name: String) = cmds.count { it.getString("cmd") == name }

    /** Joins the room of a token reply with the microphone on, and the camera too for video. */
    fun join(grant: JSONObject, video: Boolean): Room {
        val room = LiveKit.create(RuntimeEnvironment.getApplication())
        runBlocking { room.connect(grant.getString("url"), grant.getString("token")) }
        room.localParticipant.setMicrophoneEnabled(true)
        if (video) room.localParticipant.setCameraEnabled(true)
        return room
    }

    private companion object {
        val HTTP = OkHttpClient()
    }
}
