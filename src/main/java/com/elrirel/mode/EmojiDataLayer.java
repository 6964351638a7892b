package com.elrirel.mode;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.ActiveAndroid;
import sql.DeleteQueryBuilder;
import sql.QueryBuilder;
import com.facebook.common.internal.Files;
import com.android.internal.util.Preconditions;
import com.facebook.common.util.StreamUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyCommentItem;
import com.elrirel.data.MyCommentNoticeItem;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyEmojiPageCache;
import com.elrirel.data.MyEmojiSearchItem;
import com.elrirel.data.MyEmojiSearchResult;
import com.elrirel.data.MyEmojiSettingsResult;
import com.elrirel.data.MyEmojiTemplate;
import com.elrirel.data.MyEmojiTemplateFeautureReturn;
import com.elrirel.data.MyEmojiTemplateSearchResult;
import com.elrirel.data.MyEmojiZBTemplate;
import com.elrirel.data.MyEmojiZBTemplateClass;
import com.elrirel.data.MyEmojiZBTemplateFeautureReturn;
import com.elrirel.data.MyEmojiZBTemplateSearchResult;
import com.elrirel.data.MyFeatureResourceTag;
import com.elrirel.data.MyHttpResList;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerFeautureItem;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.MyTag;
import com.elrirel.data.QiNiuUploadUrlItem;
import com.elrirel.data.StickerFilter;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.UploadInputInfo;
import com.elrirel.data.orm.Emoji;
import com.elrirel.data.orm.EmojiFavoriteItem;
import com.elrirel.data.orm.EmojiLikeItem;
import com.elrirel.data.orm.EmojiUseItem;
import com.elrirel.data.orm.FailedUrlRecord;
import com.elrirel.data.orm.Stamp;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CipherUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.KeywordUtils;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.TaskRunner;
import com.elrirel.utils.UrlUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.SizeOf;

import cancel.CancelChecker;

import app.discovery.Task;

import receive.VipRepository;

import callback.ActionHandler;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import app.lorrelin.EmojiCache;
import app.lorrelin.KeyValueStore;
import app.lorrelin.MySetting;
import app.lorrelin.EventBus;

/**
 * ready, attach, getContext, getFromCache, addLike, updateLikeCount and emojiListCache are
 * inherited from EmojiCache; this class builds its own DualCache fields and the request, sync and
 * file flows on top of them.
 */
public class EmojiDataLayer extends EmojiCache {
    /**
     * Version number handed to every cache Builder in the init methods, so all DualCache instances
     * here share one version.
     */
    public final int CACHE_VERSION = 2;
    public final String LAST_FETCH_TIME_CACHE_KEY = "emojisettinglastfetchtimekey";
    public String NOTICE_STAMP_CACHE_KEY = "featurecommmentnoticelaststamp";

    /**
     * Every DualCache field stays null until its init method runs: the emoji and ZB template
     * caches are built only when the app name is "snapemoji", and none are built by initCaches
     * when MySetting.isGplayBuild() is true, so code reading these fields must expect null.
     */
    public DualCache<MyHttpResList<MyEmojiTemplate>> emojiTemplateCache;
    public DualCache<MyHttpResList<MyEmojiZBTemplate>> zbTemplateCache;
    public DualCache<MyHttpResList<MyEmojiZBTemplateClass>> zbTemplateClassCache;
    public DualCache<MyHttpResList<MyEmojiTemplateFeautureReturn>> featureTemplateCache;
    public DualCache<MyHttpResList<MyEmojiZBTemplateFeautureReturn>> featureZbTemplateCache;
    public DualCache<MyEmojiTemplateSearchResult> templateSearchCache;
    public DualCache<MyEmojiZBTemplateSearchResult> zbTemplateSearchCache;
    public DualCache<MyEmojiPageCache> emojiPageCache;
    public DualCache<MyHttpResList<MyStickerItem>> stickerCache;
    public DualCache<MyHttpResList<MyStickerFeautureItem>> stickerFeatureCache;
    public DualCache<MyHttpResList<MyFeatureResourceTag>> featureTagCache;
    public DualCache<MyHttpResList<String>> keywordCache;
    public DualCache<MyEmojiSearchResult> searchCache;
    public DualCache<MyEmojiSettingsResult> settingsCache;
    public DualCache<MyHttpResList<MyCommentItem>> commentCache;
    public DualCache<MyHttpResList<MyCommentNoticeItem>> commentNoticeCache;
    /**
     * RAM-only cache of decoded drawables; its SizeOf in initDrawableCache charges by pixel count
     * rather than by entry count.
     */
    public DualCache<DrawableEntry> drawableCache;

    public final String defaultKeyword = "";
    /**
     * Embedded into the sticker category cache key by getStickerCategories and
     * getStickerCategoriesAsync, so the two read the same entry only while this value is unchanged
     * between calls.
     */
    public String currentKeyword = "";
    /**
     * Shared HttpManage singleton; initCaches calls its init with the context, and every server
     * request in this class goes through it.
     */
    public HttpManage httpManager = HttpManage.getInstance();

    /**
     * Lock object guarding cleanupTimer; both scheduleDiskCleanup and cleanExpiredCache take it
     * before touching the timer.
     */
    public Object timerLock;
    public Timer cleanupTimer;
    /**
     * Wall-clock milliseconds of the last scheduleSync call that actually started a refresh; the
     * constructor sets zero so the first call always passes the 30-second throttle.
     */
    public long lastSyncTime;
    public int cleanupIntervalMs = 5 * 60 * 1000;
    public int syncIntervalMs = 30 * 1000;
    public final int requestTimeoutMs = 5000;
    /**
     * (resId, opType) pairs for favorite requests currently in flight from syncFavorites; guarded
     * by synchronizing on the list itself in addPendingOp and removePendingOp.
     */
    public ArrayList<Pair<String, Boolean>> pendingOps = new ArrayList<>();
    /**
     * resIds with a like request in flight from syncLikes; guarded by synchronizing on the set
     * itself, so one resId is never sent twice at once.
     */
    public HashSet<String> pendingLikeKeys = new HashSet<>();

    /**
     * 300 MiB (314572800 bytes); when free space is low, cleanExpiredCache deletes files until the
     * cache folder would shrink by the amount it exceeds this size.
     */
    public long targetCacheSize = 300 * 1024 * 1024;
    /**
     * Bytes counted by addCacheBytes since the last reset; once the total passes maxDiskCacheSize
     * a cleanup is scheduled and the counter returns to zero. Atomic because downloads may report
     * from several threads.
     */
    public AtomicInteger cacheBytesWritten = new AtomicInteger(0);
    public final long maxDiskCacheSize = 10485760L;
    public final int keywordLimit = 20;

    /**
     * Memo for getUserSettingRegion; null means not yet resolved, and once set it is returned
     * without reading settings again.
     */
    public String cachedRegion;

    public final String favoriteListKey = "emojiuserfavlist";

    /**
     * Eagerly created instance returned by getInstance; the constructor only sets lastSyncTime and
     * timerLock, so no cache, downloader or HTTP setup exists until initCaches runs.
     */
    public static EmojiDataLayer instance = new EmojiDataLayer();

    public Object pendingLock = new Object();

    /**
     * Disk budget in bytes (10 MiB) passed to each DualCache disk layer on its own, so the limit
     * applies per cache, not to all of them together.
     */
    public int diskCacheMaxBytes = 10 * 1024 * 1024;

    /**
     * Universal Image Loader downloader created in initCaches; downloadBytes uses it to open
     * content and drawable URIs, so it is null before initialization.
     */
    public BaseImageDownloader imageLoader;

    /**
     * Builds the three plain-template caches. Each RAM layer gets one fifteenth of the JVM's
     * currently free heap, e.g. 62914560 bytes (60 MiB) free gives 4194304 bytes per cache, and
     * each disk layer stores Gson JSON passed through CipherUtils.transform. Template list caches
     * keep their files in the emojitemplates folder; the search cache does not.
     */
    public void initEmojiCaches() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        // A free-memory reading of 0 or 1 falls back to 1048576 bytes, so the RAM budgets computed
        // from it are never zero.
        final long memLimit = freeMemory <= 1L ? 1048576L : freeMemory;
        File templateCacheDir = FileUtils.getNamedDir("emojitemplates", getContext());

