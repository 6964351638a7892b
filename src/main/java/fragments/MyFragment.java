package fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's own full-screen fragments: while one is shown, MyBaseActivity hands the back
 * key to it instead of asking to press back again to exit.
 */
public class MyFragment extends Fragment {
}
