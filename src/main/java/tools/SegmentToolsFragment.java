package tools;

import androidx.fragment.app.Fragment;

/** Fragment holding the segment tools of the maker. */
public class SegmentToolsFragment extends Fragment {
}
