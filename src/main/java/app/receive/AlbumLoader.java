/*
 * Runs an upload server only between onStart and onStop. onStart creates and starts it, shows its
 * address and announces the upload URL over UDP discovery. onStop stops both and clears the
 * fields, so each return to the screen builds fresh ones. Every upload reaches receive through the
 * listener, which copies the temporary file into the cache directory and hands it to
 * ShareFileInstaller; the install result only updates the state text.
 */
package app.receive;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.discovery.UploadServer;
import app.editor.ClipboardUtils;
import app.ui.share.ShareFileInstaller;
import com.elrirel.network.UDPPeerDiscovery;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import functions.FileUploadCallback;
import ui.binding.ReceiveResourceBinding;

/**
 * The screen that receives files sent from another device on the local network: while it is shown
 * an UploadServer runs, its address is shown (a tap copies it), and each file uploaded to it is kept
 * under its own name and installed as a file shared into the app (ShareFileInstaller.processUri).
 */
public class AlbumLoader extends Fragment {
    private UploadServer server;
    /** Announces this device's upload service, which the sending screen (ReshareFragment) looks for. */
    private UDPPeerDiscovery discovery;
    private ReceiveResourceBinding binding;

    public static AlbumLoader show(FragmentManager fm, int containerId) {
        AlbumLoader fragment = new AlbumLoader();
        // The time-based tag gives each opening its own tag and back-stack entry, which the cancel
        // button pops.
        String tag = "Receive" + System.currentTimeMillis();
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ReceiveResourceBinding.inflate(inflater, container, false);
        // The fragment is added over the current content rather than replacing it, so a clickable
        // root keeps touches from reaching the views beneath.
        binding.getRoot().setClickable(true);
        binding.cancelButton.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        binding.copyIpText.setOnClickListener(v -> {
            // server is null before onStart and after onStop, and a tap then copies nothing.
            if (server != null) {
                ClipboardUtils.copyText(getContext(), server.getServerUrl());
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        server = new UploadServer(requireContext());
        // The listener is attached before start, so no upload arrives without a handler; the
        // upload's form params are ignored.
        server.addUploadListener(new FileUploadCallback<Boolean, String, String, Map<String, List<String>>>() {
            @Override
            public Boolean call(String tmpPath, String fileName, Map<String, List<String>> params) {
                return receive(tmpPath, fileName);
            }
        });
        try {
            server.start();
            binding.serverIpText.setText(server.getServerUrl());
            ArrayList<UDPPeerDiscovery.PearService> services = new ArrayList<>();
            // The announced service points at the upload path under this server's URL. Discovery
            // is set up only after start succeeded, so a failed start announces nothing.
            services.add(new UDPPeerDiscovery.PearService("uploadfile", server.getServerUrl() + "uploadfiles"));
            discovery = new UDPPeerDiscovery(requireContext(), DeviceUtils.getDeviceName(getContext()), services);
            try {
                discovery.startBroadcast();
            } catch (RuntimeException e) {
                // No local network address: nothing is announced; the upload page still answers at the shown address.
                AppLog.errorWithThrowable("AlbumLoader", e);
            }
        } catch (IOException e) {
            AppLog.errorWithThrowable("AlbumLoader", e);
            // The exception text on screen stands in place of the missing address.
            binding.stateText.setText(e.toString());
        }
    }

    @Override
    public void onStop() {
        // Stopping and clearing both fields lets the next onStart begin from scratch and makes the
        // copy tap do nothing meanwhile.
        if (server != null) {
            server.stop();
            server = null;
        }
        if (discovery != null) {
            discovery.stop();
            discovery = null;
        }
        super.onStop();
    }

    /** Keeps the uploaded file under its name (the temporary one goes with the request) and installs it. */
    private boolean receive(String tmpPath, String fileName) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            // No activity means the fragment is detached; false reports the upload as not
            // received.
            return false;
        }
        // getName keeps only the last path element of the sent name, so "dir/a.png" lands as a.png
        // in the cache directory; uploads with the same name map to the same file.
        File target = new File(activity.getCacheDir(), new File(fileName).getName());
        try {
            FileUtils.copyFile(new File(tmpPath), target);
        } catch (Exception e) {
            AppLog.errorWithThrowable("AlbumLoader", e);
            return false;
        }
        final String name = target.getName();
        // The install finishes after this method returns, so true means only that the copy
        // succeeded.
        ShareFileInstaller.processUri(activity, Uri.fromFile(target), null, null, result -> {
            if (binding != null) {
                binding.stateText.setText(name);
            }
        });
        return true;
    }
}
