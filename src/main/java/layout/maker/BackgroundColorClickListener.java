/*
 * Handles the transparent background-colour button. While a background task exists, it only
 * previews transparency on the panel and refreshes the frame views. Otherwise, for a project with
 * items, it saves the current range's colour, span and id, makes the project transparent, and
 * pushes a BackgroundColorAction so the change can be undone.
 */
package layout.maker;

import android.graphics.Color;
import android.view.View;

import app.gif.frame.WorkItemCache;

import model.CollectionElement;

public class BackgroundColorClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public BackgroundColorClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View v) {
        if (MyGifMakerFragment.accessGetBackgroundTask(viewSetup.fragment) != null) {
            MyGifMakerFragment.previewPanelColor(viewSetup.fragment, Color.TRANSPARENT);
            viewSetup.fragment.refreshFrameViews();
        } else {
            CollectionElement project = viewSetup.fragment.getProject();
            if (project != null && project.getItemCount() != 0) {
                String layerId = WorkItemCache.idOf(project);
                // This is read before setBackgroundColor below, so the action keeps the colour
                // that was in place before the change.
                int previousColor = viewSetup.fragment.getCurrentFrame().getBackground();
                String rangeId = viewSetup.fragment.getCurrentFrame().getRangeId();
                int startFrame = viewSetup.fragment.getCurrentFrame().getStartFrame();
                int endFrame = viewSetup.fragment.getCurrentFrame().getEndFrame();
                project.setBackgroundColor(Color.TRANSPARENT);
                viewSetup.fragment.pushAction(new BackgroundColorAction(this, rangeId, layerId, startFrame, endFrame, previousColor));
            }

        }
    }
}
