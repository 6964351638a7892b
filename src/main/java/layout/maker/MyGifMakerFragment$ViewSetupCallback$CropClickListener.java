package layout.maker;

import android.app.Activity;
import android.view.View;

import app.lorrelin.AnalyticsTracker2;
import com.cropper.CropImage;
import com.elrirel.utils.UserAction;
import app.frame.FrameCrop;
import model.FrameCollection;
import app.gif.frame.FrameCollectionDrawable;
import operation.OperationAction;
import frame.range.FrameSelectRange;

/**
 * Opens the cropper for the current render collection and records the crop as an undoable action.
 */
public class MyGifMakerFragment$ViewSetupCallback$CropClickListener implements View.OnClickListener {

    public final MyGifMakerFragment$ViewSetupCallback callback;

    public MyGifMakerFragment$ViewSetupCallback$CropClickListener(MyGifMakerFragment$ViewSetupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker2.instance.trackEvent("裁剪", "制作-片段编辑");
        FrameCollection selection = MyGifMakerFragment.getEditorView(callback.fragment).startRender();
        // A range dragged while the thumb was hidden is committed first, and only when both bounds
        // are not negative.
        if (!MyGifMakerFragment.getFrameRangeSeekBar(callback.fragment).isShowingThumb()
                && callback.fragment.dragging && callback.fragment.frameIndex >= 0 && callback.fragment.frameCount >= 0) {
            callback.fragment.getProject().findOrCreateFrame(callback.fragment.lastPath, callback.fragment.frameIndex, callback.fragment.frameCount, false);
        }
        MyGifMakerFragment.getFrameRangeSeekBar(callback.fragment).setShowThumb(true);

        FrameCollectionDrawable drawable = new FrameCollectionDrawable(selection, null);
        // Taken before the cropper opens so the result can check that the selection did not change
        // meanwhile.
        final MyGifMakerFragment.FrameSelection frameSelection = MyGifMakerFragment.getTempSnapshot(callback.fragment);
        MyGifMakerFragment.startCrop(callback.fragment, drawable, new CropImage.CropListener() {
            @Override
            public void onCropFinished(Activity activity, float[] cropArgs, int operations, boolean filter, int rotation,
                          int imgWidth, int imgHeight, boolean smoothEdges, int destWidth, int destHeight) {
                // Pops the crop screen from the back stack before applying the result.
                callback.fragment.getActivity().getSupportFragmentManager().popBackStack();

                final FrameCrop cropAction = new FrameCrop(
                        callback.fragment.getContext(),
                        cropArgs, operations, filter,
                        rotation, imgWidth, imgHeight,
                        smoothEdges, destWidth, destHeight
                );
                if (frameSelection != null) {
                    int[] selectedRange = frameSelection.getSelectedRange();
                    // Only applies while the same selection is still active on the same collection
                    if (MyGifMakerFragment.getTempSnapshot(callback.fragment) == frameSelection
                            && selection == callback.fragment.getProject() && selectedRange != null) {
                        // A new range covering the selected span carries the crop, limited to the
                        // selected frames.
                        FrameSelectRange cropRange = selection.addFrame(selectedRange[0], selectedRange[1]);
                        cropRange.setSelectedFrames(frameSelection.selectedSet);
                        cropRange.pushFrameAction(cropAction);
                        // The selection is told about the range so it follows later selection
                        // changes.
                        frameSelection.timeline.listeners.add(cropRange);

                        MyGifMakerFragment.recordFrameAction(callback.fragment, frameSelection.timeline, new UserAction() {
                            @Override
                            public void perform() {
                                cropRange.redo();
                                MyGifMakerFragment.applyPageColor(callback.fragment, selection, cropRange.getStartFrame());
                            }

                            @Override
                            public void undo() {
                                // Undo stashes the crop on the range rather than removing the
                                // range.
                                cropRange.stashOperation();
                                MyGifMakerFragment.applyPageColor(callback.fragment, selection, cropRange.getStartFrame());
                            }
                        }, "crop", "frame");
                        // Applied once here because the recorded action is not performed when
                        // recorded.
                        MyGifMakerFragment.applyPageColor(callback.fragment, selection, selectedRange[0]);
                    }
                } else {
                    FrameSelectRange currentRange = MyGifMakerFragment.getEditorView(callback.fragment).startRender().getCurrentFrame();
                    // An invalid current range is replaced by one found or created for the same
                    // bounds before the crop is attached.
                    if (!currentRange.isValid()) {
                        currentRange = callback.fragment.getProject().findOrCreateFrame(callback.fragment.lastPath, currentRange.getStartFrame(), currentRange.getEndFrame(), false);
                    }
                    final FrameSelectRange cropRange = currentRange;
                    currentRange.pushFrameAction(cropAction);
                    // Kept fixed so undo and redo always recolour from the frame the crop started
                    // on.
                    final int firstFrame = cropRange.getStartFrame();

                    // Recorded as a canvas action, unlike the frame-scoped crop above.
                    MyGifMakerFragment.pushUndoAction(callback.fragment, new OperationAction(cropAction, currentRange) {
                        @Override
                        public void perform() {
                            super.perform();
                            MyGifMakerFragment.applyPageColor(callback.fragment, selection, firstFrame);
                        }

                        @Override
                        public void undo() {
                            super.undo();
                            MyGifMakerFragment.applyPageColor(callback.fragment, selection, firstFrame);
                        }
                    }, "crop", "canvas");
                    MyGifMakerFragment.applyPageColor(callback.fragment, selection, firstFrame);
                }
            }
        });
    }
}
