/*
 * Passes the associated drawable's progress events to the UI thread, where small tasks show,
 * update or dismiss the one LoadingDialog kept in progressDialog. The tasks share that field, so
 * updates show nothing until onBegin's task has run.
 */
package layout.maker.gifedit;

import com.elrirel.utils.TaskRunner;

import app.dialog.LoadingDialog;
import app.gifdrawable.ProgressListener;

public  class GifProgressCallback implements ProgressListener {

    public final MasterImageListener listener;
    public GifProgressCallback(MasterImageListener listener) {
        this.listener = listener;
    }

    public LoadingDialog progressDialog;

    @Override
    public void onComplete() {

        TaskRunner.postOnUiThread(new DismissOnFinishTask(this));


    }

    @Override
    public void onProgress(long processedBytes, long totalBytes) {
       TaskRunner.postOnUiThread(new UpdateProgressTask(this, processedBytes, totalBytes));

    }

    @Override
    public void onError(String errorMessage) {
        TaskRunner.postOnUiThread(new DismissOnErrorTask(this));

    }

    @Override
    public void onBegin() {
        TaskRunner.postOnUiThread(new ShowDialogTask(this));

    }




}
