/*
 * Callers must call open before send, which throws IOException until a socket exists; receive just
 * returns false then. open and close are synchronized and guard the socket field. send and receive
 * copy the field into a local once and take no lock, so a close that runs meanwhile makes them
 * fail rather than see a null.
 */
package app;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * One UDP socket for LAN discovery: bound once to a local port (later opens reuse it), sends to the
 * broadcast address on the remote port, and receives with a one-second timeout so a receive loop
 * can stop. The broadcast address is 255.255.255.255 unless the system property
 * "app.udp.broadcast" names another (e.g. 127.0.0.1 on a machine with no LAN).
 */
public class UdpSocket {
    public static final String BROADCAST_PROPERTY = "app.udp.broadcast";

    private final Context context;
    private DatagramSocket socket;
    /**
     * This is set on every open, even when the socket is already bound, so a later open changes
     * where send goes without rebinding.
     */
    private int remotePort;

    public UdpSocket(Context context) {
        this.context = context;
    }

    public synchronized void open(int localPort, int remotePort) throws IOException {
        this.remotePort = remotePort;
        if (socket != null && !socket.isClosed()) {
            return;
        }
        // The socket is created unbound so that address reuse is set before bind; the option has
        // no effect once the socket is bound.
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.setBroadcast(true);
        s.setSoTimeout(1000);
        s.bind(new InetSocketAddress(localPort));
        socket = s;
    }

    public void send(byte[] data) throws IOException {
        DatagramSocket s = socket;
        if (s == null) {
            throw new IOException("socket is not open");
        }
        // The property is read and resolved on every send, so a change takes effect from the next
        // packet.
        InetAddress target = InetAddress.getByName(System.getProperty(BROADCAST_PROPERTY, "255.255.255.255"));
        s.send(new DatagramPacket(data, data.length, target, remotePort));
    }

    /** Waits up to a second for a packet; false when none came or the socket is closed. */
    public boolean receive(DatagramPacket packet) {
        DatagramSocket s = socket;
        if (s == null || s.isClosed()) {
            return false;
        }
        try {
            // A previous receive shrinks the packet's length to that datagram's size; without this
            // reset, a later, longer packet would be cut to the earlier length.
            packet.setLength(packet.getData().length);
            s.receive(packet);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            // This also covers a close() that interrupts a blocked receive.
            return false;
        }
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
