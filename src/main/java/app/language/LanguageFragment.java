/*
 * Builds the language page in code: a title and a single-choice list whose rows follow
 * LANGUAGE_TAGS by index, with the saved tag checked. A tap saves that row's tag through
 * LocaleHelper and pops the page off the back stack.
 */
package app.language;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvilio.R;

import app.login.LoginManager;

/**
 * Language choice of the settings: the system language or one of the app's languages. The choice
 * is kept by LocaleHelper and applied by LocaleHelper.wrapContext from the next start on.
 */
public class LanguageFragment extends Fragment {
    /** Language tags offered; null is the system language. */
    public static final String[] LANGUAGE_TAGS = {null, "en", "zh-CN"};

    /**
     * Whether a user is signed in, which picks the settings list shown (LoginManager.isLoggedIn
     * answers the other way round: true when no user is signed in).
     */
    public static boolean isLoggedIn(Context context) {
        return !LoginManager.INSTANCE.isLoggedIn();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The page covers the settings beneath it and takes their touches.
        root.setClickable(true);
        TextView title = new TextView(context);
        title.setText(R.string.language_setting);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        // Converts 16dp to pixels; at density 2.0 this is 32.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        String[] names = new String[LANGUAGE_TAGS.length];
        for (int i = 0; i < LANGUAGE_TAGS.length; i++) {
            // The null entry shows the follow-system label; the others show each language's name
            // in that language, e.g. en as English.
            if (LANGUAGE_TAGS[i] == null) {
                names[i] = getString(R.string.language_follow_system);
            } else {
                java.util.Locale locale = java.util.Locale.forLanguageTag(LANGUAGE_TAGS[i]);
                names[i] = locale.getDisplayName(locale);
            }
        }
        final ListView list = new ListView(context);
        // Single-choice mode keeps only one row checked, the one that setItemChecked marks below.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        String saved = LocaleHelper.getLanguage(context);
        for (int i = 0; i < LANGUAGE_TAGS.length; i++) {
            // A null saved tag checks the system row, and a saved tag that is not in LANGUAGE_TAGS
            // leaves no row checked.
            if (saved == null ? LANGUAGE_TAGS[i] == null : saved.equals(LANGUAGE_TAGS[i])) {
                list.setItemChecked(i, true);
            }
        }
        // position indexes LANGUAGE_TAGS directly, so names and tags must keep the same order and
        // length.
        list.setOnItemClickListener((parent, view, position, id) -> {
            LocaleHelper.setLanguage(requireContext(), LANGUAGE_TAGS[position]);
            getParentFragmentManager().popBackStack();
        });
        // A height of 0 with weight 1 lets the list fill the space left below the title.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
