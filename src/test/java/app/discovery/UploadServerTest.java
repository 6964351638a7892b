package app.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrirel.network.DataTestApp;
import com.elrirel.network.HttpManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// LAN transfer: the sender's upload (HttpManage.uploadFiles, as ReshareFragment sends an item)
// reaches the receiving device's UploadServer, which hands the file, its name and the item's
// fields to its listener. The server is kept on loopback here.
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class UploadServerTest {
    @Test
    public void sentFileReachesReceiverWithItsFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpManage.getInstance().init(RuntimeEnvironment.getApplication()); // as the app's start does
        UploadServer server = new UploadServer(context);
        server.setServerSocketFactory(() -> new ServerSocket() {
            @Override
            public void bind(SocketAddress endpoint) throws IOException {
                super.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ((InetSocketAddress) endpoint).getPort()));
            }
        });
        Map<String, Object> got = new HashMap<>();
        server.addUploadListener((tmpPath, fileName, params) -> {
            try {
                got.put("bytes", Files.readAllBytes(new File(tmpPath).toPath()));
            } catch (IOException e) {
                return false;
            }
            got.put("name", fileName);
            got.put("params", params);
            return true;
        });
        server.start();
        try {
            File font = new File(context.getCacheDir(), "Hand.ttf");
            byte[] data = {0, 1, 0, 0, 0, 4, 0, 1};
            Files.write(font.toPath(), data);
            Map<String, String> fields = new HashMap<>();
            fields.put("id", "w1");
            fields.put("item", "{\"id\":\"w1\"}");

            boolean sent = HttpManage.getInstance().uploadFiles("http://127.0.0.1:33643/uploadfiles", fields,
                    Collections.singletonList(font.getAbsolutePath()));

            assertTrue(sent);
            assertEquals("Hand.ttf", got.get("name"));
            assertArrayEquals(data, (byte[]) got.get("bytes"));
            @SuppressWarnings("unchecked")
            Map<String, List<String>> params = (Map<String, List<String>>) got.get("params");
            assertEquals("w1", params.get("id").get(0));
        } finally {
            server.stop();
        }
    }
}
