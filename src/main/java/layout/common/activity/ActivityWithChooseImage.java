package layout.common.activity;

import com.elrirel.MyBaseActivity;

/**
 * Base of the screens that pick images (the main screen): the MyBaseActivity hooks (activity
 * stack, back handling, result listeners) with the storage permission request beneath them.
 */
public abstract class ActivityWithChooseImage extends MyBaseActivity {
}
