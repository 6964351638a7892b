/*
 * Fragment page that binds a header with a cancel button and an optional title.
 */
package app.maker.tab;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrirel.R;

import com.elrirel.ActivityResultListener;

import org.jetbrains.annotations.NotNull;

public class MeTabFragment extends BasePageFragment implements ActivityResultListener {

    public TextView tabMeText;

    public MeTabFragment(@NotNull String pageUuid) {
        super(pageUuid);
    }

    /**
     * Makes the root clickable so it consumes touches itself. The cancel button pops the
     * activity's fragment back stack, and the title text is set only when titleRes is non-null,
     * otherwise left as laid out.
     */
    public void bindTabMe(View rootView, Integer titleRes) {
        rootView.setClickable(true);

        ImageButton cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        tabMeText = rootView.findViewById(R.id.tab_me);

        if (titleRes != null) {
            tabMeText.setText(titleRes);
        }
    }
}
