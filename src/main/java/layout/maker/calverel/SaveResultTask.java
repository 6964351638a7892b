/*
 * Main-thread end of a save: dismisses the progress dialog first. On success it either keeps the
 * editor open or pops it and reports the output name, drawable, selected frames and stored frames.
 * On failure it shows a toast and reports the error.
 */
package layout.maker.calverel;

import android.widget.Toast;

import com.elrirel.R;

import java.util.ArrayList;

import store.FrameStore;

public class SaveResultTask implements Runnable {
    public final boolean success;
    public final ArrayList list;
    public final SaveTask task;
    public SaveResultTask(SaveTask saveTask, boolean success,ArrayList list) {
        task=saveTask;
        this.success = success;
        this.list = list;
    }

    @Override
    public void run() {
        if (success){
            task.dialog.dismiss();
            // With currentOnly set, a success keeps the editor open and calls no listener.
            if (!task.currentOnly){
                task.owner.getActivity().getSupportFragmentManager().popBackStack();
                if (task.owner.callback !=null)
                    task.owner.callback.onSaved(task.owner.outputName, task.owner.drawable,list, FrameStore.getAll());
            }
        }else{
            task.dialog.dismiss();
            Toast.makeText(task.owner.getContext(), R.string.save_fail,Toast.LENGTH_SHORT).show();
            // The listener gets the same localised text the toast shows.
            if (task.owner.callback !=null)
                task.owner.callback.onError(task.owner.getString(R.string.save_fail));
        }
    }
}
