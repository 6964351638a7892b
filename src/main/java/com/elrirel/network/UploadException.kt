/*
 * Upload failure carrying cancel and bad-token flags; every other constructor delegates to the
 * flags-and-message constructor.
 */
package com.elrirel.network

import com.qiniu.android.http.ResponseInfo

class UploadException:Exception{
    val isCanceled: Boolean
    val isBadToken: Boolean
    /**
     * The flags come from the response, and isBadToken is true only for status code -5.
     */
    constructor(responseInfo:ResponseInfo):this(responseInfo.isCancelled(),responseInfo.statusCode == -5,responseInfo.toString())
    constructor(isCanceled:Boolean,isBadToken:Boolean,msg:String):super(msg){
        this.isCanceled = isCanceled
        this.isBadToken = isBadToken
    }
    constructor(msg:String):this(false,false,msg)
    constructor(ex:Exception):this(false,false,ex.message?:"")
}
