/*
 * Disk cache of bitmaps kept in the directory that FileUtils.getImagesDir returns, passing file
 * paths on to EmojiDataLayer. touchFile is called for each non-null lookup and addCacheBytes after
 * each successful save.
 */
package app.lorrelin;

import android.content.Context;
import android.graphics.Bitmap;

import bitmap.cache.BitmapFileCache;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class BitmapDiskCache extends BitmapFileCache {
	public BitmapDiskCache(Context context) {
		// If getImagesDir returns null, the superclass gets a null directory instead of a File
		// built from null.
		super((FileUtils.getImagesDir(context) != null) ? new File(FileUtils.getImagesDir(context)) : null);
	}
	
	@Override
	public File getFile(String uri) {
		File file = getCacheFile(uri);
		if (file != null) {
			EmojiDataLayer.getInstance().touchFile(file.getAbsolutePath());
		}
		return file;
	}
	
	@Override
	public boolean save(String uri, Bitmap bitmap) throws IOException {
		boolean res = super.save(uri, bitmap);
		if (res) {
			// The file is looked up again after the save so the path reported is the one the
			// superclass wrote to.
			File file = getCacheFile(uri);
			EmojiDataLayer.getInstance().addCacheBytes(file.getAbsolutePath());
		}
		return res;
	}
}
