/*
 * Builds the segment-editing panel once its root view is available. onResult looks up the child
 * views, stores several of them and two adapters on the fragment, and wires every button, list and
 * seek bar to listener objects, each of which keeps this callback to reach the fragment. Later
 * steps depend on fragment fields set by earlier ones, such as editListener. CropClickListener
 * opens the crop screen and records the resulting crop as an undoable step. ShowMoreClickListener
 * animates the segment list between a single row and a four-column grid.
 */
package layout.maker;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.SegmentActionAdapter;
import app.segment.SegmentAdapter;
import app.segment.SegmentTouchCallback;
import callback.ResultCallback;
import com.elrirel.R;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;
import screen.ScreenUtil;
import android.app.Activity;
import app.lorrelin.AnalyticsTracker2;
import com.cropper.CropImage;
import com.elrirel.utils.UserAction;
import app.frame.FrameCrop;
import model.FrameCollection;
import app.gif.frame.FrameCollectionDrawable;
import operation.OperationAction;
import frame.range.FrameSelectRange;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class ViewSetupCallback implements ResultCallback<View> {
    public final MyGifMakerFragment fragment;

    public ViewSetupCallback(MyGifMakerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(View frameLayout) {
        // Each lookup assumes the id exists in this layout. A missing view makes the later setter
        // or cast calls on it throw.
        final LinearLayout segmentLayout = frameLayout.findViewById(R.id.segment_layout);
        final LinearLayout seekBarLayout = frameLayout.findViewById(R.id.seekBar_layout);
        final RelativeLayout orderLayout = frameLayout.findViewById(R.id.order_layout);
        final LinearLayout pictureChoose = frameLayout.findViewById(R.id.picture_choose_where);
        // Stored on the fragment because CutModeClickListener hides it through the fragment rather
        // than through a constructor argument.
        fragment.editToolsContainer = frameLayout.findViewById(R.id.exchange_layout);
        final LinearLayout cutLayout = frameLayout.findViewById(R.id.cut_layout);
        final LinearLayout deleteLayout = frameLayout.findViewById(R.id.delete_layout);
        final FrameLayout cutButton = frameLayout.findViewById(R.id.cut_action);
        final FrameLayout deleteButton = frameLayout.findViewById(R.id.delete_action);
        // The cut and delete buttons both start in the selected state.
        cutButton.setSelected(true);
        deleteButton.setSelected(true);
        cutButton.setOnClickListener(new CropClickListener(this));
        deleteButton.setOnClickListener(new DeleteFrameClickListener(this));

        final RelativeLayout bgChooseLayout = frameLayout.findViewById(R.id.picture_bg_colorchoose);
        final LinearLayout bgPickContainer = frameLayout.findViewById(R.id.picture_bg_colorpick);
        int displayWidth = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The picker is given a height of 125 converted by DeviceUtils2.toPixels, and the full
        // display width read just above.
        final ColorPickerView colorPicker = new ColorPickerView(fragment.getActivity(), DeviceUtils2.toPixels(125, fragment.getActivity()), displayWidth);
        colorPicker.setmListener(fragment.backgroundColorListener);
        bgPickContainer.addView(colorPicker);
        LinearLayout transparentColorBtn = frameLayout.findViewById(R.id.picture_bg_colortransparent);
        // bringToFront raises this button above its siblings in its parent's drawing order.
        transparentColorBtn.bringToFront();
        transparentColorBtn.setOnClickListener(new BackgroundColorClickListener(this));

        RecyclerView actionRecycler = frameLayout.findViewById(R.id.action_recycler);
        LinearLayoutManager actionManager = new LinearLayoutManager(fragment.getContext());
        actionManager.setOrientation(RecyclerView.HORIZONTAL);
        actionRecycler.setLayoutManager(actionManager);
        actionRecycler.setHasFixedSize(true);
        DisplayMetrics dm = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each action cell is one seventh of the screen width in integer math; for example, 1080
        // px gives 154 px. The adapter is stored on the fragment because CutModeClickListener
        // commits its pending selection.
        fragment.segmentAdapter = new SegmentActionAdapter(fragment.getContext(), dm.widthPixels / 7);
        fragment.segmentAdapter.setItems(fragment.buildSegmentItems());
        actionRecycler.setAdapter(fragment.segmentAdapter);

        fragment.normalPlayOption = frameLayout.findViewById(R.id.normal_order);
        fragment.emojiContainer = frameLayout.findViewById(R.id.reverse_order);
        fragment.frameCountText = frameLayout.findViewById(R.id.segmentcount);
        // Normal order starts selected, so a first tap on it returns early in
        // NormalOrderClickListener, and reverse starts unselected.
        fragment.normalPlayOption.setSelected(true);
        fragment.normalPlayOption.setOnClickListener(new NormalOrderClickListener(this));
        fragment.emojiContainer.setOnClickListener(new ReverseOrderClickListener(this));

        RecyclerView segmentRecycler = frameLayout.findViewById(R.id.segment_recycle);
        // The adapter is bound to the editor's current item at setup time. Once stored as
        // editListener, the removal, move, select and refresh handlers all reach it through the
        // fragment.
        fragment.editListener = new SegmentAdapter(frameLayout.getContext(), segmentRecycler, MyGifMakerFragment.getEditorView(fragment).getCurrentItem());
        fragment.editListener.setRemoveListener(new SegmentInsertListener(this));
        fragment.editListener.setSegmentClickListener(new SegmentSelectClickListener(this));

        // The cut-mode handler is installed as the segment list's add button action.
        View.OnClickListener addActionClick = new CutModeClickListener(this, segmentLayout, orderLayout, seekBarLayout, pictureChoose, bgChooseLayout, cutLayout, deleteLayout);

        fragment.editListener.setAddClickListener(addActionClick);
        fragment.editListener.setCanMoveChecker(new SegmentMoveListener(this));
        // The four-column grid is created now but used only when ShowMoreClickListener expands the
        // list. The list starts with the horizontal linear manager.
        GridLayoutManager getGridLayoutManager = new GridLayoutManager(frameLayout.getContext(), 4);
        LinearLayoutManager getLinearLayoutManager = new LinearLayoutManager(fragment.getActivity());
        getLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        segmentRecycler.setLayoutManager(getLinearLayoutManager);
        // The adapter serves as both the drag target and the clear listener of the touch callback.
        // The helper is attached before the adapter is set.
        SegmentTouchCallback segmentTouchCallback = new SegmentTouchCallback(fragment.editListener);
        segmentTouchCallback.setClearListener(fragment.editListener);
        new ItemTouchHelper(segmentTouchCallback).attachToRecyclerView(segmentRecycler);
        segmentRecycler.setAdapter(fragment.editListener);

        // This cast requires the recycler's parent to be a LinearLayout. The height becomes a
        // quarter of the screen width; for example, 1080 px gives 270 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) segmentRecycler.getLayoutParams();
        params.height = ScreenUtil.getScreenWidthPx(frameLayout.getContext()) / 4;

        segmentRecycler.setLayoutParams(params);

        // The speed and order panels copy the segment panel's height so that all three match.
        // These casts require their parents to be FrameLayouts.
        int linHeight = ((FrameLayout.LayoutParams) segmentLayout.getLayoutParams()).height;
        FrameLayout.LayoutParams params12 = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
        params12.height = linHeight;
        seekBarLayout.setLayoutParams(params12);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) orderLayout.getLayoutParams();
        params1.height = linHeight;
        orderLayout.setLayoutParams(params1);
        LinearLayout changeHeight = frameLayout.findViewById(R.id.change_height);
        ImageView changeHeightDirection = frameLayout.findViewById(R.id.change_height_image);
        changeHeight.setOnClickListener(new ShowMoreClickListener(this, segmentRecycler, changeHeightDirection, getLinearLayoutManager, getGridLayoutManager, actionRecycler));

        fragment.speedSeekBar = frameLayout.findViewById(R.id.seekBar);
        // A max of 38 gives progress values 0 to 38, which is 39 positions.
        fragment.speedSeekBar.setMax(38);
        // Each chained assignment stores the same TextView in two fragment fields.
        fragment.delayText = fragment.playValueText = frameLayout.findViewById(R.id.value);
        fragment.loopCountText = fragment.playLabelText = frameLayout.findViewById(R.id.name);
        TextView remindText = frameLayout.findViewById(R.id.remind_text);
        remindText.setText(fragment.getResources().getText(R.string.dontincreasespeedutiltoofast));
        fragment.speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
        (frameLayout.findViewById(R.id.rladd_blank_bg)).setOnClickListener(new BlankBackgroundClickListener(this));
        (frameLayout.findViewById(R.id.rlcustom_camera)).setOnClickListener(new CameraClickListener(this));
        (frameLayout.findViewById(R.id.rlcustom_Gallery)).setOnClickListener(new AlbumClickListener(this));
        (frameLayout.findViewById(R.id.rlNet_Picture)).setOnClickListener(new NetworkImageClickListener(this));
        // bindViews runs only after every fragment field above has been assigned.
        fragment.bindViews(frameLayout);

        // The action-strip click listener is set last, because it needs the panels and remindText
        // gathered above.
        fragment.segmentAdapter.setOnSegmentClickListener(new SegmentSelectionListener(this, segmentLayout, orderLayout, seekBarLayout, pictureChoose, bgChooseLayout, cutLayout, deleteLayout, remindText));
    }

    /**
     * On a tap, logs an analytics page action and stores any pending dragged range. It then opens
     * the crop screen on a drawable of the editor's current item. When cropping finishes, it
     * builds a FrameCrop and records it as an undoable step on either the selected range or the
     * current range.
     */
    public static class CropClickListener implements View.OnClickListener {

        public final ViewSetupCallback callback;

        public CropClickListener(ViewSetupCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            AnalyticsTracker2.INSTANCE.trackPageAction("裁剪", "制作-片段编辑");
            // Captured at click time; onCropped later compares it with the project and uses it for
            // page color updates.
            FrameCollection selection = MyGifMakerFragment.getEditorView(callback.fragment).getCurrentItem();
            // Unlike the order handlers, this does not check for a snapshot before storing the
            // dragged range.
            if (!MyGifMakerFragment.accessGetFrameRangeBar(callback.fragment).isShowThumb()
                    && callback.fragment.dragging && callback.fragment.frameIndex >= 0 && callback.fragment.frameCount >= 0) {
                callback.fragment.getProject().findOrCreateFrame(callback.fragment.lastPath, callback.fragment.frameIndex, callback.fragment.frameCount, false);
            }
            MyGifMakerFragment.accessGetFrameRangeBar(callback.fragment).setShowThumb(true);

            FrameCollectionDrawable drawable = new FrameCollectionDrawable(selection, null);
            // The snapshot is captured before the crop screen opens, so onCropped can tell whether
            // the same selection is still active.
            final MyGifMakerFragment.FrameSelection frameSelection = MyGifMakerFragment.getTempSnapshot(callback.fragment);
            MyGifMakerFragment.accessCropGif(callback.fragment, drawable, new CropImage.CropListener() {
                @Override
                public void onCropped(Activity activity, float[] cropArgs, int operations, boolean filter, int rotation,
                              int imgWidth, boolean imgHeight, boolean smoothEdges, int destWidth, int destHeight) {
                    // The crop fragment is popped first, returning to the editor before the crop
                    // is applied.
                    callback.fragment.getActivity().getSupportFragmentManager().popBackStack();

                    final FrameCrop cropAction = new FrameCrop(
                            callback.fragment.getContext(),
                            cropArgs, operations, filter,
                            rotation, imgWidth, imgHeight,
                            smoothEdges, destWidth, destHeight
                    );
                    // With a snapshot, the crop goes on a new range built from the selection.
                    // Without one, it goes on the current frame range.
                    if (frameSelection != null) {
                        int[] selectedRange = frameSelection.getSelectedRange();
                        // Only applies while the same selection is still active on the same collection
                        if (MyGifMakerFragment.getTempSnapshot(callback.fragment) == frameSelection
                                && selection == callback.fragment.getProject() && selectedRange != null) {
                            // A new range is added over the selected start and end frames. It
                            // receives the selected frame set and the crop, and is registered as a
                            // listener on the snapshot's timeline. If the check above fails,
                            // nothing is recorded.
                            FrameSelectRange cropRange = selection.addFrame(selectedRange[0], selectedRange[1]);
                            cropRange.setSelectedFrames(frameSelection.selectedSet);
                            cropRange.pushFrameAction(cropAction);
                            frameSelection.timeline.listeners.add(cropRange);

                            // Recorded on the snapshot's timeline with the tags "crop" and
                            // "frame". Redo calls redo and undo calls stashOperation, and both
                            // then repaint the page color at the range's start.
                            callback.fragment.recordActionWithTag(frameSelection.timeline, new UserAction() {
                                @Override
                                public void perform() {
                                    cropRange.redo();
                                    MyGifMakerFragment.applyPageColor(callback.fragment, selection, cropRange.getStartFrame());
                                }

                                @Override
                                public void undo() {
                                    cropRange.stashOperation();
                                    MyGifMakerFragment.applyPageColor(callback.fragment, selection, cropRange.getStartFrame());
                                }
                            }, "crop", "frame");
                            MyGifMakerFragment.applyPageColor(callback.fragment, selection, selectedRange[0]);
                        }
                    } else {
                        // A non-empty current range is replaced by the project's range for the
                        // same bounds through findOrCreateFrame. An empty range is used as it is.
                        FrameSelectRange currentRange = MyGifMakerFragment.getEditorView(callback.fragment).getCurrentItem().getCurrentFrame();
                        if (!currentRange.isEmpty()) {
                            currentRange = callback.fragment.getProject().findOrCreateFrame(callback.fragment.lastPath, currentRange.getStartFrame(), currentRange.getEndFrame(), false);
                        }
                        final FrameSelectRange cropRange = currentRange;
                        currentRange.pushFrameAction(cropAction);
                        // The start frame is read once here, so later perform and undo calls
                        // repaint the same frame.
                        final int firstFrame = cropRange.getStartFrame();

                        // Tagged "canvas" rather than "frame". OperationAction does the crop work,
                        // and the overrides only add the page color repaint afterwards.
                        callback.fragment.recordActionWithAnalytics(new OperationAction(cropAction, currentRange) {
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

    /**
     * Toggles the segment list between a collapsed row and an expanded grid. The fragment's
     * frameLoading flag tells which state the list is in: when it is true the tap collapses the
     * list, otherwise it expands it. The flag is then flipped.
     */
    public static class ShowMoreClickListener implements View.OnClickListener {

        public final ViewSetupCallback callback;
        public final androidx.recyclerview.widget.RecyclerView recycler;
        public final ImageView toggleIcon;
        public final androidx.recyclerview.widget.LinearLayoutManager linearManager;
        public final androidx.recyclerview.widget.GridLayoutManager gridManager;
        public final androidx.recyclerview.widget.RecyclerView panel;

        public ShowMoreClickListener(ViewSetupCallback callback, androidx.recyclerview.widget.RecyclerView recyclerView, ImageView imageView, androidx.recyclerview.widget.LinearLayoutManager linearManager, androidx.recyclerview.widget.GridLayoutManager gridManager, androidx.recyclerview.widget.RecyclerView viewGroup) {
            this.callback = callback;
            this.recycler = recyclerView;
            this.toggleIcon = imageView;
            this.linearManager = linearManager;
            this.gridManager = gridManager;
            this.panel = viewGroup;
        }

        @Override
        public void onClick(View v) {
            // Starts from the list's current measured height: collapsing animates to a quarter of
            // it and expanding to four times it. For example, 270 px expands to 1080 px and 1080
            // px collapses back to 270 px.
            int baseHeight = recycler.getHeight();
            ValueAnimator animator;
            if (callback.fragment.frameLoading) {
                animator = ValueAnimator.ofInt(baseHeight, baseHeight / 4);
                toggleIcon.setImageResource(R.drawable.showmore_bt_big);
                recycler.setLayoutManager(linearManager);
            } else {
                toggleIcon.setImageResource(R.drawable.hide_bt_big);
                animator = ValueAnimator.ofInt(baseHeight, baseHeight * 4);
                recycler.setLayoutManager(gridManager);
            }
            // The flag is flipped before the animation starts, so both listeners read the new
            // state. When expanding (flag now true), the action panel is hidden at the start. When
            // collapsing, it is shown again at the end.
            callback.fragment.frameLoading = !callback.fragment.frameLoading;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Every animation frame writes the animated height straight into the layout
                    // params and requests a new layout.
                    int value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = recycler.getLayoutParams();
                    params.height = value;
                    recycler.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    boolean hide = callback.fragment.frameLoading;
                    if (hide) {
                        panel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean show = !callback.fragment.frameLoading;
                    if (show) {
                        panel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The resize runs for 500 ms in either direction.
            animator.setDuration(500);
            animator.start();
        }
    }
}
