/*
 * Full-screen fragment that builds its layout in code: a back button that pops the fragment back
 * stack, above a GifToolsView that fills the rest. The view gets no extra menu items, so only the
 * tool grid appears. A tapped tool is forwarded to openGifTool on the hosting
 * SelviLioMainActivity.
 */
package com.selvilio.tools;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elrirel.ActivityResultListener;

import com.selvilio.R;
import com.selvilio.SelviLioMainActivity;

import tabs.ToolMenu;

public class GifToolsFragment extends Fragment implements ActivityResultListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xff191b24);
        // A clickable root consumes taps on its empty areas, so they do not fall through to views
        // underneath the fragment.
        root.setClickable(true);
        root.setFocusableInTouchMode(true);

        final Button back = new Button(requireContext());
        back.setText(R.string.return_text);
        back.setTextColor(Color.WHITE);
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setMinHeight(dp(48));
        back.setOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());
        root.addView(back, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));

        final GifToolsView view = new GifToolsView(requireContext(), null);
        // The banner is bound to the fragment's root view, while GifToolsView attaches it inside
        // its own scroll content.
        view.showBanner(requireActivity(), root);
        // Passing null items means populateTools never adds the extra menu section, so only tool
        // taps reach this listener.
        view.setItems(null, new GifToolsView.GifToolListener() {
            @Override
            public void onToolClicked(final GifTool tool) {
                // Taps do nothing when the fragment is not hosted by SelviLioMainActivity.
                if (getActivity() instanceof SelviLioMainActivity) {
                    ((SelviLioMainActivity) getActivity()).openGifTool(tool);
                }
            }

            @Override
            public void onItemClicked(final ToolMenu.ToolMenuItem item) {
            }
        });

        // Height 0 with weight 1 gives the tools view all the space left below the 48dp back
        // button.
        root.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Converts dp to pixels with rounding; for example, 48 at density 2.75 gives 132.
     */
    public final int dp(final int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }


}
