/*
 * Keeps the media fragments of a drawable's saved state and can rewrite their urls for the current
 * project folder.
 */
package layout.ae.persist;

import com.elrirel.data.maker_entity.MediaFragment;
import com.elrirel.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.lorrelin.CacheDirs;

public class BaseDrawSerializedInfo extends DrawSerializedInfo {

    public List<MediaFragment> mediaFragments = new ArrayList<>();

    public void migrateToCurrentProjectFolder() {
        // Urls are left as they are on a common share; otherwise each fragment's url is passed
        // through FileUtils.localizePath with the app context.
        if (!CacheDirs.isCommonShare()) {
            for (MediaFragment mediaFragment : mediaFragments) {
                mediaFragment.url = FileUtils.localizePath(mediaFragment.url, CacheDirs.getAppContext());
            }
        }
    }
}
