package com.brimevel.makkahclock.daily

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger

/** For the error paths: a server on 127.0.0.1 that gives every request one answer and counts them. */
class OneAnswerServer(code: Int, body: String) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    val hits = AtomicInteger()

    init {
        server.createContext("/") { exchange ->
            hits.incrementAndGet()
            exchange.requestBody.readBytes()
            val bytes = body.toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("makkahclock.server", "http://127.0.0.1:${server.address.port}/")
    }

    fun stop() = server.stop(0)
}

/** Points the app at a port where nothing listens. */
fun pointAtClosedPort() {
    val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
    System.setProperty("makkahclock.server", "http://127.0.0.1:$port/")
}

/** What each row of the list shows in the view [id], bound by the list's own adapter. */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.rows(id: Int): List<android.view.View> {
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until adapter.itemCount).map { position ->
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.findViewById(id)
    }
}

fun RecyclerView.texts(id: Int): List<String> = rows(id).map { (it as TextView).text.toString() }