        // The two list caches write into this folder, so it is created before any Builder is given
        // it.
        if (!templateCacheDir.isDirectory()) {
            templateCacheDir.mkdirs();
        }
        {
            // The Builders are raw-typed with MyHttpResList.class because a generic element type
            // cannot be written as a class literal; the serializers below restore the full type
            // with TypeToken.
            Builder templateBuilder = new Builder<>("httpemojitemplatereslist", CACHE_VERSION, MyHttpResList.class);
            Builder featureTemplateBuilder = new Builder<>("httpfeatureemojitemplatereslist", CACHE_VERSION, MyHttpResList.class);
            Builder templateSearchBuilder = new Builder<>("httpemojitemplatesearchcache", CACHE_VERSION, MyEmojiTemplateSearchResult.class);
            // sizeOf charges 40 units per list element plus one extra slot, e.g. a 10-item list
            // counts as 440 and a null value or null list counts as 40; the RAM layer evicts
            // entries once the charged total passes its budget.
            emojiTemplateCache = templateBuilder.useReferenceInRam((int) memLimit / 15, new SizeOf<MyHttpResList<MyEmojiTemplate>>() {
                private final int entrySize = 40;

                @Override
                public int sizeOf(MyHttpResList<MyEmojiTemplate> value) {
                    if (value != null && value.resList != null) {
                        return (value.resList.size() + 1) * this.entrySize;
                    }
                    return this.entrySize;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, templateCacheDir, new CacheSerializer<MyHttpResList<MyEmojiTemplate>>() {
                @Override
                public MyHttpResList<MyEmojiTemplate> fromString(String src) {
                    try {
                        String V2SecretKey = "";
                        // Stored disk text goes through CipherUtils.transform before Gson parses
                        // it, and toString applies the same call after serializing, so both
                        // directions must keep using the same key argument or stored entries stop
                        // parsing.
                        src = CipherUtils.transform(src, V2SecretKey);
                        // The anonymous TypeToken subclass captures MyHttpResList<MyEmojiTemplate>
                        // at runtime; parsing with the raw class would lose the element type and
                        // leave list elements as generic maps.
                        MyHttpResList<MyEmojiTemplate> result = new com.google.gson.Gson().fromJson(src, new com.google.gson.reflect.TypeToken<MyHttpResList<MyEmojiTemplate>>() {
                        }.getType());
                        return result;
                    } catch (Exception f) {
                        // Any transform or parse failure is logged together with the stored text
                        // and turned into a null result rather than thrown to the cache.
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), f);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyEmojiTemplate> value) {
                    try {
                        String result = new com.google.gson.Gson().toJson(value, new com.google.gson.reflect.TypeToken<MyHttpResList<MyEmojiTemplate>>() {
                        }.getType());
                        String V2SecretKey = "";
                        result = CipherUtils.transform(result, V2SecretKey);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();
            // Same layout as the template list cache, but each feature entry is charged 50 units,
            // e.g. a 10-item list counts as 550.
            featureTemplateCache = featureTemplateBuilder.useReferenceInRam((int) memLimit / 15, new SizeOf<MyHttpResList<MyEmojiTemplateFeautureReturn>>() {
                private final int entrySize = 50;

                @Override
                public int sizeOf(MyHttpResList<MyEmojiTemplateFeautureReturn> value) {
                    if (value != null && value.resList != null) {
                        return (value.resList.size() + 1) * this.entrySize;
                    }
                    return this.entrySize;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, templateCacheDir, new CacheSerializer<MyHttpResList<MyEmojiTemplateFeautureReturn>>() {
                @Override
                public MyHttpResList<MyEmojiTemplateFeautureReturn> fromString(String src) {
                    try {
                        String V2SecretKey = "";
                        src = CipherUtils.transform(src, V2SecretKey);
                        MyHttpResList<MyEmojiTemplateFeautureReturn> result = new com.google.gson.Gson().fromJson(src, new com.google.gson.reflect.TypeToken<MyHttpResList<MyEmojiTemplateFeautureReturn>>() {
                        }.getType());
                        return result;
                    } catch (Exception f) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), f);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyEmojiTemplateFeautureReturn> value) {
                    try {
                        String result = new com.google.gson.Gson().toJson(value, new com.google.gson.reflect.TypeToken<MyHttpResList<MyEmojiTemplateFeautureReturn>>() {
                        }.getType());
                        String V2SecretKey = "";
                        result = CipherUtils.transform(result, V2SecretKey);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();
            // Search results are charged 30 units per resource plus one. Its disk layer uses the
            // useSerializerInDisk overload taking a boolean and the Context instead of the
            // emojitemplates folder, so these files are placed where DualCache chooses.
            templateSearchCache = templateSearchBuilder.useReferenceInRam((int) memLimit / 15, new SizeOf<MyEmojiTemplateSearchResult>() {
                private final int entrySize = 30;

                @Override
                public int sizeOf(MyEmojiTemplateSearchResult value) {
                    if (value != null && value.resources != null) {
                        return (value.resources.size() + 1) * this.entrySize;
                    }
                    return this.entrySize;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, true, new CacheSerializer<MyEmojiTemplateSearchResult>() {
                @Override
                public MyEmojiTemplateSearchResult fromString(String src) {
                    try {
                        String V2SecretKey = "";
                        src = CipherUtils.transform(src, V2SecretKey);
                        // The result type is not generic, so Gson is given the class directly and
                        // no TypeToken is needed.
                        MyEmojiTemplateSearchResult result = new com.google.gson.Gson().fromJson(src, MyEmojiTemplateSearchResult.class);
                        return result;
                    } catch (Exception f) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), f);
                    }
                    return null;
                }

                @Override
                public String toString(MyEmojiTemplateSearchResult value) {
                    try {
                        String result = new com.google.gson.Gson().toJson(value);
                        String V2SecretKey = "";
                        result = CipherUtils.transform(result, V2SecretKey);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }, getContext()).build();
        }
    }

    /**
     * Builds the four ZB template caches the same way as initEmojiCaches, using the
     * emojizbtemplates folder for the list, class and feature caches; the search cache again uses
     * the boolean-and-Context disk overload. RAM budgets are one fifteenth of free heap each, with
     * the same 1 MiB floor.
     */
    public void initZbTemplateCaches()
    {
        long freeMemory = Runtime.getRuntime().freeMemory();
        final long memoryCacheSize = freeMemory <= 1L ? 1048576L : freeMemory;

        File subDir = FileUtils.getNamedDir("emojizbtemplates", this.getContext());
        if(!subDir.isDirectory()) {
            subDir.mkdirs();
        }

        {

            Builder builder = new Builder<>("httpemojizbtemplatereslist", CACHE_VERSION, MyHttpResList.class);
            Builder classBuilder = new Builder<>("httpemojizbtemplateclasslist", CACHE_VERSION, MyHttpResList.class);
            Builder featureBuilder = new Builder<>("httpfeatureemojizbtemplatereslist", CACHE_VERSION, MyHttpResList.class);
            Builder searchBuilder = new Builder<>("httpemojizbtemplatesearchcache", CACHE_VERSION, MyEmojiZBTemplateSearchResult.class);

            // 40 units per template plus one, e.g. 25 templates count as 1040; the class list
            // below uses the same rate and the feature list 50.
            zbTemplateCache = builder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyEmojiZBTemplate>>() {
                private final int entrySize = 40;

                @Override
                public int sizeOf(MyHttpResList<MyEmojiZBTemplate> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, subDir, new CacheSerializer<MyHttpResList<MyEmojiZBTemplate>>() {
                @Override
                public MyHttpResList<MyEmojiZBTemplate> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // TypeToken keeps the MyEmojiZBTemplate element type that the raw Builder
                        // class cannot carry.
                        Type type = new TypeToken<MyHttpResList<MyEmojiZBTemplate>>() {
                        }.getType();
                        MyHttpResList<MyEmojiZBTemplate> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyEmojiZBTemplate> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyEmojiZBTemplate>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Class lists share the template folder and the 40-unit rate, so both compete for the
            // same disk directory but keep separate budgets.
            zbTemplateClassCache = classBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyEmojiZBTemplateClass>>() {
                private final int entrySize = 40;

                @Override
                public int sizeOf(MyHttpResList<MyEmojiZBTemplateClass> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, subDir, new CacheSerializer<MyHttpResList<MyEmojiZBTemplateClass>>() {
                @Override
                public MyHttpResList<MyEmojiZBTemplateClass> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyEmojiZBTemplateClass>>() {
                        }.getType();
                        MyHttpResList<MyEmojiZBTemplateClass> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyEmojiZBTemplateClass> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyEmojiZBTemplateClass>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Feature ZB lists are charged 50 units per entry plus one.
            featureZbTemplateCache = featureBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyEmojiZBTemplateFeautureReturn>>() {
                private final int entrySize = 50;

                @Override
                public int sizeOf(MyHttpResList<MyEmojiZBTemplateFeautureReturn> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, subDir, new CacheSerializer<MyHttpResList<MyEmojiZBTemplateFeautureReturn>>() {
                @Override
                public MyHttpResList<MyEmojiZBTemplateFeautureReturn> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyEmojiZBTemplateFeautureReturn>>() {
                        }.getType();
                        MyHttpResList<MyEmojiZBTemplateFeautureReturn> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyEmojiZBTemplateFeautureReturn> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyEmojiZBTemplateFeautureReturn>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // ZB search results are charged 30 units per resource plus one and stored through the
            // boolean-and-Context disk overload.
            zbTemplateSearchCache = searchBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyEmojiZBTemplateSearchResult>() {
                private final int entrySize = 30;

                @Override
                public int sizeOf(MyEmojiZBTemplateSearchResult value) {
                    if (value == null || value.resources == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resources.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, true, new CacheSerializer<MyEmojiZBTemplateSearchResult>() {
                @Override
                public MyEmojiZBTemplateSearchResult fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        MyEmojiZBTemplateSearchResult result = gson.fromJson(src, MyEmojiZBTemplateSearchResult.class);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyEmojiZBTemplateSearchResult value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String dst = gson.toJson(value);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }, getContext()).build();
        }
    }
    /**
     * Builds the nine caches used regardless of app name: cached emoji pages, sticker lists,
     * sticker features, comments, comment notices, feature tags, keyword lists, search results and
     * settings. All except the search cache store their files in the emojis folder; every RAM
     * layer gets one fifteenth of free heap.
     */
    public void initStickerAndPageCaches() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        final long memoryCacheSize = freeMemory <= 1L ? 1048576L : freeMemory;

        File diskCacheDir = FileUtils.getNamedDir("emojis", this.getContext());
        if (!diskCacheDir.isDirectory()) {
            diskCacheDir.mkdirs();
        }
        {

            Builder emojiPageCacheFiBuilder = new Builder<>("httpfeaturereslist", CACHE_VERSION, MyEmojiPageCache.class);
            Builder stickerBuilder = new Builder<>("httpstickerreslist", CACHE_VERSION, MyHttpResList.class);
            Builder stickerFeatureBuilder = new Builder<>("httpstickerfeaturereslist", CACHE_VERSION, MyHttpResList.class);
            Builder commentBuilder = new Builder<>("httpfeaturecommentreslist", CACHE_VERSION, MyHttpResList.class);
            Builder commentNoticeBuilder = new Builder<>("featureCommentNoticeCacheName", CACHE_VERSION, MyHttpResList.class);
            Builder featureTagBuilder = new Builder<>("httpfeaturetaglist", CACHE_VERSION, MyHttpResList.class);
            Builder keywordBuilder = new Builder<>("httpautokeywordlist", CACHE_VERSION, MyHttpResList.class);
            Builder emojiSearchBuilder = new Builder<>("httpsearchcache", CACHE_VERSION, MyEmojiSearchResult.class);
            Builder settingsBuilder = new Builder<>("httpsettinglistcache", CACHE_VERSION, MyEmojiSettingsResult.class);

            // Page cache entries are charged 40 units per element of cachedPages plus one; the
            // TypeToken below keeps MyEmojiItem as the page element type.
            emojiPageCache = emojiPageCacheFiBuilder
                    .useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyEmojiPageCache<MyEmojiItem>>() {
                        private final int entrySize = 40;

                        @Override
                        public int sizeOf(MyEmojiPageCache<MyEmojiItem> value) {
                            if (value == null || value.cachedPages == null) {
                                return entrySize;
                            }
                            int size = entrySize * (value.cachedPages.size() + 1);
                            return size;
                        }
                    })
                    .useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyEmojiPageCache<MyEmojiItem>>() {
                        @Override
                        public MyEmojiPageCache<MyEmojiItem> fromString(String src) {
                            try {
                                String secretKey = "";
                                src = CipherUtils.transform(src, secretKey);
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                Type type = new TypeToken<MyEmojiPageCache<MyEmojiItem>>() {
                                }.getType();
                                MyEmojiPageCache<MyEmojiItem> result = gson.fromJson(src, type);
                                return result;
                            } catch (Exception e) {
                                Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                            }
                            return null;
                        }

                        @Override
                        public String toString(MyEmojiPageCache<MyEmojiItem> value) {
                            try {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                Type type = new TypeToken<MyEmojiPageCache<MyEmojiItem>>() {
                                }.getType();
                                String dst = gson.toJson(value, type);
                                String secretKey = "";
                                dst = CipherUtils.transform(dst, secretKey);
                                return dst;
                            } catch (Exception e) {
                                Log.e("MyDataLayer", String.format("Failed to toString"), e);
                            }
                            return null;
                        }
                    })
                    .build();

            // Sticker lists are charged 50 units per item plus one; this cache also holds the
            // user's used-sticker list under the key "stickeruseruselist".
            stickerCache = stickerBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyStickerItem>>() {
                private final int entrySize = 50;

                @Override
                public int sizeOf(MyHttpResList<MyStickerItem> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyHttpResList<MyStickerItem>>() {
                @Override
                public MyHttpResList<MyStickerItem> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyStickerItem>>() {
                        }.getType();
                        MyHttpResList<MyStickerItem> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyStickerItem> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyStickerItem>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Sticker feature lists use the same 50-unit rate as sticker lists.
            stickerFeatureCache = stickerFeatureBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyStickerFeautureItem>>() {
                private final int entrySize = 50;

                @Override
                public int sizeOf(MyHttpResList<MyStickerFeautureItem> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyHttpResList<MyStickerFeautureItem>>() {
                @Override
                public MyHttpResList<MyStickerFeautureItem> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyStickerFeautureItem>>() {
                        }.getType();
                        MyHttpResList<MyStickerFeautureItem> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyStickerFeautureItem> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyStickerFeautureItem>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Comments are charged 100 units per item plus one, the highest rate here, e.g. 20
            // comments count as 2100.
            commentCache = commentBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyCommentItem>>() {
                private final int entrySize = 100;

                @Override
                public int sizeOf(MyHttpResList<MyCommentItem> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyHttpResList<MyCommentItem>>() {
                @Override
                public MyHttpResList<MyCommentItem> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyCommentItem>>() {
                        }.getType();
                        MyHttpResList<MyCommentItem> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyCommentItem> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyCommentItem>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Comment notices use the same 100-unit rate as comments.
            commentNoticeCache = commentNoticeBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyCommentNoticeItem>>() {
                private final int entrySize = 100;

                @Override
                public int sizeOf(MyHttpResList<MyCommentNoticeItem> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyHttpResList<MyCommentNoticeItem>>() {
                @Override
                public MyHttpResList<MyCommentNoticeItem> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyCommentNoticeItem>>() {
                        }.getType();
                        MyHttpResList<MyCommentNoticeItem> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyCommentNoticeItem> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyCommentNoticeItem>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Feature tags are charged 20 units per tag plus one; addRecentSearch keeps the
            // recent-search history in this cache under "emojisearchrecentlist".
            featureTagCache = featureTagBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<MyFeatureResourceTag>>() {
                private final int entrySize = 20;

                @Override
                public int sizeOf(MyHttpResList<MyFeatureResourceTag> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resList.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyHttpResList<MyFeatureResourceTag>>() {
                @Override
                public MyHttpResList<MyFeatureResourceTag> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyFeatureResourceTag>>() {
                        }.getType();
                        MyHttpResList<MyFeatureResourceTag> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<MyFeatureResourceTag> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<MyFeatureResourceTag>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Unlike the other caches, keyword lists are charged 20 plus the character length of
            // every string, e.g. ["cat", "dog"] counts as 26.
            keywordCache = keywordBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyHttpResList<String>>() {
                private final int entrySize = 20;

                @Override
                public int sizeOf(MyHttpResList<String> value) {
                    if (value == null || value.resList == null) {
                        return entrySize;
                    }
                    int size = entrySize;
                    for (String res : value.resList) {
                        size += res.length();
                    }
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyHttpResList<String>>() {
                @Override
                public MyHttpResList<String> fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<String>>() {
                        }.getType();
                        MyHttpResList<String> result = gson.fromJson(src, type);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyHttpResList<String> value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new TypeToken<MyHttpResList<String>>() {
                        }.getType();
                        String dst = gson.toJson(value, type);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();

            // Search results are charged 30 units per resource plus one and use the
            // boolean-and-Context disk overload, like the template search caches.
            searchCache = emojiSearchBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyEmojiSearchResult>() {
                private final int entrySize = 30;

                @Override
                public int sizeOf(MyEmojiSearchResult value) {
                    if (value == null || value.resources == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.resources.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, true, new CacheSerializer<MyEmojiSearchResult>() {
                @Override
                public MyEmojiSearchResult fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        MyEmojiSearchResult result = gson.fromJson(src, MyEmojiSearchResult.class);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyEmojiSearchResult value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String dst = gson.toJson(value);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }, getContext()).build();

            // Settings are charged 10 units per key2values entry plus one.
            settingsCache = settingsBuilder.useReferenceInRam((int) memoryCacheSize / 15, new SizeOf<MyEmojiSettingsResult>() {
                private final int entrySize = 10;

                @Override
                public int sizeOf(MyEmojiSettingsResult value) {
                    if (value == null || value.key2values == null) {
                        return entrySize;
                    }
                    int size = entrySize * (value.key2values.size() + 1);
                    return size;
                }
            }).useSerializerInDisk(diskCacheMaxBytes, diskCacheDir, new CacheSerializer<MyEmojiSettingsResult>() {
                @Override
                public MyEmojiSettingsResult fromString(String src) {
                    try {
                        String secretKey = "";
                        src = CipherUtils.transform(src, secretKey);
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        MyEmojiSettingsResult result = gson.fromJson(src, MyEmojiSettingsResult.class);
                        return result;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to fromJson,src:%s", src), e);
                    }
                    return null;
                }

                @Override
                public String toString(MyEmojiSettingsResult value) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        String dst = gson.toJson(value);
                        String secretKey = "";
                        dst = CipherUtils.transform(dst, secretKey);
                        return dst;
                    } catch (Exception e) {
                        Log.e("MyDataLayer", String.format("Failed to toString"), e);
                    }
                    return null;
                }
            }).build();
        }
    }

    /**
     * RAM-only cache (noDisk) whose budget is one eighth of free heap, larger than the one
     * fifteenth given to each list cache.
     */
    public void initDrawableCache() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        long memLimit = freeMemory <= 1L ? 1048576L : freeMemory;
        drawableCache = new Builder<DrawableEntry>("drawablecache", CACHE_VERSION, DrawableEntry.class).useReferenceInRam((int) memLimit / 8, new SizeOf<DrawableEntry>() {
            private final int entrySize = 60;

            @Override
            public int sizeOf(DrawableEntry entry) {
                // Estimates four bytes per pixel plus 60, e.g. a 100x100 drawable counts 40060; a
                // drawable without intrinsic size reports -1 for both sides, giving 64.
                return entry.drawable.getIntrinsicHeight() * entry.drawable.getIntrinsicWidth() * 4 + entrySize;
            }
        }).noDisk().build();
    }

    /**
     * Builds the sticker/page and drawable caches, adds the template caches only for the
     * "snapemoji" app name, then requests a throttled settings refresh and initializes
     * VipRepository. Each call replaces the DualCache objects it builds with new ones.
     */
    public void initAllCaches() {
        initStickerAndPageCaches();
        initDrawableCache();
        if ("snapemoji".equals(MySetting.getAppName())) {
            initEmojiCaches();
            initZbTemplateCaches();
        }
        scheduleSync(null);
        VipRepository.init();
    }

    /**
     * Only sets the sync throttle and the timer lock; everything else waits for initCaches.
     */
    public EmojiDataLayer() {
        this.lastSyncTime = 0;
        this.timerLock = new Object();
    }

    public static EmojiDataLayer getInstance() {
        return instance;
    }

    /**
     * Converts a search hit into a MyEmojiItem: URLs and resId are copied, fileExt is taken from
     * the HQ URL, and tag strings become MyTag objects. Explicit size objects win; otherwise the
     * HQ and MQ sizes are built from the hd and md width and height fields. lqSize has no fallback
     * and is copied only when present.
     */
    public static MyEmojiItem toEmojiItem(MyEmojiSearchItem searchItem) {
        MyEmojiItem item = new MyEmojiItem();
        item.hqImageUrl = searchItem.hqImageUrl;
        item.resId = searchItem.resId;
        item.ldImageUrl = searchItem.ldImageUrl;
        item.mdImageUrl = searchItem.mdImageUrl;
        item.webpUrl = searchItem.webpUrl;
        item.webpPreviewUrl = searchItem.webpPreviewUrl;
        item.fileExt = FileUtils.getExtension(searchItem.hqImageUrl);
        item.tags = new ArrayList<>();
        if (searchItem.hqSize != null) {
            item.hqSize = searchItem.hqSize;
        } else {
            MySize size = new MySize();
            item.hqSize = size;
            size.height = searchItem.hdImageHeight;
            size.width = searchItem.hdImageWidth;
        }
        if (searchItem.mqSize != null) {
            item.mqSize = searchItem.mqSize;
        } else {
            MySize size = new MySize();
            item.mqSize = size;
            size.height = searchItem.mdImageHeight;
            size.width = searchItem.mdImageWidth;
        }
        if (searchItem.lqSize != null) {
            item.lqSize = searchItem.lqSize;
        }
        // A null or empty tag list leaves item.tags as the empty list created above, never null.
        if (searchItem.tags != null && searchItem.tags.size() > 0) {
            for (String tagName : searchItem.tags) {
                MyTag tag = new MyTag();
                tag.tag = tagName;
                item.tags.add(tag);
            }
        }
        return item;
    }

    /**
     * getUserSettingRegion reads the same string as a literal, so this constant and that literal
     * must stay equal.
     */
    public final String REGION_CACHE_KEY = "emojisettinguserregionkey";
    /**
     * Returns the memoized region, otherwise the stored setting; a missing, empty or unreadable
     * setting yields "all". The result is memoized including the "all" fallback, so a region saved
     * later is not seen until cachedRegion is cleared.
     */
    public String getUserSettingRegion() {
        String region = this.cachedRegion;
        if (region != null) {
            return region;
        }

        try {
            region = MySetting.getInstance().getString("emojisettinguserregionkey");
            if (region != null && region.length() > 0) {
                this.cachedRegion = region;
                return region;
            }
        } catch (Exception e) {
            Log.e("MyDataLayer", "getCurrentUserSettingRegion: ", e);
        }

        this.cachedRegion = "all";
        return "all";
    }

    /**
     * Process-wide memo from raw key to lowercase MD5, guarded by synchronizing on the map itself
     * in getUniqueCacheKey.
     */
    public static HashMap<String, String> keyCache = new HashMap<>();
    /**
     * Turns an arbitrary key into a lowercase MD5 string so it can serve as a cache entry name,
     * reusing earlier results from keyCache. When hashing fails or yields nothing, the raw key is
     * returned instead.
     */
    public static String getUniqueCacheKey(String key) {
        synchronized (keyCache) {
            String uniqueKey = keyCache.get(key);
            if(uniqueKey != null && uniqueKey.length() > 0) {
                return uniqueKey;
            }
            try {
                uniqueKey = Md5Utils.md5OfString(key);
                // An empty hash result is returned as the raw key and not memoized, so the next
                // call hashes again.
                if(uniqueKey == null || uniqueKey.length() <= 0) {
                    return key;
                }

                uniqueKey = uniqueKey.toLowerCase();
                // Instead of evicting single entries, the memo is emptied once it holds more than
                // 1000 keys, bounding memory at the cost of rehashing afterwards.
                if (keyCache.size() > 1000) {
                    keyCache.clear();
                }

                keyCache.put(key, uniqueKey);
                return uniqueKey;
            } catch (Exception e) {
                Log.e("MyDataLayer", "getUniqueAndValidCacheKey: ", e);
            }
            // Reached only after an exception in hashing; the raw key is returned and nothing is
            // memoized.
            return key;
        }
    }

    /**
     * Marker type passed through scheduleSync to SettingsRefreshTask; it declares no methods.
     */
    public interface SyncCallback {
    }

    /**
     * Lazily initializes the layer from the top activity; when no activity is on top it does
     * nothing, so the caches may still be uninitialized afterwards.
     */
    public void ensureInitialized() {
        if (!ready && AppBootstrap.getTopActivity() != null) {
            this.initCaches(AppBootstrap.getTopActivity());
        }
    }

    /**
     * Returns true only for the caller that inserts the key, which lets syncLikes send at most one
     * request per resId at a time; removePendingLike releases the claim.
     */
    public boolean addPendingLike(String key) {
        synchronized (pendingLikeKeys) {
            if(!pendingLikeKeys.contains(key)) {
                pendingLikeKeys.add(key);
                return true;
            }
        }
        return false;
    }
    /**
     * One-time setup guarded by the inherited ready flag: calls after the first return early,
     * except that attach still runs.
     */
    @Override
    public void initCaches(Context context) {
        AppLog.error("MyDataLayer", "init datalayer,init:%s", ready);
        // attach runs before the ready check, so every call re-attaches the given context even
        // when the remaining setup is skipped.
        this.attach(context);
        // Check-and-set under the instance lock lets concurrent callers run the rest only once;
        // ready stays true even if a later step throws.
        synchronized (this) {
            if (ready == true) {
                return;
            }
            ready = true;
        }

        super.initCaches(context);
        imageLoader = new BaseImageDownloader(context);
        // Starts the cleanup timer, whose first run comes one second later.
        scheduleDiskCleanup();

        httpManager.init(context);

        // With this flag true, none of the DualCache fields are built here, and scheduleSync and
        // VipRepository.init are not called from this path.
        if (!MySetting.isGplayBuild()) {
            initAllCaches();
        }
    }

    /**
     * Replaces any existing timer with a new daemon Timer that calls cleanExpiredCache after 1
     * second, then every 300000 ms (5 minutes). cleanExpiredCache cancels and clears this timer as
     * its first step, so each call here yields one cleanup pass; addCacheBytes calls this again
     * when enough bytes are written.
     */
    public void scheduleDiskCleanup() {
        try {
            synchronized (this.timerLock) {
                if (this.cleanupTimer != null) {
                    this.cleanupTimer.cancel();
                }
                // The second argument makes the timer thread a daemon, so it does not keep the
                // process alive.
                this.cleanupTimer = new Timer("test", true);
                this.cleanupTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EmojiDataLayer.this.cleanExpiredCache();
                    }
                }, 1000L, 300000L);
            }
        } catch (Exception e) {
            // Timer creation or scheduling errors are logged and the layer carries on without
            // cleanup.
            Log.e("MyDataLayer", "initImageDiskCache: ", e);
        }
    }

    /**
     * Resends favorite requests for records the local table has not marked as confirmed, fetched
     * by EmojiFavoriteItem.getNotSuccessLikeItems(0, 20). Each resId is claimed in pendingOps
     * before sending and released on error or after the success handling.
     */
    public void syncFavorites() {
        ArrayList<String> faillist = EmojiFavoriteItem.getNotSuccessLikeItems(0, 20);
        if (faillist.size() > 0) {
            for (String resId : faillist) {
                // A false return means a request for this resId is already in flight, so it is
                // skipped this round.
                if (this.addPendingOp(resId, true)) {
                    this.httpManager.setEmojiFavorite(resId, true, new HttpManage.ProgressCallback<MyHttpReturnValue<MyEmojiItem>>() {
                        public void onProgress3(String url, long progress, long total) {
                        }

                        public void onError(HttpManage.eTYNetworkStatus status, Exception e) {
                            EmojiDataLayer.this.removePendingOp(resId, true);
                        }

                        public void onSuccess(MyHttpReturnValue<MyEmojiItem> value) {
                            try {
                                // Only an OK reply carrying the item writes it to the favorites
                                // table and posts RES_FAV_CHANGE_EVENT with resid, value true and
                                // the item.
                                if (value != null && value.isOk()) {
                                    if (value.value != null) {
                                        ArrayList<MyEmojiItem> emojiList = new ArrayList();
                                        emojiList.add(value.value);
                                        EmojiFavoriteItem.addItemIntoDB(emojiList, true, false);
                                        HashMap<String, Object> data = new HashMap();
                                        data.put("resid", resId);
                                        data.put("value", true);
                                        data.put("item", value.value);
                                        EventBus.post("RES_FAV_CHANGE_EVENT", data);
                                    }
                                }
                            } finally {
                                // The finally block releases the claim even if the database write
                                // or event posting throws, so the resId can be retried later.
                                EmojiDataLayer.this.removePendingOp(resId, true);
                            }
                        }
                    });
                }
            }
        }

    }
    /**
     * Maps the caller's page onto 40-item cache pages and submits an EmojiListLoadTask, returning
     * its TaskHandle. For pageSize 20 and pageIndex 3, offset is 60, cache page index 1 and cache
     * page start 40. pageSize must divide 40 (1, 2, 4, 5, 8, 10, 20 or 40); otherwise the
     * exception is caught here, onFailed runs on the main thread with tag 1, and null is returned.
     */
    public Object getEmojiPageAsync(int pageIndex, int pageSize, String keyword, boolean useCache, ResultListener<List<MyEmojiItem>> listener) {

        Object task = null;

        try {
            final int offset = pageSize * pageIndex;
            final int cachePageSize = 40;
            int cachePageIndex = offset / cachePageSize;
            int cachePageStart = cachePageIndex * cachePageSize;
            // The check comes after the offsets are computed; a pageSize of 0 makes the modulus
            // throw ArithmeticException, which the same catch reports through the listener.
            if (cachePageSize % pageSize != 0 ) {
                throw new InvalidParameterException("itemsperpage is wrong,itemspage:" + pageSize);
            }

            String cacheKey = getUniqueCacheKey(String.format("", keyword != null ? keyword : "", cachePageSize, cachePageIndex));
            TaskHandle t = new TaskHandle();
            t.task = null;
            // The same handle is given to the task and returned to the caller, so cancelRequest
            // can reach the Future.
            t.future = TaskRunner.getExecutor().submit(new EmojiListLoadTask(this, cacheKey, offset, cachePageStart, pageSize, useCache, listener, t, keyword));
            task = t;
            return task;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                final Exception finalE = e;
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(HttpManage.eTYNetworkStatus.Fail, finalE, 1);
                    }
                });
            }

            return task;
        }
    }

    /**
     * Same page mapping as getEmojiPageAsync but submits an EmojiListFetchTask; note the parameter
     * order puts useCache before keyword here. The declared InvalidParameterException is caught
     * inside and reported through onFailed rather than thrown to the caller.
     */
    public Object getEmojiPage(int pageIndex, int pageSize, boolean useCache, String keyword, ResultListener<List<MyEmojiItem>> listener) throws InvalidParameterException {
        Object task = null;

        try {
            final int offset = pageSize * pageIndex;
            final int cachePageSize = 40;
            int cachePageIndex = offset / cachePageSize;
            int cachePageStart = cachePageIndex * cachePageSize;
            if (cachePageSize % pageSize != 0 ) {
                throw new InvalidParameterException("itemsperpage is wrong,itemspage:" + pageSize);
            }

            String cacheKey = getUniqueCacheKey(String.format("", keyword != null ? keyword : "", cachePageSize, cachePageIndex));
            TaskHandle t = new TaskHandle();
            t.task = null;
            t.future = TaskRunner.getExecutor().submit(new EmojiListFetchTask(this, cacheKey, offset, cachePageStart, pageSize, useCache, listener, t, keyword));
            task = t;
            return task;
        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null) {
                final Exception finalE = e;
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(HttpManage.eTYNetworkStatus.Fail, finalE, 1);
                    }
                });
            }

            return task;
        }
    }

    /**
     * Saves an Emoji row and an EmojiLikeItem for every item inside one ActiveAndroid transaction,
     * copying successOnServer onto each like record. If any save throws, endTransaction runs
     * without setTransactionSuccessful and the whole batch is rolled back; a null list fails the
     * precondition before the transaction starts.
     */
    @WorkerThread
    public final void saveLikesInternal(final List<MyEmojiItem> emojis, final boolean successOnServer) {
        Preconditions.checkNotNull(emojis, "emojis is null");
        ActiveAndroid.beginTransaction();

        try {
            for(MyEmojiItem e : emojis) {
                EmojiLikeItem item = new EmojiLikeItem(e);
                Emoji emoji = new Emoji(e);
                emoji.save();
                item.successOnServer = successOnServer;
                item.saveAll();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * A null item fails the precondition on the calling thread; the like is then applied by
     * EmojiLikeToggleTask on the executor.
     */
    public void likeEmojiAsync(final MyEmojiItem res, final boolean successOnServer, ResultListener<Integer> listener) {
        Preconditions.checkNotNull(res, "res of LikeEmoji is null");
        TaskRunner.getExecutor().execute(new EmojiLikeToggleTask(this, successOnServer, res, listener));
    }

    /**
     * Copies up to pageSize elements starting at fromIndex, clamping the end to the list size: 45
     * items with fromIndex 40 and pageSize 20 give items 40 to 44, and a fromIndex at or past the
     * end gives an empty list. A null list or resList also gives an empty list.
     */
    public ArrayList subList(MyHttpResList httpList, int fromIndex, int pageSize) {
        ArrayList result = new ArrayList<>();
        if(httpList != null && httpList.resList != null) {
            int endIndex = Math.min(fromIndex + pageSize, httpList.resList.size());
            for (int i = fromIndex; i < endIndex; i++) {
                result.add(httpList.resList.get(i));
            }
        }

        return result;
    }

    public void refreshUserInfo() {
        this.httpManager.getUserLogin().refreshSession();
        this.httpManager.getUserLogin().reset();
    }

    public String userIdCache = "";
    public String userNameCache = null;
    public String getCurrentUserId() {
        return this.httpManager.getUserLogin().getUserId();
    }

    /** True while the session is anonymous (no third-party sign-in). */
    public boolean isAnonymous() {
        return this.httpManager.getUserLogin().isAnonymous();
    }

    /**
     * Initializes the layer first when an activity is on top, then returns the login's public
     * info, or null when there is no HTTP manager.
     */
    public TYUserPublicInfo getUserPublicInfo() {
        ensureInitialized();
        if(httpManager != null) {
            return httpManager.getUserLogin().getUserInfo();
        }
        return null;
    }

    /**
     * 判断用户是否登录
     */
    public boolean isUserLoggedIn() {

        // With no HTTP manager this reports logged in (true), not logged out.
        if(this.httpManager != null) {
            return this.httpManager.getUserLogin().isLoggedIn();
        }

        return true;
    }

    /**
     * Synchronous cache read, so it may block on the disk layer; returns the filtered categories,
     * or null when the entry is missing or empty. keywordCache must already be built.
     */
    public List<String> getStickerCategories() {
        String cacheKey = getUniqueCacheKey(String.format("sticker%sallcatagories", currentKeyword));
        MyHttpResList<String> catagories = (MyHttpResList<String>) this.getFromCache(this.keywordCache, cacheKey);
        if(catagories != null && catagories.resList != null && catagories.resList.size() > 0)
            return StickerFilter.filterCategories(catagories.resList);

        return null;
    }

    /**
     * Uses the same key as getStickerCategories and hands loading to CategoryLoadTask on the
     * executor.
     */
    public Object getStickerCategoriesAsync(ResultListener<List<String>> listener) {
        String cacheKey = getUniqueCacheKey(String.format("sticker%sallcatagories", currentKeyword));
        TaskHandle t = new TaskHandle();
        t.future = TaskRunner.getExecutor().submit(new CategoryLoadTask(this, cacheKey, listener, t));
        return t;
    }

    /**
     * Loads the user's used-sticker list from stickerCache on the executor, drops stickers whose
     * image is neither an http URL nor a readable local file, writes the trimmed list back and
     * delivers a copy on the main thread with tag 1. Returns the executor's Future.
     */
    public Object getUsedStickers(final ResultListener<List<MyStickerItem>> listener) {
        return TaskRunner.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                MyHttpResList<MyStickerItem> lst = (MyHttpResList<MyStickerItem>) EmojiDataLayer.this.getFromCache(EmojiDataLayer.this.stickerCache, "stickeruseruselist");
                if (lst == null) {
                    lst = new MyHttpResList<>();
                }

                if (lst.resList == null) {
                    lst.resList = new ArrayList<>();
                }

                // 记录既不是远程地址也不存在于本地的贴纸
                ArrayList<MyStickerItem> invalidItems = new ArrayList<>();
                for (MyStickerItem item : lst.resList) {
                    // Invalid stickers are collected and removed after the loop, because removing
                    // inside the for-each would throw ConcurrentModificationException.
                    if (!UrlUtils.isHttpUrl(item.imageUrl) && !FileUtils.isReadableFile(item.imageUrl)) {
                        invalidItems.add(item);
                        continue;
                    }
                    EmojiDataLayer.this.addLike(item.resId, "stickeruseruselist");
                }

                // The cache entry is rewritten only when at least one sticker was dropped.
                if (invalidItems.size() > 0) {
                    for (MyStickerItem item : invalidItems) {
                        lst.resList.remove(item);
                    }
                    EmojiDataLayer.this.stickerCache.put("stickeruseruselist", lst);
                }

                if (listener != null) {
                    // The delivered list is a clone, so later edits to lst.resList do not change
                    // what the listener holds.
                    final List<MyStickerItem> result = (List<MyStickerItem>) lst.resList.clone();
                    TaskRunner.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(result, 1);
                        }
                    }, 0L);
                }
            }
        });
    }

    /**
     * Returns the stored stamp for the key, or 0 when no row exists; a null or empty key fails the
     * precondition. Blocks on the database.
     */
    @WorkerThread
    public long getStampFromDB(String cacheKey) {
        Preconditions.checkStringNotEmpty(cacheKey, "cachekey of getStampFromDB is null ");
        Stamp stamp = new QueryBuilder().from(Stamp.class).where("key=?", cacheKey).executeSingle();
        if (stamp == null) {
            return 0L;
        }
        return stamp.stamp;
    }

    /**
     * Saves a new Stamp object for the key. On an SQLite error whose message mentions a missing
     * column, it drops the Stamp table and reruns database setup, and in that case the stamp
     * itself is not written; the error is logged either way and not rethrown.
     */
    @WorkerThread
    public void saveStamp(String key, long stamp) {
        Preconditions.checkStringNotEmpty(key, "cachekey of stampdb is null");
        try {
            Stamp record = new Stamp();
            record.key = key;
            record.stamp = stamp;
            record.save();
        } catch (SQLiteException e) {
            if (e.getMessage().contains("no column")) {
                Stamp.deleteTable();
                AppBootstrap.initDatabase(getContext());
            }
            AppLog.errorWithThrowable("MyDataLayer", e);
        }
    }

    /**
     * Same 40-item page mapping for the newest sticker list, submitted as a CachedStickerLoadTask.
     * With keyword "cat", pageSize 10 and pageIndex 5, offset is 50, cache page 1, start 40, and
     * the key hashed is "mystickercatnewlist401". Errors go to onFailed on the main thread and
     * null is returned.
     */
    public Object getStickerNewList(int pageIndex, int pageSize, String keyword, boolean useCache, ResultListener<List<MyStickerItem>> listener) {
        Object task = null;

        try {
            final int offset = pageSize * pageIndex;
            final int cachePageSize = 40;
            int cachePageIndex = offset / cachePageSize;
            int cachePageStart = cachePageIndex * cachePageSize;
            if (cachePageSize % pageSize != 0 ) {
                throw new InvalidParameterException("itemsperpage is wrong,itemspage:" + pageSize);
            }
            String cacheKey = getUniqueCacheKey(String.format("mysticker%snewlist%d%d", keyword != null ? keyword : "",
                    cachePageSize, cachePageIndex));
            TaskHandle t = new TaskHandle();
            t.task = null;
            t.future = TaskRunner.getExecutor().submit(new CachedStickerLoadTask(this, cacheKey, offset, cachePageStart, pageSize, useCache, listener, t, keyword));
            task = t;
        } catch (final Exception e) {
            e.printStackTrace();
            if( listener != null) {
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(HttpManage.eTYNetworkStatus.Fail, e, 1);
                    }
                });
            }
        }

        return task;
    }

    public Object getHotStickers(int pageIndex, int pageSize, boolean useCache, String keyword, final ResultListener<List<MyStickerItem>> listener) throws InvalidParameterException {
        try {
            // Only an empty keyword is sent to the new-sticker list; a null keyword does not equal
            // "" here and continues below with "" in the key.
            if(TextUtils.equals(keyword, "")) {
                return getStickerNewList(pageIndex, pageSize, "", useCache, listener);
            }
            int offset = pageSize * pageIndex;
            int cachePageIndex = offset / 40;
            int cachePageStart = cachePageIndex * 40;
            if (40 % pageSize != 0) {
                throw new InvalidParameterException("itemsperpage is wrong,itemspage:" + pageSize);
            }

            // Hot lists use their own key prefix, so for page 0 with keyword "cat" the key hashed
            // is "MyStickerItemcathotlist400", never colliding with the new-list keys.
            String cacheKey = getUniqueCacheKey(String.format("MyStickerItem%shotlist%d%d", keyword != null ? keyword : "", 40,
                    cachePageIndex));
            TaskHandle t = new TaskHandle();
            t.task = null;
            t.future = TaskRunner.getExecutor().submit(new StickerLoadTask(this, cacheKey, offset, cachePageStart, pageSize, useCache, listener, t, keyword));
            return t;
        } catch (final Exception e) {
            e.printStackTrace();
            if (listener != null) {
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(HttpManage.eTYNetworkStatus.Fail, e, 1);
                    }
                });
            }
        }

        return null;
    }

    /**
     * Unlike likeEmojiAsync there is no null check here; FavoriteTask runs on the executor with
     * the given item.
     */
    public void saveEmojiAsync(final MyEmojiItem res, final boolean successOnServer) {
        TaskRunner.getExecutor().execute(new FavoriteTask(this, successOnServer, res));
    }

    /**
     * Posts RES_DIY_CHANGE_EVENT with value false from an executor thread, not from the caller's
     * thread.
     */
    public void notifyDiyRemoved(final String resid) {
        TaskRunner.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("resid", resid);
                data.put("value", false);
                EventBus.post("RES_DIY_CHANGE_EVENT", data);
            }
        });
    }
    /**
     * Blocking query; true when any like row with this resid exists.
     */
    public boolean isLikedInDb(String resId) {
        return new QueryBuilder().from(EmojiLikeItem.class).where("resid=?", resId).exists();
    }

    /**
     * Runs the like lookup off the main thread and always delivers the result on the main thread
     * with tag 1; listener must not be null.
     */
    public void checkLikedAsync(final String resId, @NonNull final ResultListener<Boolean> listener) {
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                final boolean isLiked = isLikedInDb(resId);
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(isLiked, 1);
                    }
                });
            }
        });
    }

    /**
     * Fetches up to 1000 favorites from the server on a background thread, sending the locally
     * stored stamp. Network errors and non-OK replies fall back to favorites stored in the
     * database; an OK non-empty reply is deduplicated, sorted and delivered, and then written to
     * the database.
     */
    public Object getFavoriteEmojis(@NonNull ResultListener<List<MyEmojiItem>> listener) {
        return TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                // The local stamp travels with the request and is compared with the reply's stamp
                // below to decide whether local records are replaced.
                final long localStamp = getStampFromDB(favoriteListKey);
                httpManager.getFavoriteList(0, 1000, localStamp, new HttpManage.ProgressCallback<MyHttpResList<MyEmojiItem>>() {
                    public void onProgress3(String url, long progress, long total) {
                    }

                    public void onError(HttpManage.eTYNetworkStatus result, Exception e) {
                        // Locally stored favorites (up to 1000) are returned on failure; only an
                        // empty local table turns into onFailed.
                        List<MyEmojiItem> data = EmojiFavoriteItem.queryItems(0, 1000);
                        if (data != null && data.size() > 0) {
                            TaskRunner.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFinish(data, 1);
                                }
                            });
                        } else {
                            TaskRunner.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed(result, e, 1);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(MyHttpResList<MyEmojiItem> lst) {
                        if (lst != null && lst.isOk()) {
                            if (lst.resList != null && lst.resList.size() >= 1) {
                                // Duplicates are removed before sorting so the listener sees each
                                // item once, newest modifiedTime first.
                                lst.resList = ListUtils.distinct(lst.resList);
                                Collections.sort(lst.resList, new Comparator<MyEmojiItem>() {
                                    @Override
                                    public int compare(MyEmojiItem o1, MyEmojiItem o2) {
                                        if (o1 != null && o2 != null && o1.modifiedTime != null && o2.modifiedTime != null) {
                                            return o2.modifiedTime.compareTo(o1.modifiedTime);
                                        } else {
                                            return -1;
                                        }
                                    }
                                });
                                // The listener receives the sorted list before the database is
                                // updated, so a query made from the callback may still see old
                                // rows.
                                TaskRunner.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFinish(lst.resList, 1);
                                    }
                                });

                                // A changed stamp replaces the local copy: every record except
                                // unconfirmed ones is cleared and the new stamp saved before the
                                // server list is added.
                                if (localStamp != lst.stamp) {
                                    EmojiFavoriteItem.clearAllLikeItemExceptNotSuccess();
                                    saveStamp(favoriteListKey, lst.stamp);
                                }

                                EmojiFavoriteItem.addItemIntoDB(lst.resList, true, true);
                                return;
                            }
                            // An OK reply with no items is answered from the database instead of
                            // with an empty list.
                            final List<MyEmojiItem> likes = EmojiFavoriteItem.queryItems(0, 1000);
                            TaskRunner.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFinish(likes, 1);
                                }
                            });
                            return;
                        }
                        // A null or non-OK reply is rerouted to onError with a status message, so
                        // it also gets the local-data fallback.
                        onError(HttpManage.eTYNetworkStatus.Fail,
                                new Exception(lst == null ? "null res"
                                        : String.format("Status:%d,Desc:%s", lst.statuscode, lst.statusdesc)));
                    }
                });
            }
        });
    }

    /**
     * Requests an upload URL for one image by MD5 and extension and maps the single reply item
     * into an UploadTokenInfo. A reply with anything but exactly one item is reported as failure.
     * Unlike most methods here, the listener is called directly from HttpManage's callback rather
     * than posted to the main thread.
     */
    public Object getUploadInfo(String fileMd5, String fileExtWithoutDot, final ResultListener<UploadTokenInfo> listener) {
        // Both arguments must be non-null and non-empty, otherwise checkArgument throws
        // IllegalArgumentException before any request is made.
        Preconditions.checkArgument(fileMd5 != null && fileMd5.length() > 0 && fileExtWithoutDot != null && fileExtWithoutDot.length() > 0,
                "fileExtWithoutDot is null, fileMd5 is null");
        UploadInputInfo info = new UploadInputInfo();
        info.ext = fileExtWithoutDot;
        info.fileType = "image";
        info.md5 = fileMd5;
        ArrayList<UploadInputInfo> inputs = new ArrayList<>();
        inputs.add(info);
        return this.httpManager.fetchUploadUrls(inputs, new HttpManage.ProgressCallback<List<QiNiuUploadUrlItem>>() {
            @Override
            public void onProgress3(String url, long progress, long total) {
            }

            @Override
            public void onError(HttpManage.eTYNetworkStatus status, Exception e) {
                if (listener != null) {
                    listener.onFailed(status, e, 1);
                }
            }

            @Override
            public void onSuccess(List<QiNiuUploadUrlItem> items) {
                if (items != null && items.size() == 1) {
                    UploadTokenInfo tokenInfo = new UploadTokenInfo();
                    QiNiuUploadUrlItem item = items.get(0);
                    tokenInfo.uploadToken = item.uploadToken;
                    tokenInfo.dataStoreUrl = item.dataStoreUrl;
                    tokenInfo.alreadyExists = item.alreadyExists;
                    tokenInfo.savedKey = item.savedKey;
                    if (listener != null) {
                        listener.onFinish(tokenInfo, 1);
                    }
                } else if (listener != null) {
                    listener.onFailed(HttpManage.eTYNetworkStatus.Fail, new Exception("Failed to get upload info"), 1);
                }
            }
        });
    }

    /**
     * Runs on the calling thread and deletes every like row with this resid; no event is posted.
     */
    public void deleteLikeRecord(String resId) {
        (new DeleteQueryBuilder()).from(EmojiLikeItem.class).where("resid= ?", resId).execute();
    }

    // 由 url 生成缓存文件名，http 前缀不参与计算
    public static String cacheKeyFromUrl(String url) {

        if(url == null || url.length() < 4)
            return null;

        String prefix = url.substring(0, 4).toLowerCase();
        String cacheKey = null;
        try {
            if(prefix.equals("http")) {
                String afterHttp = url.substring(4);
                cacheKey = Md5Utils.md5OfString(afterHttp);
            }
            else {
                cacheKey = Md5Utils.md5OfString(url);
            }
        } catch (Exception e) {
            Log.e("MyDataLayer", "cacheKeyFromUrl: " + url, e);
        }
        return cacheKey;
    }

    public final int emojiPageSize = 50;
    public final int commentPageSize = 100;
    /**
     * Wrapper stored in drawableCache; its SizeOf reads drawable, so an entry must hold a non-null
     * drawable before it is put.
     */
    public static class DrawableEntry {
        public Drawable drawable;
    }
    /**
     * Callback used by most asynchronous methods here; every call in this class passes tag 1. The
     * calling thread depends on the method: most post to the main thread, while getUploadInfo
     * calls it from HttpManage's callback.
     */
    public interface ResultListener<T> {
        void onProgress(String resId, long fileSize, long totalFileSize, int tag);
        void onFinish(T result, int tag);
        void onFailed(HttpManage.eTYNetworkStatus statusCode, Exception e, int tag);
    }
    /**
     * Returned by page, search and category requests; cancelRequest prefers task when set and
     * unfinished and otherwise cancels future. Being a non-static inner class, each handle keeps a
     * reference to the data layer.
     */
    public class TaskHandle {
        public Future future;
        public Task task;
    }
    /**
     * Download callbacks with distinct method names; downloadWithProgress adapts them to
     * ResultListener.
     */
    public interface DownloadListener {
        void onProgress2(String sourceUrl, long loadedBytes, long totalBytes);
        void onFailed2(HttpManage.eTYNetworkStatus status, Exception e);
        void onFinish2(String sourceUrl, String savedPath, String fileName);
    }

    /**
     * Forwards each HttpManage download callback to the main thread so listeners can update UI
     * directly; destPath is passed through to the parent callback.
     */
    public class ProgressReportingCallback extends HttpManage.DownloadCallback {
        public long startTime = System.currentTimeMillis();
        public DownloadListener listener;

        public ProgressReportingCallback(String destPath, EmojiDataLayer.DownloadListener listener) {
            super(destPath);
            this.listener = listener;
        }

        @Override
        public void onProgress3(String url, long loadedBytes, long totalBytes) {
            // 在主线程中调用listener，方便UI操作
            if (listener != null) {
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress2(url, loadedBytes, totalBytes);
                    }
                });
            }
        }

        @Override
        public void onError(HttpManage.eTYNetworkStatus status, Exception e) {
            if (listener != null) {
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked again inside the runnable because the field can
                        // be cleared between posting and running.
                        if (listener != null) {
                            listener.onFailed2(status, e);
                        }
                    }
                });
            }
        }

        @Override
        public void onComplete(String url, String savedPath, String fileName) {
            long endTime = System.currentTimeMillis();
            if (listener != null) {
                TaskRunner.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish2(url, savedPath, fileName);
                    }
                });
            }
        }
    }

    /**
     * Upload target returned by getUploadInfo, copied field by field from the single
     * QiNiuUploadUrlItem in the reply.
     */
    public static class UploadTokenInfo {
        public String uploadToken;
        public String dataStoreUrl;
        public boolean alreadyExists;
        public String savedKey;
    }

    /**
     * Moves emj to the front of the user's DIY list in emojiListCache on the executor, then shares
     * it to the server on the calling thread; the share does not wait for the cache update. Only
     * the first earlier entry with the same resId is removed before the insert.
     */
    public void saveDiyEmoji(final MyEmojiItem emj, final String userData, final String extInfo) {
        {
            TaskRunner.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyHttpResList<MyEmojiItem> lst = (MyHttpResList)EmojiDataLayer.this.getFromCache(EmojiDataLayer.this.emojiListCache, "emojiuserdiylist");
                        if (lst == null) {
                            lst = new MyHttpResList();
                        }

                        if (lst.resList == null) {
                            lst.resList = new ArrayList();
                        }

                        int duplicateIndex = -1;

                        for (int i = 0; i < lst.resList.size(); ++i) {
                            MyEmojiItem item = lst.resList.get(i);
                            if (item != null && item.resId != null && item.resId.equals(emj.resId)) {
                                duplicateIndex = i;
                                break;
                            }
                        }

                        if (duplicateIndex != -1) {
                            MyEmojiItem removed = lst.resList.remove(duplicateIndex);
                        }

                        // Index 0 keeps the list newest first.
                        lst.resList.add(0, emj);
                        EmojiDataLayer.this.emojiListCache.put("emojiuserdiylist", lst);
                        HashMap<String, Object> data = new HashMap();
                        data.put("resid", emj.resId);
                        data.put("value", true);
                        data.put("item", emj);
                        EventBus.post("RES_DIY_CHANGE_EVENT", data);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            try {
                // Share errors are printed and not rethrown, so the caller continues even if the
                // request could not start.
                this.httpManager.shareEmoji(emj.resId, userData, (HttpManage.ProgressCallback) null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts a new raw Thread for every call instead of using the shared executor, so concurrent
     * calls each get their own thread.
     */
    public static void runInBackground(final String url, final String hash, final ActionHandler<Boolean, String> callback) {
        Runnable r = new FileUploadTask(url, hash, callback);
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Adapts DownloadListener to ResultListener with tag 1; on finish only the saved path is
     * passed on and the file name is dropped.
     */
    public void downloadWithProgress(String sourceUrl, final CancelChecker cancelChecker, final ResultListener<String> listener) {
        this.downloadFile(sourceUrl, cancelChecker, new DownloadListener() {
            @Override
            public void onProgress2(String sourceUrl, long loadedBytes, long totalBytes) {
                if (listener != null) {
                    listener.onProgress(sourceUrl, loadedBytes, totalBytes, 1);
                }
            }

            @Override
            public void onFailed2(HttpManage.eTYNetworkStatus status, Exception e) {
                if (listener != null) {
                    listener.onFailed(status, e, 1);
                }
            }

            @Override
            public void onFinish2(String sourceUrl, String savedPath, String fileName) {
                if (listener != null) {
                    listener.onFinish(savedPath, 1);
                }
            }
        });
    }

    /**
     * Futures are cancelled through httpManager.cancelTask; TaskHandles are cancelled through
     * their Task or Future. Null and other types are ignored.
     */
    public void cancelRequest(Object handle) {
        if (handle != null) {
            if (handle instanceof Future) {
                this.httpManager.cancelTask(handle);
            } else if (handle instanceof TaskHandle) {
                EmojiDataLayer.TaskHandle t = (EmojiDataLayer.TaskHandle)handle;
                // A Task still running is cancelled through its own cancel and the Future is left
                // alone; the Future is cancelled with interruption only when no unfinished Task is
                // attached.
                if (t.task != null && !t.task.isDone()) {
                    t.task.cancel();
                } else if (t.future != null && !t.future.isDone() && !t.future.isCancelled()) {
                    t.future.cancel(true);
                }
            }

        }
    }

    /**
     * True for http, https, assets, content and drawable URIs as classified by Universal Image
     * Loader's Scheme.ofUri; file URIs and bare paths count as local, e.g. "/sdcard/a.png" returns
     * false.
     */
    public static boolean isRemoteUrl(String url) {
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(url);
        return  scheme == ImageDownloader.Scheme.HTTP
                || scheme == ImageDownloader.Scheme.HTTPS
                || scheme == ImageDownloader.Scheme.ASSETS
                || scheme == ImageDownloader.Scheme.CONTENT
                || scheme == ImageDownloader.Scheme.DRAWABLE;
    }

    /**
     * Hands the download to ImageLoadTask on a background thread; progress, failure and completion
     * arrive through the given listener.
     */
    public void downloadFile(String sourceUrl, final CancelChecker cancelChecker, final DownloadListener listener) {
        ImageLoadTask task = new ImageLoadTask(this, sourceUrl, listener, cancelChecker);
        TaskRunner.runAsync((Runnable) task);
    }

    /**
     * Snapshot of a file's modification time and length taken once, so the sort and the
     * freed-bytes count use stable values even if files change meanwhile; a comparator reading
     * live times could break the sort's contract.
     */
    public static class FileCacheEntry {
        public long lastModified;
        public long size;

        public FileCacheEntry(long lastModified, long size) {
            this.lastModified = lastModified;
            this.size = size;
        }
    }
    /**
     * One cleanup pass over the cache root: snapshot every file, sort oldest modification first,
     * and when free space is under 100 MiB delete stale files until the folder has shrunk by the
     * amount it exceeds targetCacheSize. All errors are logged and swallowed.
     */
    public void cleanExpiredCache() {
        try {
            // Cancels and clears the timer that triggered this run, so scheduleDiskCleanup must be
            // called again for another pass.
            synchronized (this.timerLock) {
                if (this.cleanupTimer != null) {
                    this.cleanupTimer.cancel();
                    this.cleanupTimer = null;
                }
            }

            String cacheDir = FileUtils.getCacheRoot(getContext());
            long availableBytes = (new File(cacheDir)).getFreeSpace();
            File cacheDirectory = new File(cacheDir);
            final HashMap<String, FileCacheEntry> entries = new HashMap<>();
            // If listFiles returns null, building the list throws and the outer catch logs it,
            // skipping the pass.
            ArrayList<File> list = new ArrayList<>(Arrays.asList(cacheDirectory.listFiles()));
            long totalCacheSize = 0;

            for (File f : list) {

                long size = f.length();
                totalCacheSize += size;
                entries.put(f.getAbsolutePath(), new FileCacheEntry(f.lastModified(), size));
            }

            try {
                // Sort files by last-modified time, oldest first
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        Long lm1 = -1L;
                        FileCacheEntry entry1 = entries.get(f1.getAbsolutePath());
                        if (entry1 != null) {
                            lm1 = entry1.lastModified;
                        } else {
                            lm1 = f1.lastModified();
                        }

                        Long lm2 = -1L;
                        FileCacheEntry entry2 = entries.get(f2.getAbsolutePath());
                        if (entry2 != null) {
                            lm2 = entry2.lastModified;
                        } else {
                            lm2 = f2.lastModified();
                        }

                        return lm1.compareTo(lm2);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only with under 104857600 bytes (100 MiB) free is the folder's size counted. For
            // example 50 MiB free and 350 MiB cached gives 50 MiB to delete; with 100 MiB or more
            // free, usedBytes is zero and nothing is deleted.
            long usedBytes = availableBytes < 104857600L ? totalCacheSize : 0L;
            long toDeleteBytes = usedBytes - this.targetCacheSize;
            if (toDeleteBytes > 0L) {
                try {
                    Collections.sort(list, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            Long lm1 = -1L;
                            FileCacheEntry entry1 = entries.get(f1.getAbsolutePath());
                            if (entry1 != null) {
                                lm1 = entry1.lastModified;
                            } else {
                                lm1 = f1.lastModified();
                            }

                            Long lm2 = -1L;
                            FileCacheEntry entry2 = entries.get(f2.getAbsolutePath());
                            if (entry2 != null) {
                                lm2 = entry2.lastModified;
                            } else {
                                lm2 = f2.lastModified();
                            }

                            return lm1.compareTo(lm2);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long freedBytes = 0L;

                // Walks oldest first, deletes only files isStaleFile accepts, adds the snapshot
                // size to the freed total and stops once that reaches the target; one failing file
                // is logged and skipped.
                for(int i = 0; i < list.size(); ++i) {
                    try {
                        File file = list.get(i);
                        long fileSize = entries.get(file.getAbsolutePath()).size;
                        boolean stale = isStaleFile(file);
                        if (stale) {
                            file.delete();
                            freedBytes += fileSize;
                            if (freedBytes >= toDeleteBytes) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("MyDataLayer", "cleanExpiredImageOnLowSpace: ", e);
                    }
                }

            }
        } catch (Exception e) {
            Log.e("MyDataLayer", "cleanExpiredImageOnLowSpace: ", e);
        }

    }

    /**
     * A file ending in ".tmp" is stale only when last modified more than an hour ago; every other
     * file counts as stale at once. Any error returns false, so the file is kept.
     */
    public boolean isStaleFile(File f) {
        try {
            if (f.getName().endsWith(".tmp")) {
                long ts = f.lastModified();
                Date modified = new Date(ts);
                Calendar oneHourAgo = Calendar.getInstance();
                oneHourAgo.add(Calendar.HOUR, -1);
                return modified.compareTo(oneHourAgo.getTime()) < 0;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expands each trimmed keyword into (lookup key, stored keyword) pairs: the keyword itself,
     * its translation or pinyin when one differs, and prefix and suffix combinations, then writes
     * them all with one putAll. A null or empty list returns true without writing; any exception
     * returns false.
     */
    public boolean saveKeywords(List<String> keywords) {
        if(keywords == null || keywords.size() < 1) {
            return true;
        }

        try {
            ArrayList<Pair<String, String>> map2save = new ArrayList<Pair<String, String>>();
            for(String k : keywords) {
                k = k.trim();
                map2save.add(new Pair<String, String>(normalizeKey(k), k));
                String pinyin = KeywordUtils.getTranslation(k, this.getContext());
                if(pinyin != null) {
                    // A translation equal to the keyword means none was found; pinyin is then
                    // tried, and a distinct pinyin is saved as its own entry and replaces k for
                    // the prefix and suffix entries below.
                    if(pinyin.equals(k)) {
                        pinyin = KeywordUtils.getPinyin(k, this.getContext());
                        if(pinyin != null && !pinyin.equals(k)) {
                            map2save.add(new Pair<String, String>(normalizeKey(pinyin), pinyin));
                            k = pinyin;
                        }
                    }
                    else {
                        // A distinct translation becomes a lookup key that maps back to the
                        // original keyword.
                        map2save.add(new Pair<String, String>(normalizeKey(pinyin), k));
                    }
                }
                String matchKeyword = KeywordUtils.getPrefixKeyword(k);
                if(matchKeyword.length() > 0) {
                    map2save.add(new Pair<String, String>(normalizeKey(matchKeyword + k), k));
                }
                matchKeyword = KeywordUtils.getSuffixKeyword(k);
                if(matchKeyword.length() > 0) {
                    map2save.add(new Pair<String, String>(normalizeKey(matchKeyword + k), k));
                }
            }

            if(map2save.size() > 0) {
                AppLog.warn("MyDataLayer", "save keywords:%d", map2save.size());
                // Everything is written only after the loop, so an exception on any keyword stores
                // nothing for the whole list.
                KeyValueStore.getInstanceFor(this.getContext()).putAll(map2save);
            }
        } catch (Exception e) {
            Log.e("MyDataLayer", "saveKeywordsIntoDB: ", e);
            return false;
        }

        return true;
    }

    /**
     * Returns the key unchanged; every lookup key saveKeywords writes passes through here, so
     * changing it changes all stored keys.
     */
    public String normalizeKey(String key) {
        return key;
    }

    /**
     * Starts a settings refresh in the background at most once per 30 seconds: calls at 0 s and 20
     * s start one refresh, a third at 35 s starts another. lastSyncTime is read and written
     * without a lock, and the return value is always null.
     */
    public Object scheduleSync(final SyncCallback callback) {
        if(System.currentTimeMillis() - lastSyncTime < 30000L) {
            return null;
        }
        lastSyncTime = System.currentTimeMillis();
        TaskRunner.runBackground(new SettingsRefreshTask(this, callback));
        return null;
    }

    public boolean fileExistsInCache(String sourceUrl) {
        String cacheKey;
        // A non-remote source that is a readable local file counts as present; remote URLs and
        // unreadable local paths are looked up in the cache folder below.
        if(!(!EmojiDataLayer.isRemoteUrl(sourceUrl) && FileUtils.isReadableFile(sourceUrl))) {
            cacheKey = this.cacheKeyFromUrl(sourceUrl);
            if (cacheKey == null || cacheKey.length() < 1) {
                return false;
            }
            String cacheDir = FileUtils.getCacheRoot(this.getContext());
            try {
                File dir = new File(cacheDir);
                // A missing cache root is created and reported as not cached, since nothing can be
                // inside it yet.
                if (!dir.isDirectory()) {
                    dir.mkdir();
                } else {
                    cacheDir = getLocalFilePathFromUrl(sourceUrl);
                    File f = new File(cacheDir);
                    return f.exists();
                }
            } catch (Exception e) {
                Log.e("MyDataLayer", "fileExistsInCache: url=" + sourceUrl, e);
            }
            return false;
        }
        return true;
    }
    /**
     * Returns a source's bytes: content and drawable URIs are read through imageLoader, http and
     * https URLs return null without any request, and other sources are read from their local or
     * cached file path. Failures are logged and return null.
     */
    public byte[] downloadBytes(String sourceUrl) {
        String localFilePath = this.getLocalFilePathFromUrl(sourceUrl);
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(sourceUrl);
        if (scheme == ImageDownloader.Scheme.CONTENT || scheme == ImageDownloader.Scheme.DRAWABLE) {
            // try-with-resources closes the stream whether reading succeeds or throws.
            try (InputStream is = imageLoader.getStream(sourceUrl, null)) {
                return StreamUtil.getBytesFromStream(is);
            } catch (Exception e) {
                AppLog.error("MyDataLayer", "Failed to download url:%s, exception below", sourceUrl);
                AppLog.errorWithThrowable("MyDataLayer", e);
                return null;
            }
        }
        try {
            if (scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS) {
                return null;
            }
            return Files.toByteArray(new File(localFilePath));
        } catch (Exception e) {
            AppLog.error("MyDataLayer", "Failed to download url:%s, exception below", sourceUrl);
            AppLog.errorWithThrowable("MyDataLayer", e);
            return null;
        }
    }
    /**
     * When sync is enabled, waits 10 seconds and then runs like sync, favorite sync and expired
     * failed-URL cleanup in that order on one background thread.
     */
    public void syncPendingData() {
        if (MySetting.isSyncEnabled()) {
            TaskRunner.runBackgroundDelayed(new Runnable() {
                public void run() {
                    EmojiDataLayer.this.syncLikes();
                    EmojiDataLayer.this.syncFavorites();
                    EmojiDataLayer.this.clearExpiredFailedUrls();
                }
            }, 10000L);
        }
    }
    /**
     * Resends like requests for records the local table has not confirmed, fetched by
     * EmojiLikeItem.getNotSuccessLikeItems(20, 0), claiming each resId in pendingLikeKeys first
     * and releasing it on error or after handling the reply.
     */
    public void syncLikes() {
        ArrayList<String> faillist = EmojiLikeItem.getNotSuccessLikeItems(20, 0);
        if (faillist.size() > 0) {
            for (final String resId : faillist) {
                if (this.addPendingLike(resId)) {
                    this.httpManager.setEmojiLike(resId, true, new HttpManage.ProgressCallback<MyHttpReturnValue<MyEmojiItem>>() {
                        public void onProgress3(String url, long progress, long total) {
                        }

                        public void onError(HttpManage.eTYNetworkStatus status, Exception e) {
                            EmojiDataLayer.this.removePendingLike(resId);
                        }

                        public void onSuccess(MyHttpReturnValue<MyEmojiItem> value) {
                            try {
                                // Only a reply with statuscode 1 and an item updates the like
                                // count, marks the record confirmed and saves the returned emoji.
                                if (value != null && value.statuscode == 1 && value.value != null) {
                                    EmojiDataLayer.this.updateLikeCount(resId, (String) null, value.value.likeCount);
                                    EmojiLikeItem.setSuccessOnServer(resId);
                                    Emoji emoji = new Emoji(value.value);
                                    emoji.save();
                                }
                            } finally {
                                EmojiDataLayer.this.removePendingLike(resId);
                            }

                        }
                    });
                }
            }
        }

    }
    /**
     * Releases a claim taken by addPendingLike; removing a key that is not present does nothing.
     */
    public void removePendingLike(String resId) {
        synchronized (this.pendingLikeKeys) {
            this.pendingLikeKeys.remove(resId);
        }
    }

    /**
     * Returns true and records the pair only when no equal (key, opType) pair is pending; the
     * Boolean in each pair is unboxed for the comparison, so pending pairs must not hold a null
     * Boolean.
     */
    public boolean addPendingOp(String key, boolean opType) {
        synchronized (this.pendingOps) {
            for (Pair<String, Boolean> p : this.pendingOps) {
                if (p.first.equals(key) && p.second == opType) {
                    return false;
                }
            }
            this.pendingOps.add(new Pair<String, Boolean>(key, opType));
            return true;
        }
    }

    /**
     * Removes the first matching pair only, which is enough because addPendingOp never stores
     * duplicates.
     */
    public void removePendingOp(String key, boolean opType) {
        synchronized (this.pendingOps) {
            for (int i = 0; i < this.pendingOps.size(); i++) {
                Pair<String, Boolean> p = this.pendingOps.get(i);
                if (p.first.equals(key) && p.second == opType) {
                    this.pendingOps.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Records a use of an emoji and may share it. Items whose HQ URL starts with "/" are skipped
     * entirely; a null HQ URL is treated as shareable. The use record and RES_USE_CHANGE_EVENT
     * happen on the executor, and the share request starts on the calling thread.
     */
    public void recordEmojiUse(final MyEmojiItem res, final String userData, final String userID) {
        if (res.hqImageUrl == null || !res.hqImageUrl.startsWith("/")) {
            TaskRunner.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<MyEmojiItem> uses = new ArrayList();
                        uses.add(res);
                        EmojiUseItem.addEmojiUseIntoDB(uses, true, true);
                        HashMap<String, Object> data = new HashMap();
                        data.put("resid", res.resId);
                        data.put("value", true);
                        data.put("item", res);
                        EventBus.post("RES_USE_CHANGE_EVENT", data);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Only emojis not made by the user are shared, and only when HttpManage finds a file
            // for the image URL that MySetting.getImageUrl returns.
            if (!res.isMake) {
                HttpManage.getInstance();
                if (HttpManage.fileExists(MySetting.getInstance().getImageUrl(res))) {
                    this.httpManager.shareEmoji(res.resId, userData, (HttpManage.ProgressCallback) null);
                }
            }
        }
    }
    /**
     * Deletes the use record off the calling thread and posts RES_USE_CHANGE_EVENT with value
     * false.
     */
    public void deleteUseRecord(final String resId) {
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                EmojiUseItem.deleteUseItem(resId);
                HashMap<String, Object> data = new HashMap();
                data.put("resid", resId);
                data.put("value", false);
                EventBus.post("RES_USE_CHANGE_EVENT", data);
            }
        });
    }

    /**
     * Adds a file's size to the running total and triggers a cleanup pass once it passes 10485760
     * bytes, e.g. 9.5 MiB counted plus a 1 MiB file gives 10.5 MiB, so cleanup is scheduled and
     * the counter resets to zero.
     */
    public void addCacheBytes(String localPath) {
        long added = FileUtils.getFileSizeBytes(localPath);
        if(this.cacheBytesWritten.addAndGet((int)added) > maxDiskCacheSize) {
            this.scheduleDiskCleanup();
            this.cacheBytesWritten.set(0);
        }
    }

    /**
     * Setting the modification time to now moves the file to the end of the oldest-first order
     * cleanExpiredCache deletes in; missing paths and directories are ignored.
     */
    public void touchFile(String filePath) {
        File f = new File(filePath);
        if(!f.isFile() || !f.exists()) {
            return;
        }
        f.setLastModified(System.currentTimeMillis());
    }

    /**
     * Maps a remote URL to a cache file path with the given extension, or returns a local source
     * unchanged. The extension gets a leading dot if missing, so "gif" becomes ".gif"; null is
     * returned when no cache key can be made or the path cannot be built.
     */
    public String getLocalPathWithExt(String sourceUrl, String extWithoutDot) {
        String localFilePath;
        if (!EmojiDataLayer.isRemoteUrl(sourceUrl))
        {
            localFilePath = sourceUrl;
        }
        else
        {
            String ext = extWithoutDot;
            if(TextUtils.isEmpty(extWithoutDot))
            {
                ext = sourceUrl.substring(sourceUrl.lastIndexOf("."));
            }
            if(!TextUtils.isEmpty(ext))
            {
                if(!ext.startsWith("."))
                {
                    ext = "." + ext;
                }
            }
            String localFile = this.cacheKeyFromUrl(sourceUrl);
            if (localFile == null || localFile.length() < 1) {
                return null;
            }
            String cacheDir = FileUtils.getCacheRoot(this.getContext());
            try {
                File dir = new File(cacheDir);
                if (!dir.isDirectory()) {
                    dir.mkdir();
                }

                // The directory and file name are joined by plain concatenation, with no separator
                // added, unlike the join and normalize used by getLocalFilePathFromUrl.
                localFile = (cacheDir + localFile);
                localFile += ext;
                localFilePath = localFile;
            } catch (Exception e) {
                Log.e("MyDataLayer", "getLocalFilePathFromUrl: url=" + sourceUrl, e);
                return null;
            }
        }
        return localFilePath;
    }

    /**
     * Maps a remote URL to its cache file path, the MD5-derived key plus the URL's own extension
     * joined onto the cache root; local sources are returned unchanged. A missing cache root is
     * created, and a missing key or any error yields null.
     */
    public String getLocalFilePathFromUrl(String sourceUrl) {
        String localFilePath = null;
        if(!EmojiDataLayer.isRemoteUrl(sourceUrl)) {
            localFilePath = sourceUrl;
        } else {
            String cacheKey = this.cacheKeyFromUrl(sourceUrl);
            if (cacheKey == null || cacheKey.length() < 1) {
                return null;
            }
            String cacheDir = FileUtils.getCacheRoot(this.getContext());
            try {
                File dir = new File(cacheDir);
                if (!dir.isDirectory()) {
                    dir.mkdir();
                }

                String ext = FileUtils.getExtension(sourceUrl);
                localFilePath = FileUtils.normalizePath(FileUtils.joinFilePath(cacheDir, cacheKey + "." + ext));
            } catch (Exception e) {
                Log.e("MyDataLayer", "getLocalFilePathFromUrl: url=" + sourceUrl, e);
                return null;
            }
        }
        return localFilePath;
    }

    /**
     * Moves a tag to the front of the recent-search history in featureTagCache on the executor,
     * broadcasts ADD_RECENT_SEARCH_EVENT, and saves the tag name as a keyword. Tags with a null or
     * empty name are ignored.
     */
    public void addRecentSearch(final MyFeatureResourceTag tag) {
        if (tag != null && tag.tagName != null && tag.tagName.length() >= 1) {
            TaskRunner.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    MyHttpResList<MyFeatureResourceTag> list = (MyHttpResList<MyFeatureResourceTag>)EmojiDataLayer.this.getFromCache(EmojiDataLayer.this.featureTagCache, "emojisearchrecentlist");
                    if (list == null) {
                        list = new MyHttpResList();
                    }

                    if (list.resList == null) {
                        list.resList = new ArrayList();
                    }

                    List<MyFeatureResourceTag> resList = list.resList;

                    // Starting at the list size marks not found, so the removal below is skipped
                    // when no earlier entry has this name.
                    int foundIndex = resList.size();

                    for (int i = 0; i < resList.size(); i++) {
                        MyFeatureResourceTag res = resList.get(i);
                        if (res.tagName.equals(tag.tagName)) {
                            foundIndex = i;
                            break;
                        }
                    }

                    if (foundIndex < list.resList.size()) {
                        list.resList.remove(foundIndex);
                    }

                    list.resList.add(0, tag);
                    // At most one tag is added per call, so removing one from the tail keeps the
                    // history within the maximum.
                    if (list.resList.size() > MySetting.getInstance().getMaxHistory()) {
                        list.resList.remove(list.resList.size() - 1);
                    }

                    EmojiDataLayer.this.featureTagCache.put("emojisearchrecentlist", list);
                    Intent i = new Intent("ADD_RECENT_SEARCH_EVENT");
                    LocalBroadcastManager.getInstance(EmojiDataLayer.this.getContext()).sendBroadcast(i);
                    ArrayList<String> keywords = new ArrayList<>();
                    keywords.add(tag.tagName);
                    EmojiDataLayer.this.saveKeywords(keywords);
                }
            });
        }

    }

    /**
     * Moves a sticker to the front of the used-sticker list in stickerCache on the executor and
     * broadcasts RES_USE_CHANGE_EVENT with the resid; when the sticker image exists, the share
     * request starts on the calling thread without waiting for the cache update.
     */
    public void recordStickerUse(final MyStickerItem res, final String userData) {
        {
            TaskRunner.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MyHttpResList<MyStickerItem> lst = (MyHttpResList)EmojiDataLayer.this.getFromCache(EmojiDataLayer.this.stickerCache, "stickeruseruselist");
                        if (lst == null) {
                            lst = new MyHttpResList();
                        }

                        if (lst.resList == null) {
                            lst.resList = new ArrayList();
                        }

                        EmojiDataLayer.this.addLike(res.resId, "stickeruseruselist");
                        int duplicateIndex = -1;

                        for (int i = 0; i < lst.resList.size(); ++i) {
                            MyStickerItem item = lst.resList.get(i);
                            if (item != null && item.resId.equals(res.resId)) {
                                duplicateIndex = i;
                                break;
                            }
                        }

                        if (duplicateIndex != -1) {
                            MyStickerItem removed = lst.resList.remove(duplicateIndex);
                        }

                        // Index 0 keeps the used-sticker list most recent first, the order
                        // getUsedStickers delivers.
                        lst.resList.add(0, res);
                        EmojiDataLayer.this.stickerCache.put("stickeruseruselist", lst);
                        Intent i = new Intent("RES_USE_CHANGE_EVENT");
                        i.putExtra("resid", res.resId);
                        LocalBroadcastManager.getInstance(EmojiDataLayer.this.getContext()).sendBroadcast(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            HttpManage.getInstance();
            if (HttpManage.fileExists(res.imageUrl)) {
                this.httpManager.shareEmoji(res.resId, userData, (HttpManage.ProgressCallback) null);
            }

        }
    }

    /**
     * Searches in 50-item pages stored as 100-item cache pages: pageIndex 3 gives offset 150,
     * cache page 1 and offset 50 within it, and pageIndex 2 gives cache page 1 at offset 0.
     * SearchTask does the work on the executor and the handle is returned for cancelRequest.
     */
    public Object searchEmojis(final String keyword, int searchType, int pageIndex, final ResultListener<List<MyEmojiSearchItem>> listener) {
        int offset = pageIndex * 50;
        int cachePageIndex = offset / 100;
        int cachePageOffset = offset % 100;
        TaskHandle t = new TaskHandle();
        t.future = TaskRunner.getExecutor().submit(new SearchTask(this, keyword, searchType, cachePageIndex, cachePageOffset, listener, t));
        return t;
    }

    /**
     * Maps a network status to a localized message from the string resources; an unlisted status
     * yields an empty string.
     */
    public String getStatusMessage(HttpManage.eTYNetworkStatus nStatus) {
        String sMessage = "";
        switch (nStatus){
            case Ok: {
                sMessage = getContext().getResources().getString(R.string.status_success);
            } break;
            case Fail: {
                // Only the Fail case checks for a missing context and falls back to "Failed"; the
                // other cases need a context.
                if (getContext() != null) {
                    sMessage = getContext().getResources().getString(R.string.status_faile);
                } else {
                    sMessage = "Failed";
                }
            } break;
            case NeedRegister: {
                sMessage = getContext().getResources().getString(R.string.status_needregister);
            } break;
            case FailRegister: {
                sMessage = getContext().getResources().getString(R.string.status_failregister);
            } break;
            case NeedLogin: {
                sMessage = getContext().getResources().getString(R.string.status_needlogin);
            } break;
            case UserCancel: {
                sMessage = getContext().getResources().getString(R.string.status_usercancel);
            } break;
            case FailLogin: {
                sMessage = getContext().getResources().getString(R.string.status_faillogin);
            }break;
            case ServerTimeout: {
                sMessage = getContext().getResources().getString(R.string.status_timeout);
            } break;
            case InternalError: {
                sMessage = getContext().getResources().getString(R.string.status_internalerror);
            } break;
            case NetworkOff: {
                sMessage = getContext().getResources().getString(R.string.status_networkoff);
            } break;
            case ParseFailed: {
                sMessage = getContext().getResources().getString(R.string.status_parsefail);
            } break;
            case UploadFailed: {
                sMessage = getContext().getResources().getString(R.string.status_failedupload);
            } break;
            case UploadAuthExpired: {
                sMessage = getContext().getResources().getString(R.string.status_uploadexpired);
            } break;
            case FailedMoveFile: {
                sMessage = getContext().getResources().getString(R.string.status_failcpfile);
            } break;
            // An empty upload file reuses the upload-failure message, and a server error code
            // reuses the internal-error message.
            case EmptyUploadFile: {
                sMessage = getContext().getResources().getString(R.string.status_failedupload);
            } break;
            case ServerReturnErrorCode: {
                sMessage = getContext().getResources().getString(R.string.status_internalerror);
            } break;
            case NotFound: {
                sMessage = getContext().getResources().getString(R.string.status_notfound);
            } break;
            default:{
                sMessage = "";
            }
        }

        return sMessage;
    }

    /**
     * Delegates to FailedUrlRecord; syncPendingData calls it after the like and favorite syncs.
     */
    public void clearExpiredFailedUrls() {
        FailedUrlRecord.clearExpiredData();
    }

}
