/*
 * Checks that a UDP discovery instance named "phone-a" with one service finds itself when its
 * broadcast goes to loopback, and that it can broadcast again after a send has failed. Each test
 * sets the broadcast address through a system property, then start() creates the instance, starts
 * receiving and broadcasting, and keeps the peer list the listener last got. awaitPeerA polls that
 * list while idling the main looper. tearDown stops the instance and clears the property so later
 * tests use the default address.
 */
package com.elrirel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import app.UdpSocket;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class UDPPeerDiscoveryTest {
    /**
     * Set by start(); tearDown stops it.
     */
    private UDPPeerDiscovery discovery;

    @After
    public void tearDown() {
        // Still null if a test failed before start() ran.
        if (discovery != null) discovery.stop();
        System.clearProperty(UdpSocket.BROADCAST_PROPERTY);
    }

    @Test
    public void aPeerBroadcastingOnLoopbackIsFound() throws Exception {
        // Loopback lets the instance receive its own broadcast.
        System.setProperty(UdpSocket.BROADCAST_PROPERTY, "127.0.0.1");
        AtomicReference<List<UDPPeerDiscovery.PearItem>> found = start();
        UDPPeerDiscovery.PearItem peer = awaitPeerA(found);
        assertTrue("no peer found", peer != null);
        assertEquals("phone-a", peer.getName());
        assertEquals(25342, peer.getPort());
        assertEquals("reshare", peer.getServices().get(0).getServiceName());
    }

    // A broadcast whose send fails (an address that can't be read) ends; a later start broadcasts again.
    @Test
    public void aBroadcastThatFailedCanBeStartedAgain() throws Exception {
        System.setProperty(UdpSocket.BROADCAST_PROPERTY, "[not an address]");
        AtomicReference<List<UDPPeerDiscovery.PearItem>> found = start();
        // Waits up to 50 × 100 ms = 5 s for the failed broadcast to end, then starts it again with
        // a readable address.
        for (int i = 0; i < 50 && discovery.getStarting().get(); i++) Thread.sleep(100);
        System.setProperty(UdpSocket.BROADCAST_PROPERTY, "127.0.0.1");
        discovery.startBroadcast();
        assertTrue("no peer found", awaitPeerA(found) != null);
    }

    /** Peer "phone-a" with one service, receiving and broadcasting; the list of peers it found. */
    private AtomicReference<List<UDPPeerDiscovery.PearItem>> start() {
        ArrayList<UDPPeerDiscovery.PearService> services = new ArrayList<>();
        services.add(new UDPPeerDiscovery.PearService("reshare", "http://127.0.0.1:8765/"));
        discovery = new UDPPeerDiscovery(RuntimeEnvironment.getApplication(), "phone-a", services);
        AtomicReference<List<UDPPeerDiscovery.PearItem>> found = new AtomicReference<>();
        // The listener replaces the stored list with each list it is given.
        discovery.addListener(found::set);
        discovery.startReceive();
        discovery.startBroadcast();
        return found;
    }

    /** Other programs on this machine may announce on loopback too: this test's peer is "phone-a". */
    private static UDPPeerDiscovery.PearItem awaitPeerA(AtomicReference<List<UDPPeerDiscovery.PearItem>> found) throws InterruptedException {
        Supplier<UDPPeerDiscovery.PearItem> peerA = () -> {
            List<UDPPeerDiscovery.PearItem> peers = found.get();
            if (peers == null) return null;
            // Streams the list while holding its monitor, so a writer that locks the same list
            // cannot change it during the read.
            synchronized (peers) {
                return peers.stream().filter(p -> "phone-a".equals(p.getName())).findFirst().orElse(null);
            }
        };
        // Up to 100 rounds of 100 ms, about 10 s; idling the main looper lets listener calls
        // posted there run.
        for (int i = 0; i < 100 && peerA.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // Null if "phone-a" never appeared.
        return peerA.get();
    }
}
