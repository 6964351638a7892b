// Stand-in for the Qiniu upload SDK (com.qiniu:qiniu-android-sdk, not served by any registry).
package com.qiniu.android.storage;

/** Extra upload options; the stand-in takes none. */
public class UploadOptions {
}
