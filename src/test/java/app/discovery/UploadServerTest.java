/*
 * Runs an UploadServer on loopback and sends it a file with HttpManage.uploadFiles, checking that
 * the upload listener gets the file's bytes, name and form fields. startReceiver makes every
 * server socket bind to loopback on the port the server asks for and records what arrives in a map
 * the test reads. The second test drives the send screen: UDPPeerDiscovery announces the server's
 * upload URL on the loopback broadcast address, the screen lists the receiver, and "send all
 * fonts" uploads a font. Its finally block stops both ends and clears the broadcast property.
 */
package app.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elrirel.R;
import com.elrirel.network.DataTestApp;
import com.elrirel.network.HttpManage;
import com.elrirel.network.UDPPeerDiscovery;
import com.elrirel.utils.FileUtils;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;
import com.selvilio.SnapyGifySnapApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.UdpSocket;
import app.receive.ReshareFragment;

// LAN transfer: the sender's upload (HttpManage.uploadFiles, as ReshareFragment sends an item)
// reaches the receiving device's UploadServer, which hands the file, its name and the item's
// fields to its listener. The server is kept on loopback here.
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class UploadServerTest {
    /** A receiving UploadServer bound to loopback that puts what it gets (bytes, name, params) in got. */
    private static UploadServer startReceiver(Context context, Map<String, Object> got) throws IOException {
        HttpManage.getInstance().init(RuntimeEnvironment.getApplication()); // as the app's start does
        UploadServer server = new UploadServer(context);
        // Whatever address the server binds, the socket binds loopback and keeps only the
        // requested port, so nothing listens on other interfaces during the test.
        server.setServerSocketFactory(() -> new ServerSocket() {
            @Override
            public void bind(SocketAddress endpoint) throws IOException {
                super.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ((InetSocketAddress) endpoint).getPort()));
            }
        });
        // Returns false when the received temporary file cannot be read, true otherwise. It stores
        // "name" last, so once that key exists the bytes and params are already there, which the
        // second test's wait relies on.
        server.addUploadListener((tmpPath, fileName, params) -> {
            try {
                got.put("bytes", Files.readAllBytes(new File(tmpPath).toPath()));
            } catch (IOException e) {
                return false;
            }
            got.put("params", params);
            got.put("name", fileName);
            return true;
        });
        server.start();
        return server;
    }

    /** Runs the main looper until done holds, for at most about the given seconds. */
    private static void idleFor(int seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each pass idles the looper and sleeps 50 ms, so 20 passes take about a second; 15
        // seconds allow at most 300 passes. The extra idle after the loop runs work posted during
        // the last pass.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void sentFileReachesReceiverWithItsFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> got = new HashMap<>();
        UploadServer server = startReceiver(context, got);
        try {
            File font = new File(context.getCacheDir(), "Hand.ttf");
            // The test only compares these bytes one for one after the round trip.
            byte[] data = {0, 1, 0, 0, 0, 4, 0, 1};
            Files.write(font.toPath(), data);
            Map<String, String> fields = new HashMap<>();
            fields.put("id", "w1");
            fields.put("item", "{\"id\":\"w1\"}");

            // The checks below read got without waiting, so they rely on uploadFiles returning
            // only after the server's listener has run.
            boolean sent = HttpManage.getInstance().uploadFiles("http://127.0.0.1:33643/uploadfiles", fields,
                    Collections.singletonList(font.getAbsolutePath()));

            assertTrue(sent);
            assertEquals("Hand.ttf", got.get("name"));
            assertArrayEquals(data, (byte[]) got.get("bytes"));
            @SuppressWarnings("unchecked")
            Map<String, List<String>> params = (Map<String, List<String>>) got.get("params");
            assertEquals("w1", params.get("id").get(0));
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop();
        }
    }

    // The send screen (main screen, "Me", its "send" row): the receiver announces its upload service on the
    // loopback broadcast address; the screen lists it, the user picks it and "send all fonts", and the
    // font arrives at the receiver. The device's Wi-Fi address is set to loopback.
    @Test
    @Config(application = SnapyGifySnapApplication.class, instrumentedPackages = {"com.elrirel.AppBootstrap"})
    public void sendScreenSendsFontsToADiscoveredReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The device's Wi-Fi address and the broadcast address are both on loopback, so discovery
        // and upload stay on this machine.
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        System.setProperty(UdpSocket.BROADCAST_PROPERTY, "127.255.255.255");
        // A concurrent map here because this thread polls it in idleFor while the upload is being
        // handled.
        Map<String, Object> got = new java.util.concurrent.ConcurrentHashMap<>();
        UploadServer server = startReceiver(context, got);
        ArrayList<UDPPeerDiscovery.PearService> services = new ArrayList<>();
        // Announces the service as "uploadfile" with the server's URL and the same "uploadfiles"
        // path the first test posts to.
        services.add(new UDPPeerDiscovery.PearService("uploadfile", server.getServerUrl() + "uploadfiles"));
        UDPPeerDiscovery announce = new UDPPeerDiscovery(context, "phone-b", services);
        SelviLioMainActivity main = MainScreen.start();
        try {
            announce.startBroadcast();
            MainScreen.tap(main, R.string.menu_item_at_me);
            main.findViewById(R.id.send_res_container).performClick();
            ShadowLooper.idleMainLooper();
            ReshareFragment send = (ReshareFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
            // Waits until the fragment has a view and exactly one device row, the announced
            // receiver, before picking it.
            idleFor(15, () -> send.getView() != null && send.binding.deviceList.getChildCount() == 1);
            send.binding.deviceList.getChildAt(0).performClick();
            File font = new File(FileUtils.getFontsDir(context), "Hand.ttf");
            // The fonts folder is created if missing, then the font is written before "send all
            // fonts" is tapped.
            font.getParentFile().mkdirs();
            byte[] data = {0, 1, 0, 0, 0, 4, 0, 1};
            Files.write(font.toPath(), data);
            send.binding.sendAllFonts.performClick();

            // Waits on "name" because the listener writes it last.
            idleFor(15, () -> got.containsKey("name"));
            assertEquals("Hand.ttf", got.get("name"));
            assertArrayEquals(data, (byte[]) got.get("bytes"));
        } finally {
            announce.stop();
            server.stop();
            System.clearProperty(UdpSocket.BROADCAST_PROPERTY);
            main.getSupportFragmentManager().popBackStackImmediate(); // the send screen stops listening
        }
    }
}
