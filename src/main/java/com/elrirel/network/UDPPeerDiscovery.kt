/*
 * Discovers peers on the local network over UDP port 25342. startBroadcast serialises this
 * device's name, local IP, port and services to JSON behind the "VideoAE:" prefix and sends it
 * every 2 s on its own thread. startReceive starts one thread that reads packets and another that
 * prunes stale peers every 5 s. Each received item that passes checkValid refreshes its last-seen
 * time, and a new item is put at the front of peers before listeners get the list. Peers not heard
 * from for more than 20 s are dropped and listeners are notified. All loops run while running is
 * true, which stop clears before closing the socket on a background thread.
 */
package com.elrirel.network

import android.content.Context
import android.text.TextUtils
import app.discovery.DiscoveryNames
import app.UdpSocket
import callback.ResultCallback
import com.google.gson.reflect.TypeToken
import com.elrirel.utils.AppLog
import com.elrirel.utils.CacheHolder
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.ListUtils
import com.elrirel.utils.SerializationUtils
import com.elrirel.utils.ThreadUtils
import java.io.Serializable
import java.net.DatagramPacket
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class UDPPeerDiscovery(val context: Context, val name: String, val services: ArrayList<PearService> = ArrayList()) {
    /**
     * 设备服务
     */
    class PearService(serviceName: String, serviceInfo: String) : Serializable {
        val serviceName: String = serviceName
        val serviceInfo: String = serviceInfo
    }

    /*
    设备(Pear)
     */
    class PearItem(name: String, ip: String, port: Short, services: ArrayList<PearService>) : Serializable {
        /**
         * The id is "ip:port"; it keys lastSeen and decides whether a received item is a peer
         * already known.
         */
        val id: String
            get() = String.format("$ip:$port")
        var name: String = name
        var ip: String = ip
        var port: Short = port
        val services: ArrayList<PearService> = services


        /**
         * An item with an empty name or no services is ignored by receivers; this includes an
         * instance built with the default empty services list.
         */
        fun checkValid() = !TextUtils.isEmpty(name) && services.size > 0
    }

    val udpSocket: UdpSocket

    init {
        udpSocket = UdpSocket(context);
    }

    var selfItem: PearItem? = null
    val port: Int = 25342
    val running = AtomicBoolean(true)
    /**
     * Pauses only the sending: the loop keeps sleeping, so clearing the flag resumes broadcasts
     * within 2 s.
     */
    var broadcastPaused = AtomicBoolean(false)
    val starting=AtomicBoolean(false)
    val lock = Object()
    /**
     * Built once in startBroadcast, so later changes to name or services are not sent until
     * another broadcast starts.
     */
    var broadcastPayload = ""
    val messagePrefix = "VideoAE:"

    /*
        接收到的设备
        key:设备id(String, ip:port),value:上次接收到设备数据的时间(long)
     */
    private val peers = CopyOnWriteArrayList<PearItem>()
    /**
     * Millisecond time of the last valid packet per peer id; isExpired reads it and removes
     * entries.
     */
    private val lastSeen = Hashtable<String, Long>()
    private val listeners = CacheHolder<ResultCallback<List<PearItem>>>()

    /**
     * A new listener gets the current list right away when peers are known; otherwise it waits for
     * the next change.
     */
    fun addListener(listener: ResultCallback<List<PearItem>>) {
        listeners.put(listener)
        if (peers.size > 0) {
            ThreadUtils.post {
                listener.onResult(peers)
            }
        }
    }

    val receiving = AtomicBoolean(false)

    /**
     * One buffer and packet are shared by every receiveOnce call, so the message is decoded into a
     * String before the next receive overwrites the bytes.
     */
    val buffer = ByteArray(8092)
    val packet = DatagramPacket(buffer, buffer.size)

    /**
     * Checked once without the lock and again under it, so concurrent calls start only one
     * broadcast thread.
     */
    fun startBroadcast() {
        if (starting.get()){
            return;
        }
        synchronized(lock) {
            if (starting.get()) {
                return
            }
            starting.set(true)
        }
        val localIp = DeviceUtils.getLocalIpAddress(context, true)
        selfItem = PearItem(name, localIp!!, port.toShort(), services)

        broadcastPayload = messagePrefix + SerializationUtils.toJsonString(selfItem)
        Thread(Runnable {
            AppLog.error(DiscoveryNames.discoveryName, "start broadcast")
            try {
                udpSocket.open(port, port);
                // running is checked once per 2 s cycle, so after stop the thread ends within one
                // sleep.
                while (running.get()) {
                    if (!broadcastPaused.get()) {
                        sendBroadcast()
                    }
                    Thread.sleep(2000)
                }
            } catch (e: Exception) {
                AppLog.errorWithThrowable(DiscoveryNames.discoveryName, e)
            } finally {
                // Also when the socket or a send throws, so a later call can start again.
                synchronized(lock) {
                    starting.set(false)
                }
            }
            AppLog.error(DiscoveryNames.discoveryName, "finish broadcast")
        }).start()
    }

    fun sendBroadcast() {
        udpSocket.send(broadcastPayload.toByteArray(Charsets.UTF_8))
    }

    fun receiveOnce() {
        if (!udpSocket.receive(packet)) return
        AppLog.error(DiscoveryNames.discoveryName, "recvdata len:${packet.length},orginal:${buffer.size}")
        if (packet.length > 0) try {
            // Decodes only offset..offset+length, so bytes left from an earlier, longer packet are
            // not included.
            val msg = String(packet.data, packet.offset, packet.length, charset("UTF-8"))

            if (msg.startsWith(messagePrefix)) {
                val json = msg.substring(messagePrefix.length)
                ThreadUtils.runAsync {
                    val item = SerializationUtils.fromJsonType<PearItem>(json, object : TypeToken<PearItem>() {}.type)
                    if (item != null && item.checkValid()) {
                        synchronized(peers) {
                            // The timestamp is refreshed for every valid packet, which keeps known
                            // peers from being pruned; only an id not yet in peers is inserted and
                            // triggers listeners.
                            lastSeen.put(item.id, System.currentTimeMillis())
                            if (peers.firstOrNull { p -> p.id == item.id } != null) {
                                return@runAsync
                            }
                            peers.add(0, item)
                        }
                        listeners.listenNext { listener ->
                            listener.onResult(peers)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(DiscoveryNames.discoveryName, "doReceive failed")
            AppLog.errorWithThrowable(DiscoveryNames.discoveryName, e)
        }
    }

    fun startReceive() {
        if (receiving.get()) return
        synchronized(lock) {
            if (receiving.get()) return@synchronized
            receiving.set(true)

            Thread(Runnable {
                AppLog.error(DiscoveryNames.discoveryName, "start to receive data")
                try {
                    udpSocket.open(port, port)
                    while (running.get()) {
                        receiveOnce()
                    }
                } catch (e: Exception) {
                    AppLog.errorWithThrowable(DiscoveryNames.discoveryName, e)
                }
                AppLog.error(DiscoveryNames.discoveryName, "finish receiving data")
                synchronized(lock) {
                    receiving.set(false)
                }
            }).start()
            /*
            loop to check which pear has left
             */
            Thread(Runnable {
                // With a 20 s limit and a 5 s check, a peer that falls silent disappears between
                // 20 and about 25 s after its last packet.
                while (running.get()) {
                    pruneExpired()
                    Thread.sleep(5000)
                }
            }).start()
        }
    }

    private fun pruneExpired() {
        synchronized(peers) {
            // Listeners are notified only when removeAll reports at least one removed peer.
            if (ListUtils.removeAll(peers) { p -> isExpired(p) }>0){
                listeners.listenNext { listener ->
                    listener.onResult(peers)
                }
            }
        }
    }

    /**
     * A peer with no timestamp also counts as expired. For example, a peer last seen 21000 ms ago
     * is expired, while one seen exactly 20000 ms ago is not, because the comparison is strict.
     * Expiry also deletes the lastSeen entry.
     */
    private fun isExpired(p: PearItem): Boolean {
        val last = lastSeen.get(p.id)
        return if (last == null || System.currentTimeMillis() - last > 20000){
            lastSeen.remove(p.id)
            true
        }else false
    }

    /**
     * Clearing running ends the broadcast, receive and prune loops at their next check; the socket
     * is closed asynchronously.
     */
    fun stop() {
        running.set(false)
        ThreadUtils.runAsync {
            udpSocket.close()
        }
    }
}
