/*
 * Keeps the app's catalogue of fonts in two shared lists. systemFonts is filled from the cached
 * JSON, the phone's font folders and a walk of external storage. sdcardFonts is filled from the
 * app's own fonts folder and by md5 lookups. loadFontsFromCache drives a full load on a background
 * thread: it restores cached entries, rescans, sorts newest first and drops the callback. Each
 * font is identified by the family name read from its file, and new fonts are posted one at a time
 * to the registered FontScanCallback on the main thread.
 */
package com.elrirel.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elrirel.AppBootstrap;
import com.elrirel.data.maker_entity.FontNameAndPath;

import callback.FragmentFactory;
import functions.Function;
import app.lorrelin.MySetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class FontManager {
  public static List<FontNameAndPath> systemFonts = new ArrayList<>();
  public static List<FontNameAndPath> sdcardFonts = new ArrayList<>();
  /**
   * Paths every scan and the cache restore skip; loaded from settings in loadFontsFromCache and
   * written back by saveInvalidPaths.
   */
  public static Set<String> invalidFontPaths = new HashSet<>();
  /**
   * saveInvalidPaths does nothing while this is false.
   */
  public static boolean initialized = false;
  /**
   * True while loadFontsFromCache's background task runs; registerCallback keeps a callback only
   * during this window.
   */
  public static AtomicBoolean loading = new AtomicBoolean(false);
  /**
   * Set once the load task ends, successfully or not, so later loadFontsFromCache calls return at
   * once.
   */
  public static AtomicBoolean loaded = new AtomicBoolean(false);
  /**
   * Family names already placed in systemFonts; an add that returns false marks a duplicate
   * family, which is then skipped.
   */
  public static Set<String> scannedNames = Collections.synchronizedSet(new HashSet<>());
  public static String[] fontExtensions = new String[] { "ttf", "otf" };
  /**
   * Each scan copies it into a local before posting, so clearing it later doesn't null it inside a
   * queued Runnable.
   */
  public static FontScanCallback callback;
  public static Paint measurePaint = new Paint();

  public static Set getInvalidFontPaths() {
    return invalidFontPaths;
  }

  public static List getSystemFonts() {
    return systemFonts;
  }

  public static List getAllFonts() {
    List<FontNameAndPath> list = scanSystemFonts();
    return list;
  }

  /**
   * Lists only the direct entries of three fixed folders, keeping a file when its path is not
   * invalid, it yields a family name, and that name is new. It then runs scanSdcard, saves the
   * whole list under "l_phonefonts", and returns null rather than an empty list.
   */
  public static List<FontNameAndPath> scanSystemFonts() {
    String[] systemFontPaths = new String[] { "/system/fonts", "/system/font", "/data/fonts" };
    FontNameReader fontNameReader = new FontNameReader();
    for (int i = 0; i < systemFontPaths.length; i++) {
      String path = systemFontPaths[i];
      File dir = new File(path);
      if (dir.exists()) {
        File[] files = dir.listFiles();
        if (files != null) {
          for (File f : files) {
            if (isInvalidPath(f.getAbsolutePath())) {
              continue;
            }
            String realName = fontNameReader.readFamilyName(f.getAbsolutePath());
            if (realName == null) {
              continue;
            }
            // The first folder wins: a family already found in /system/fonts shadows the same
            // family in /data/fonts.
            if (scannedNames.add(realName) == false) {
              continue;
            }
            final FontNameAndPath fontPath = new FontNameAndPath(realName, f.getAbsolutePath(), false);
            synchronized (systemFonts) {
              systemFonts.add(fontPath);
            }
            final FontScanCallback cb = callback;
            if (cb != null) {
              ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                  cb.onFontsLoaded(ListUtils.asList(new FontNameAndPath[] { fontPath }));
                }
              });
            }
          }
        }
      }
    }
    scanSdcard();
    Log.d("", "");
    final String json = JSON.toJSONString(systemFonts, true);
    // The saved JSON also holds the cached and external-storage entries, because all of them share
    // the systemFonts list.
    MySetting.getInstance().saveString("l_phonefonts", json);
    if (systemFonts.isEmpty()) {
      return null;
    }
    return systemFonts;
  }

  /* scan the custom font folder and add the fonts found there. */
  public static void scanCustomFonts(final Context context, final FontScanCallback scanMode) {
    try {
      // This local set shadows the static scannedNames, so families found here are not checked
      // against systemFonts.
      Set<String> scannedNames = new HashSet<>();
      {
        synchronized (sdcardFonts) {
          if (sdcardFonts.size() > 0) {
            // A copy taken under the lock, so the main-thread callback sees a list that later adds
            // can't change.
            final List<FontNameAndPath> fontNameAndPaths = new ArrayList<>(sdcardFonts);
            if (scanMode != null) {
              ThreadUtils.runOnMainThread(() -> scanMode.onFontsLoaded(fontNameAndPaths));
            }
            for (FontNameAndPath f : sdcardFonts) {
              scannedNames.add(f.getName());
            }
          }
        }
      }
      String cacheFolder = FileUtils.getFontsDir(context);
      FontNameReader fontNameReader = new FontNameReader();
      File dir = new File(cacheFolder);
      if (dir.exists()) {
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
          return;
        }
        // sort by time, newest first.
        Arrays.sort(files, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            // Compares o2 before o1 so the newest comes first: a file modified at 200 sorts ahead
            // of one at 100, and for a duplicate family the newest file is kept.
            long time1 = o2.lastModified();
            long time2 = o1.lastModified();
            return Long.compare(time1, time2);
          }
        });
        for (File f : files) {
          if (f == null) {
            continue;
          }
          if (isInvalidPath(f.getAbsolutePath())) {
            continue;
          }
          String realName = fontNameReader.readFamilyName(f.getAbsolutePath());
          if (realName == null) {
            continue;
          }
          if (!scannedNames.add(realName)) {
            continue;
          }
          final FontNameAndPath fontNameAndPath = new FontNameAndPath(realName, f.getAbsolutePath(), false);
          synchronized (sdcardFonts) {
            sdcardFonts.add(fontNameAndPath);
          }
          if (scanMode != null) {
            ThreadUtils.postToMainThread(new Runnable() {
              @Override
              public void run() {
                scanMode.onFontsLoaded(ListUtils.asList(new FontNameAndPath[] { fontNameAndPath }));
              }
            });
          }
        }
      }
    } catch (Exception e) {
      if (scanMode != null) {
        scanMode.onError();
      }
      LogUtil.errorWithThrowable("FontManager", e);
    }
  }

  public static void registerCallback(FontScanCallback c) {
    // Delivers a snapshot on the caller's thread while holding the lock, then keeps c for
    // single-font updates only if a load is running; otherwise c gets just this snapshot.
    synchronized (systemFonts) {
      c.onFontsLoaded(new ArrayList<>(systemFonts));
      if (loading.get()) {
        callback = c;
      }
    }
  }

  /**
   * Searches systemFonts, then sdcardFonts, for another entry whose file md5 equals md5, computing
   * each md5 lazily and skipping fontData itself. If none is found, it tries a file named after
   * the md5 in the fonts folder and registers it in sdcardFonts, using its family name or, failing
   * that, the md5.
   */
  public static FontNameAndPath findFontByMd5(final String md5, final FontNameAndPath fontData) {
    if (TextUtils.isEmpty(md5)) {
      return null;
    }
    if (loading.get()) {
      // Only logged: the search goes on over whatever has loaded so far.
      LogUtil.error("FontManager", "during search font on find font by md5:" + md5);
    }
    synchronized (systemFonts) {
      FontNameAndPath existed = ListUtils.findFirst(systemFonts, new Function<Boolean, FontNameAndPath>() {
        @Override
        public Boolean Func1(FontNameAndPath input) {
          input.generateMD5IfNeed();
          if (fontData == input) {
            return false;
          }
          return TextUtils.equals(input.fileMd5, md5);
        }
      });
      if (existed != null) {
        return existed;
      }
    }
    synchronized (sdcardFonts) {
      FontNameAndPath existed2 = ListUtils.findFirst(sdcardFonts, new Function<Boolean, FontNameAndPath>() {
        @Override
        public Boolean Func1(FontNameAndPath input) {
          input.generateMD5IfNeed();
          if (fontData == input) {
            return false;
          }
          return TextUtils.equals(input.fileMd5, md5);
        }
      });
      if (existed2 != null) {
        return existed2;
      }
    }
    String folder = FileUtils.getFontsDir(AppBootstrap.getApplication());
    for (String ext : fontExtensions) {
      // For example, md5 "abc" tries "abc.ttf" and then "abc.otf"; the first readable file ends
      // the loop.
      final String fontPath = FileUtils.joinFilePath(folder, String.format("%s.%s", md5, ext));
      if (FileUtils.isReadableFile(fontPath)) {
        FontNameReader fontNameReader = new FontNameReader();
        String realName = fontNameReader.readFamilyName(fontPath);
        if (TextUtils.isEmpty(realName)) {
          realName = md5;
        }
        final FontNameAndPath fontNameAndPath = new FontNameAndPath(realName, fontPath, false);
        synchronized (sdcardFonts) {
          // Re-checks by path under the lock, so two lookups of the same file add a single entry
          // and later ones get the existing entry back.
          FontNameAndPath same = ListUtils.findFirst(sdcardFonts, new Function<Boolean, FontNameAndPath>() {
            @Override
            public Boolean Func1(FontNameAndPath e) {
              return TextUtils.equals(e.Path, fontPath);
            }
          });
          if (same == null) {
            sdcardFonts.add(fontNameAndPath);
          } else {
            return same;
          }
        }
        return fontNameAndPath;
      }
    }
    return null;
  }

  /**
   * Matches family names case-insensitively, systemFonts first, so "Serif" finds "SERIF". It skips
   * current and entries with no name, and returns null when neither list has a match.
   */
  public static FontNameAndPath findFontByName(final String name, final FontNameAndPath current) {
    if (name == null) {
      return null;
    }
    final String lowerName = name.toLowerCase();
    synchronized (systemFonts) {
      FontNameAndPath f = ListUtils.findFirst(systemFonts, new Function<Boolean, FontNameAndPath>() {
        @Override
        public Boolean Func1(FontNameAndPath input) {
          if (input.Name == null) {
            return false;
          }
          if (current == input) {
            return false;
          }
          return TextUtils.equals(input.Name.toLowerCase(), lowerName);
        }
      });
      if (f != null) {
        return f;
      }
    }
    synchronized (sdcardFonts) {
      FontNameAndPath f = ListUtils.findFirst(sdcardFonts, new Function<Boolean, FontNameAndPath>() {
        @Override
        public Boolean Func1(FontNameAndPath input) {
          if (input.Name == null) {
            return false;
          }
          if (current == input) {
            return false;
          }
          return TextUtils.equals(input.Name.toLowerCase(), lowerName);
        }
      });
      return f;
    }
  }

  // Scans the sdcard for font files and adds them to the system font list.
  public static void scanSdcard() {
    // Walks the whole external storage tree through FileUtils.eachFileInDir, offering every file
    // to readFamilyName and applying the same checks as scanSystemFonts; any exception goes to
    // callback.onError.
    try {
      final FontNameReader fontNameReader = new FontNameReader();
      File sdCardDir = Environment.getExternalStorageDirectory();
      // Re-reads callback on each query, so a callback registered or cleared mid-walk takes
      // effect; with none registered, the walk is never cancelled.
      final CancelFlag cancelFlag = new CancelFlag(new FragmentFactory<Boolean>() {
        @Override
        public Boolean Func1() {
          return callback != null && callback.isCanceled();
        }
      });
      FileUtils.eachFileInDir(sdCardDir.getAbsolutePath(), "find fonts in sdcard", new FileUtils.FileVisitor() {
        @Override
        public CancelFlag getCancelFlag() {
          return cancelFlag;
        }

        @Override
        public void onFile(final String path) {
          if (isInvalidPath(path)) {
            return;
          }
          String realName = fontNameReader.readFamilyName(path);
          if (realName == null) {
            return;
          }
          if (!scannedNames.add(realName)) {
            return;
          }
          final FontNameAndPath fontNameAndPath = new FontNameAndPath(realName, path, false);
          synchronized (getSystemFonts()) {
            getSystemFonts().add(fontNameAndPath);
          }
          final FontScanCallback cb = callback;
          if (cb != null) {
            ThreadUtils.postToMainThread(new Runnable() {
              @Override
              public void run() {
                cb.onFontsLoaded(ListUtils.asList(new FontNameAndPath[] { fontNameAndPath }));
              }
            });
          }
        }
      });
    } catch (Exception e) {
      if (callback != null) {
        callback.onError();
      }
    }
  }

  /**
   * Copies path into the fonts folder under fontname, or under the source file name when fontname
   * is empty, then rescans the folder with no callback. Returns the destination path, or null if
   * anything throws.
   */
  public static String installFont(Context context, String path, String fontname) {
    try {
      String cacheFolder = FileUtils.getFontsDir(context);
      String fontPath = FileUtils.joinFilePath(cacheFolder, TextUtils.isEmpty(fontname) ? FileUtils.getFileNameFromPath(path) : fontname);
      if (FileUtils.isReadableFile(fontPath)) {
        String targetMd5 = Md5Utils.md5OfFileLimited(path, true);
        String destMd5 = Md5Utils.md5OfFileLimited(fontPath, true);
        // Same limited md5 means the same font, so the copy is skipped; a different one gets a
        // unique name from getUniqueFilePath instead of overwriting.
        if (TextUtils.equals(targetMd5, destMd5)) {
          LogUtil.error("FontManager", "font exists already,not install:" + path);
          return fontPath;
        }
        fontPath = FileUtils.getUniqueFilePath(cacheFolder, path);
      }
      FileUtils.copyFileByPath(path, fontPath);
      scanCustomFonts(context, null);
      return fontPath;
    } catch (Exception e) {
      LogUtil.error("FontManager", "failed to install font to custom dir:%s", path);
      return null;
    }
  }

  public static boolean isFontExtension(String ext) {
    if (ext != null) {
      ext = ext.toLowerCase();
    }
    // Case-insensitive match against ttf and otf; null is never equal to an entry, so it gives
    // false.
    for (String e : fontExtensions) {
      if (e.equals(ext)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isInvalidPath(String file) {
    // Locked because the background load adds to this set.
    synchronized (invalidFontPaths) {
      return invalidFontPaths.contains(file);
    }
  }

  /**
   * Removes every sdcardFonts entry with the same path as fontData; systemFonts and the file on
   * disk are untouched.
   */
  public static void removeFont(final FontNameAndPath fontData) {
    synchronized (sdcardFonts) {
      ListUtils.removeAll(sdcardFonts, new Function<Boolean, FontNameAndPath>() {
        @Override
        public Boolean Func1(FontNameAndPath path) {
          return TextUtils.equals(fontData.getPath(), path.getPath());
        }
      });
    }
  }

  public static void saveInvalidPaths() {
    if (!initialized) {
      return;
    }
    // Serializes under the set's lock on a background thread; null or empty bytes are not written.
    ThreadUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        byte[] data;
        synchronized (getInvalidFontPaths()) {
          data = SerializationUtils.toBytes(getInvalidFontPaths());
        }
        if (data != null && data.length > 0) {
          MySetting.getInstance().saveBytes("k_invalidfontpaths_1", data);
        }
      }
    });
  }

  /* load system fonts from cache if exists. */
  public static void loadFontsFromCache() {
    // Makes the load one-shot: once a run has finished, even with errors, later calls return at
    // once.
    if (loaded.get()) {
      return;
    }
    // getAndSet claims the load atomically, so a second concurrent caller sees true and returns.
    if (loading.getAndSet(true)) {
      // already in loading.
      return;
    }
    ThreadUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          // Emptied first, so the cache restore and the rescan start from a clean set of names.
          scannedNames.clear();
          byte[] data = MySetting.getInstance().getBytes("k_invalidfontpaths");
          if (data != null && data.length > 0) {
            try {
              Set items = (Set) SerializationUtils.fromBytes(data);
              if (items != null) {
                getInvalidFontPaths().addAll(items);
              }
            } catch (Exception e) {
              LogUtil.errorWithThrowable("FontManager", e);
            }
          }
          String phoneFonts = MySetting.getInstance().getPhoneFonts();
          if (!TextUtils.isEmpty(phoneFonts)) {
            try {
              ArrayList<FontNameAndPath> fonts = (ArrayList<FontNameAndPath>) JSON.parseArray(phoneFonts, FontNameAndPath.class);
              synchronized (getSystemFonts()) {
                getSystemFonts().clear();
                if (fonts != null) {
                  for (FontNameAndPath item : fonts) {
                    if (item == null) {
                      continue;
                    }
                    // Drops cached entries whose file is no longer readable, except asset fonts.
                    if (!item.isAssets && !FileUtils.isReadableFile(item.getPath())) {
                      continue;
                    }
                    if (!scannedNames.add(item.Name)) {
                      continue;
                    }
                    if (isInvalidPath(item.getPath())) {
                      continue;
                    }
                    getSystemFonts().add(item);
                  }
                }
                // Sends the restored list as one batch, copied so later scan adds don't change it.
                if (getSystemFonts().size() > 0) {
                  final FontScanCallback cb = callback;
                  if (cb != null) {
                    final List<FontNameAndPath> snapshot = new ArrayList<>(getSystemFonts());
                    ThreadUtils.postToMainThread(() -> cb.onFontsLoaded(snapshot));
                  }
                }
              }
            } catch (Exception e) {
              LogUtil.errorThrowableOnly(e);
            }
          }
          // The full rescan appends only families not already restored from the cache, because
          // scannedNames still holds their names.
          getAllFonts();
          synchronized (getSystemFonts()) {
            // Newest file first; a file that no longer exists reports lastModified 0 and sorts
            // last.
            Collections.sort(getSystemFonts(), new Comparator<FontNameAndPath>() {
              @Override
              public int compare(FontNameAndPath o1, FontNameAndPath o2) {
                File f1 = new File(o1.Path);
                File f2 = new File(o2.Path);
                return Long.compare(f2.lastModified(), f1.lastModified());
              }
            });
            // Clearing the callback under the lock ends per-font updates, and registerCallback
            // stops keeping callbacks once loading is false.
            callback = null;
          }
        } finally {
          // In finally, so the flags are set even when the rescan throws.
          loading.set(false);
          loaded.set(true);
        }
      }
    });
  }
}
