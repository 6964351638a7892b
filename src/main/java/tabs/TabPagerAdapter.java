/*
 * Splits the tool menu entries into pages of ITEMS_PER_PAGE and makes one fragment per page
 * holding a copy of its slice. Each fragment builds its grid in code as rows of COLUMNS
 * icon-and-title cells, and a tap hands the entry to the host. The caller's list is kept, not
 * copied.
 */
package tabs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen's tool menu: the entries are laid out ITEMS_PER_PAGE to a page, as a
 * grid of icons with their titles; a tap hands the entry to the host.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public static final int ITEMS_PER_PAGE = 6;
    public static final int COLUMNS = 3;

    private final SwitchableFunctionHost host;
    private final List<ToolMenu.ToolMenuItem> items;

    public TabPagerAdapter(FragmentManager fm, SwitchableFunctionHost host, List<ToolMenu.ToolMenuItem> items) {
        // With this behaviour only the visible page is resumed; the other created pages stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.host = host;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public int getPageCount() {
        // Ceiling division: 7 entries give (7 + 5) / 6 = 2 pages, 6 give 1, and none give 0.
        return (items.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Page 1 starts at entry 6; the end is clamped to the list size, so with 8 entries that
        // page gets entries 6 and 7.
        int from = position * ITEMS_PER_PAGE;
        ToolPageFragment page = new ToolPageFragment();
        page.host = host;
        // The slice is copied because subList is a view of the adapter's list, which the caller
        // may change later.
        page.items = new ArrayList<>(items.subList(from, Math.min(items.size(), from + ITEMS_PER_PAGE)));
        return page;
    }

    /** Redraws the pages from the current entries. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** One page of the menu grid. */
    public static class ToolPageFragment extends Fragment {
        /**
         * getItem sets these as plain fields, not fragment arguments, so a fragment the system
         * recreates starts with both null.
         */
        SwitchableFunctionHost host;
        List<ToolMenu.ToolMenuItem> items;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Context context = requireContext();
            LinearLayout grid = new LinearLayout(context);
            grid.setOrientation(LinearLayout.VERTICAL);
            // Null items, as in such a recreated page, give an empty grid instead of a crash.
            if (items == null) {
                return grid;
            }
            float density = getResources().getDisplayMetrics().density;
            LinearLayout row = null;
            for (int i = 0; i < items.size(); i++) {
                // Every third entry starts a new row; rows split the grid's height equally by
                // weight.
                if (i % COLUMNS == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                }
                final ToolMenu.ToolMenuItem item = items.get(i);
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                cell.setContentDescription(item.title);
                ImageView icon = new ImageView(context);
                // A zero iconRes leaves the icon view empty instead of loading a resource.
                if (item.iconRes != 0) {
                    icon.setImageResource(item.iconRes);
                }
                int size = Math.round(48 * density);
                cell.addView(icon, new LinearLayout.LayoutParams(size, size));
                TextView title = new TextView(context);
                title.setText(item.title);
                title.setTextColor(Color.DKGRAY);
                title.setGravity(Gravity.CENTER);
                cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // host is read when the tap happens, and a null host makes the tap do nothing.
                cell.setOnClickListener(v -> {
                    if (host != null) {
                        host.switchToFunction(item);
                    }
                });
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // An unfinished last row keeps its cells at a third of the width.
            if (row != null) {
                // Example: 5 entries leave a remainder of 2, so one blank filler is added; a
                // remainder of 0 adds none.
                for (int i = items.size() % COLUMNS; i != 0 && i < COLUMNS; i++) {
                    row.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
                }
            }
            return grid;
        }
    }
}
