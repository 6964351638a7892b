/*
 * Runs an HTTP server on port 33643 that serves a localized upload page, receives multipart file
 * uploads and sends other paths to named action handlers. serve cleans up the request path. "/"
 * returns the page built once at construction. "/uploadfiles" parses the body into temporary files
 * and offers each one to the upload listeners. Any other path, without its leading slash, is
 * looked up as an action name by handleAction. Listeners and handlers live in copy-on-write lists:
 * callers fill them through addUploadListener and registerPostAction, and request threads read
 * them without locking.
 */
package app.discovery

import android.content.Context
import callback.ActionHandler
import callback.ResultCallback
import java.util.AbstractMap.SimpleEntry
import com.elrirel.R
import com.elrirel.utils.AppLog
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.FileUtils
import fi.iki.elonen.NanoHTTPD
import functions.FileUploadCallback
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class UploadServer(private val context: Context) : NanoHTTPD(33643) {

    private val ipAddress: String = DeviceUtils.getIPAddress(context, true)
    private val uploadPage: String

    /**
     * This block runs before uploadListeners, postHandlers and getHandlers are initialised,
     * because they are declared below it, so it must not touch them. ipAddress, declared above, is
     * already set.
     */
    init {
        AppLog.error(ServerTag.getTag(), "website:" + getServerUrl())
        val html = FileUtils.readAssetText(context, "upload.html")
        uploadPage = localizeHtml(html)
    }

    /**
     * Each uploaded file is offered to these listeners in registration order until one of them
     * returns true from call.
     */
    private val uploadListeners = CopyOnWriteArrayList<FileUploadCallback<Boolean, String, String, Map<String, List<String>>>>()

    fun addUploadListener(handler: FileUploadCallback<Boolean, String, String, Map<String, List<String>>>){
        // The lock makes the contains check and the add a single step, so two concurrent calls
        // cannot both add an equal handler.
        synchronized(uploadListeners) {
            if (!uploadListeners.contains(handler)) uploadListeners.add(handler)
        }
    }

    /**
     * Pairs of action name and handler. registerPostAction keeps at most one entry per name, so
     * the first match in handleAction is the only match.
     */
    private val postHandlers = CopyOnWriteArrayList<SimpleEntry<String, ActionHandler<String, Map<String, List<String>>>>>()

    private val getHandlers = CopyOnWriteArrayList<SimpleEntry<String, ResultCallback<Map<String, List<String>>>>>()

    fun getServerUrl(): String {
        return "http://" + ipAddress + ":" + 33643 + "/"
    }


    fun notFoundResponse(): Response {
        return newFixedResponse(Response.Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }

    private fun textResponse(message:String): Response {
        return newFixedResponse(Response.Status.OK, "text/plain", message)
    }

    /**
     * Registering a name again replaces its handler in place instead of adding a second entry.
     */
    fun registerPostAction(action: String, handler: ActionHandler<String, Map<String, List<String>>>) {
        synchronized(postHandlers) {
            val found = postHandlers.firstOrNull { it.key == action }
            if (found != null) {
                found.setValue(handler)
            } else {
                postHandlers.add(SimpleEntry<String, ActionHandler<String, Map<String, List<String>>>>(
                        action, handler))
            }
        }
    }

    /**
     * Returns a plain "ok" whenever a handler exists, even if the handler threw, since the
     * exception is only logged. Returns null when no handler matches, and serve turns that into a
     * 404. POST and PUT use postHandlers with whatever parseBody stored under "postData" (possibly
     * null); GET uses getHandlers with the parameters only. A POST or PUT with no handler returns
     * before the log line at the end, while other methods reach it.
     */
    private fun handleAction(action: String, session: IHTTPSession): Response? {
        val method: Method = session.method
       if (method == Method.POST || method == Method.PUT) {
            val map = HashMap<String, String?>()
            // The body is parsed before session.parameters is read, so any form fields it decodes
            // are included in those parameters.
            session.parseBody(map)
            val postData = map["postData"]
            val para = session.parameters
            val targetHandler = postHandlers.firstOrNull { it.key == action }
            if (targetHandler?.value != null) {
                try {
                    targetHandler.value?.handle(postData, para)
                } catch (e: Exception) {
                    AppLog.error(ServerTag.getTag(), "on handle action:$action")
                    AppLog.errorWithThrowable(ServerTag.getTag(), e)
                }
                return textResponse("ok")
            }
            return null
        } else if (method == Method.GET){
           val targetHandler = getHandlers.firstOrNull { it.key == action }
           val para = session.parameters
           if (targetHandler?.value != null) {
               try {
                   targetHandler.value?.onResult(para)
               } catch (e: Exception) {
                   AppLog.error(ServerTag.getTag(), "on handle action:$action")
                   AppLog.errorWithThrowable(ServerTag.getTag(), e)
               }
               return textResponse("ok")
           }
       }

        AppLog.error(ServerTag.getTag(), "failed to find handler for action:$action")
        return null
    }

    /**
     * Exceptions thrown by a listener propagate to serve, which returns their text as the
     * response.
     */
    private fun handleUploadedFile(tmpFilePath: String, filename: String, paras: Map<String, List<String>>) {
        for (cb in uploadListeners) {
            if (cb.call(tmpFilePath, filename, paras)) {
                break
            }
        }
    }

    override fun serve(session: IHTTPSession?): NanoHTTPD.Response {
        // The content type, with UTF-8 filled in by tryUTF8, is written back into the headers
        // before parseBody reads them.
        var contentTypage = ContentType(session!!.headers.get("content-type")).tryUTF8();
        val headers = session.headers
        headers["content-type"] = contentTypage.getContentTypeHeader()
        val parms = session.headers
        val parameters = session.parameters
        val method = session.method
        val uri = session.uri
        val files = HashMap<String, String>()
        AppLog.error(ServerTag.getTag(), "httpserver uri:$uri")
        // Trims spaces and control characters from both ends, uses '/' as the separator and drops
        // any query, so " /Foo?a=1" becomes "/Foo".
        var normalizedUri = uri!!.trim({ it <= ' ' }).replace(File.separatorChar, '/')
        if (normalizedUri.indexOf('?') >= 0) {
            normalizedUri = normalizedUri.substring(0, normalizedUri.indexOf('?'))
        }

        if ("/" == normalizedUri) {
            return newFixedResponse(Response.Status.OK,
                    "text/html", uploadPage)
        }
        if ("/favicon.ico" == normalizedUri) {
            return notFoundResponse()
        }

        // The match ignores case, so "/UploadFiles" also reaches this branch.
        if ("/uploadfiles".equals(normalizedUri, ignoreCase = true)) {
            try {
                // Fills files with a map from form field name to temporary file path. I/O and
                // parse failures end the request with their message.
                session.parseBody(files)
            } catch (ioe: IOException) {
                return textResponse(("Internal Error IO Exception: " + ioe.message))
            } catch (re: ResponseException) {
                return newFixedResponse(re.status, MIME_PLAINTEXT, re.message ?: "")
            }

            // Each parameter whose name starts with "filename", in any case, marks one uploaded
            // file, whose path is found in files under the same name.
            for (entry in parameters!!) {
                val key = entry.key
                val value = entry.value
                if (value == null){
                    AppLog.error(ServerTag.getTag(), "key:$key,value:null")
                    continue
                }
                // Names shorter than 8 characters are skipped, which also keeps substring(0, 8) in
                // range.
                if (key.length >=8 ){
                    val boy = key.toString().substring(0, 8)
                    if (boy.equals("filename", ignoreCase = true)) {
                        val filename = value.toString()
                        val tmpFilePath: String? = files[key.toString()]
                        // The value is a list whose toString adds brackets: a single value
                        // photo.jpg prints as "[photo.jpg]" and becomes "photo.jpg", while two
                        // values give "a, b".
                        val fn = filename.trim('[', ']')
                        AppLog.error(ServerTag.getTag(), "filename:$fn,filepath:$tmpFilePath")
                        // A missing temporary path ends the whole request, and later files are not
                        // processed.
                        if (tmpFilePath == null) {
                            return textResponse("tmpFilePath is null")
                        } else {
                            try{
                                handleUploadedFile(tmpFilePath, fn, parameters)
                            }catch (e: Exception){
                                AppLog.errorWithThrowable(ServerTag.getTag(), e)
                                // Files handled before the failure stay handled; the rest are
                                // skipped.
                                return textResponse(e.toString())
                            }
                        }
                    }
                }
            }

            // This response is built with newFixedLengthResponse directly, so it lacks the
            // Accept-Ranges header that newFixedResponse adds.
            val response = newFixedLengthResponse(Response.Status.REDIRECT, "text/html", "")
            response.addHeader("Location", "/")
            return response
        } else if (normalizedUri.startsWith('/')) {
            normalizedUri = normalizedUri.substring(1)
        }

        val response = handleAction(normalizedUri, session)
        return response?:notFoundResponse()
    }

    fun newFixedResponse(status: Response.IStatus, mimeType: String, message: String): Response {
        val response = newFixedLengthResponse(status, mimeType, message)
        response.addHeader("Accept-Ranges", "bytes")
        return response
    }

    /**
     * Replaces every occurrence of each placeholder with its string resource, resolved through
     * this Context.
     */
    private fun localizeHtml(html: String):String{
        var ret = html
        val title = context.getString(R.string.uploadhtml_title)
        ret = ret.replace("%title%", title)
        val upFiles = context.getString(R.string.uploadhtml_uploadfiles)
        ret = ret.replace("%uploadfiles%", upFiles)
        val selectFiles = context.getString(R.string.uploadhtml_selectfiles)
        ret = ret.replace("%selectfiles%", selectFiles)
        val upload = context.getString(R.string.uploadhtml_upload)
        ret = ret.replace("%upload%", upload)

        return ret
    }
}
