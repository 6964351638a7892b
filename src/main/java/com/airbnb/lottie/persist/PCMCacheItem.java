/*
 * Describes one cached PCM audio entry: its network URL, modification date, md5, local file path,
 * cache timestamp and from/end range, plus a runtime flag that is excluded from serialization.
 */
package com.airbnb.lottie.persist;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * pcm数据缓存item
 */
public class PCMCacheItem implements Serializable{
    public String url; // 网络地址
    public Date modifiedDate; // 修改时间
    public String md5;
    public String pcmFullPath; // 本地pcm绝对路径
    public long startTime; // 缓存时的时间戳

    public long from; // 开始时间
    public long end; // 结束时间

    @JSONField(serialize = false)// 不参与序列化
    public transient AtomicBoolean duringCache = new AtomicBoolean(false);// 是否正在缓存中
}
