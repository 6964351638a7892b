/*
 * Shows the service agreement in a WebView inside a back-stacked fragment. show adds it to a
 * container with fades. onCreateView wires the close button to pop the back stack and loads the
 * page from the configured privacy URL, or from a built-in address when none is set.
 */
package app.receive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrirel.ActivityResultListener;
import app.lorrelin.MySetting;

import com.elrirel.R;

/**
 * 服务协议
 */
public class ServiceAgreementFragment extends Fragment implements ActivityResultListener {
    public WebView webView;

    public ServiceAgreementFragment() {
        // Required empty public constructor
    }

    /**
     * No instance is returned; the timestamp gives each added page its own tag and back-stack
     * entry.
     */
    public static void show(FragmentManager fm, int containerId) {
        ServiceAgreementFragment fragment = new ServiceAgreementFragment();
        String fragmentTag = "serviceagreement" + System.currentTimeMillis();
        fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.setting_service_agree, container, false);

        {
            View routerView = v.findViewById(R.id.btn_cancel);
            routerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the manager this fragment was added to, popping the newest back-stack
                    // entry.
                    FragmentManager fm = ServiceAgreementFragment.this.getFragmentManager();
                    fm.popBackStack();
                }
            });
        }

        {
            webView = (WebView) v.findViewById(R.id.service_agree_content);
            webView.getSettings().setJavaScriptEnabled(true);
            String url = MySetting.getInstance().getPrivacyUrl();
            // TextUtils.isEmpty treats both null and an empty string as unset, so either falls
            // back to the fixed address.
            if (TextUtils.isEmpty(url)) {
                url = "http://www.appsite.example/privacy.htm";
            }
            webView.loadUrl(url);
        }
        return v;
    }
}
