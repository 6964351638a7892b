package layout.maker;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.utils.ColorPickerView;

import actions.LayerMoveAction;
import app.editor.EditorMenuAdapter;
import app.editor.ThumbnailAdapter;
import app.animation.TextureAnimation;
import app.maker.tab.MeTabFragment;
import callback.ActionHandler;
import ui.binding.MyEmojiEditorBinding;
import features.FeatureCheck;
import app.gif.frame.BaseFramesCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import layers.TextLayer;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.text.MyEditTextLayout;
import layout.maker.text.TextStripesAdapter;
import model.EditHost;
import model.FrameCollection;
import app.render2.FrameView;
import frame.range.FrameSelectRange;
import app.lorrelin.MySetting;
import state.EditorState;
import app.dialog.DialogHelper;
import app.ui.ViewStack;

public class MyGifMakerFragment extends MeTabFragment implements EditHost
{
    public int currentFrameIndex;

    public ImageView previewImage;

    public int exchangeSlot;

    public TextView exchangeRemindText;


    public SegmentItemView firstSegmentView;

    public SegmentItemView secondSegmentView;

    public Map<Integer, FrameSelectRange> frameMap;

    public MyEmojiEditorBinding binding;
    public  boolean isMuted;
    public  int currentPage;

    public  int currentTab;

    public FrameSelectRange currentFrame2;
    public FrameSelectRange currentSegment;
    public FrameSelectRange lastSelectedRange;
    public   List<String> categoryNames;

    public  LinearLayoutManager layoutManager;

    public ThumbnailAdapter adapter;
    public androidx.recyclerview.widget.ItemTouchHelper recyclerAdapter;

    public int eraserTouchCount;
    public FrameLayout backContainer;

    public boolean hasChanges;

    public EditorPanel controller;
    public EditorMenuAdapter downloadTask;
    public final LayerToolbarController actionHandler;

    public EditorState editorState;

    public TextView bottomLabel;
    public TextView alphaLabel;
    public MySeekBar2 sizeSeekBar;
    public MySeekBar2 opacitySeekBar;

    public MyEraserView.DrawStatus drawStatus;
    //计算旋转度数
    public int maxRotation;


    public int brushHeight;

    public StickerAdapter stickerAdapter;
    public MyEditorView editorView;
    public Integer colorIndex;
    public ColorPickerView.ColorChangeListener colorListener2;
    public List<Runnable> pendingTasks;

    public  ViewStack panelManager;

    public FrameSnapShot cropCallback;

    public FrameSnapShot undoSnapshot;

    public String lastPath;

    public GifFramePanel.FrameSnapshot leftTool;

    public GifFramePanel.FrameSnapshot gridListener;

    public MySize canvasSize;

    public int selectedItemIndex;


    public final Runnable refreshTask;

    public Object pendingTag;


    public void bindViews(View root)
    {
        FrameLayout mFrameLayout = root.findViewById(R.id.first_rang);
        FrameLayout mFrameLayout2 = root.findViewById(R.id.second_rang);
        previewImage = root.findViewById(R.id.exchange_bt);
        exchangeRemindText = root.findViewById(R.id.exchange_remind_text);
        previewImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FrameSelectRange firstRange = frameMap.get(1);
                FrameSelectRange secondRange = frameMap.get(2);
                // Both slots must hold a range before a swap is attempted. Otherwise the tap does
                // nothing.
                if (secondRange == null || firstRange == null) {
                    return;
                }
                LayerMoveAction pushAction = new LayerMoveAction(getProject());
                int response = getEditorView(MyGifMakerFragment.this).getCurrentItem().swapFrames(firstRange, secondRange, pushAction, new ActionHandler()
                {
                    @Override
                    public void handle(Object first, Object second) {
                        // The callback hands back the two ranges in swapped order. Writing them
                        // into the opposite keys keeps slot 1 and slot 2 pointing at the ranges
                        // now in those positions.
                        frameMap.put(1, (FrameSelectRange) second);
                        frameMap.put(2, (FrameSelectRange) first);
                        // Flip the active slot so the selection follows the range the user had
                        // picked to its new position.
                        if (exchangeSlot == 1) {
                            exchangeSlot = 2;
                        } else {
                            exchangeSlot = 1;
                        }
                        refreshSegmentSelection();
                        List<FrameSelectRange> frameLists = getProject().getRanges("Exchange");
                        // Reselect only when the project still has Exchange ranges, so selectRange
                        // is never called with an empty list behind it.
                        if (frameLists != null && frameLists.size() > 0) {
                            getProject().selectRange(frameMap.get(exchangeSlot));
                        }
                        showItems("Exchange", frameLists);
                        // The move action is pushed only after the swap callback has finished, so
                        // the history entry records the completed exchange.
                        pushAction(pushAction);
                    }
                });
                // A negative result means the swap was refused. -1 and -2 each map to their own
                // message, and any other value is treated as success.
                if (response == -1) {
                    Toast.makeText(getActivity(), R.string.containselect, Toast.LENGTH_SHORT).show();
                } else if (response == -2) {
                    Toast.makeText(getActivity(), R.string.selectrangeintercet, Toast.LENGTH_SHORT).show();
                }

            }
        });

        firstSegmentView = new SegmentItemView(getContext());
        firstSegmentView.getmImageView().setImageResource(R.drawable.segment_add, false);
        firstSegmentView.getDeleteImg().setVisibility(View.INVISIBLE);
        mFrameLayout.addView(firstSegmentView);
        secondSegmentView = new SegmentItemView(getActivity());
        secondSegmentView.getmImageView().setImageResource(R.drawable.segment_add, false);
        secondSegmentView.getDeleteImg().setVisibility(View.INVISIBLE);
        mFrameLayout2.addView(secondSegmentView);

        firstSegmentView.getmImageView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (getFrameRangeSeekBar(MyGifMakerFragment.this) != null) {
                    getFrameRangeSeekBar(MyGifMakerFragment.this).setShowThumb(true);
                }
                exchangeSlot = 1;
                FrameSelectRange range = frameMap.get(1);
                if (range == null) {
                    // With the bottom panel hidden there is no frame list to pick from, so the
                    // selection falls back to frame 0.
                    if (getBottomPanel(MyGifMakerFragment.this).getVisibility() != View.VISIBLE) {
                        selectFrameAt(0, 50.0f);
                        return;
                    }
                    if (adapter != null && getFrameList(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                        adapter.defaultColor = 0;
                        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // The index picked below is nextInt(max(last, 1)) modulo the visible
                        // count, plus first, so it always lands inside [first, last]. For example,
                        // with first = 3 and last = 7, nextInt(7) gives 0..6, "% 5" gives 0..4,
                        // and adding 3 gives 3..7. Taking max with 1 keeps nextInt from throwing
                        // when last is 0.
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // pick a random visible frame, avoiding the one already chosen for the other slot
                        int randomListItemIndex = new Random().nextInt(Math.max(lastCompletelyVisibleItemPosition, 1)) % ((lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition) + 1) + firstCompletelyVisibleItemPosition;
                        // If the pick hits the start frame of the range already held by slot 2,
                        // step one frame right. If that leaves the visible window, step one frame
                        // left instead. If only one frame is visible, both steps fall outside the
                        // window and the pick stays on that start frame.
                        FrameSelectRange otherRange = frameMap.get(2);
                        if (otherRange != null) {
                            int start = otherRange.getStartFrame();
                            if (start <= lastCompletelyVisibleItemPosition && start >= firstCompletelyVisibleItemPosition && randomListItemIndex == start) {
                                randomListItemIndex = start + 1;
                                if (randomListItemIndex > lastCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start - 1;
                                }
                                if (randomListItemIndex < firstCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start;
                                }
                            }
                        }
                        getEditorView(MyGifMakerFragment.this).getCurrentItem().addSingleFrame(randomListItemIndex);
                        // lastPath must be non-null here. New ranges are stored in a slot only
                        // while the "Exchange" list is the one shown.
                        if (!lastPath.equals("Exchange")) {
                            return;
                        }
                        if (exchangeSlot == 1) {
                            frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        } else if (exchangeSlot == 2) {
                            frameMap.put(2, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        }
                        frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                        refreshSegmentSelection();
                        return;
                    }
                    return;
                }
                // The slot already has a range: select it, mark this slot as the highlighted one,
                // clear the other slot's mask, and scroll the list to where the range starts.
                getProject().selectRange(range);
                firstSegmentView.getSelectedMask().setVisibility(View.VISIBLE);
                firstSegmentView.getSelectedMask().setSelected(true);

                secondSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                if (getBottomPanel(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                    int startFrame = range.getStartFrame();
                    getFrameList(MyGifMakerFragment.this).scrollToPosition(startFrame);
                }

            }
        });

        secondSegmentView.getmImageView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getFrameRangeSeekBar(MyGifMakerFragment.this) != null) {
                    getFrameRangeSeekBar(MyGifMakerFragment.this).setShowThumb(true);
                }
                exchangeSlot = 2;
                // Mirror of the slot 1 handler with the slots swapped. Changes to one handler
                // should be made to both.
                FrameSelectRange range = frameMap.get(2);
                if (range == null) {
                    if (getBottomPanel(MyGifMakerFragment.this).getVisibility() != View.VISIBLE) {
                        selectFrameAt(0, 50.0f);
                        return;
                    }
                    if (adapter != null && getFrameList(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                        adapter.defaultColor = 0;
                        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // pick a random visible frame, avoiding the one already chosen for the other slot
                        int randomListItemIndex = new Random().nextInt(Math.max(lastCompletelyVisibleItemPosition, 1)) % ((lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition) + 1) + firstCompletelyVisibleItemPosition;
                        // Avoid the start frame of slot 1's range, using the same
                        // step-right-then-left rule as slot 1.
                        FrameSelectRange otherRange = frameMap.get(1);
                        if (otherRange != null) {
                            int start = otherRange.getStartFrame();
                            if (start <= lastCompletelyVisibleItemPosition && start >= firstCompletelyVisibleItemPosition && randomListItemIndex == start) {
                                randomListItemIndex = start + 1;
                                if (randomListItemIndex > lastCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start - 1;
                                }
                                if (randomListItemIndex < firstCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start;
                                }
                            }
                        }
                        getEditorView(MyGifMakerFragment.this).getCurrentItem().addSingleFrame(randomListItemIndex);
                        if (!lastPath.equals("Exchange")) {
                            return;
                        }
                        if (exchangeSlot == 1) {
                            frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        } else if (exchangeSlot == 2) {
                            frameMap.put(2, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        }
                        frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                        refreshSegmentSelection();
                        return;
                    }
                    return;
                }
                getProject().selectRange(range);
                secondSegmentView.getSelectedMask().setVisibility(View.VISIBLE);
                secondSegmentView.getSelectedMask().setSelected(true);
                firstSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                if (getBottomPanel(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                    int startFrame = range.getStartFrame();
                    getFrameList(MyGifMakerFragment.this).scrollToPosition(startFrame);
                }

            }
        });
        firstSegmentView.getDeleteImg().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The slot is removed before its range is reset. This handler expects slot 1 to
                // hold a range, because remove returns null for an empty key.
                FrameSelectRange range = frameMap.remove(1);
                FrameSelectRange range2 = frameMap.get(2);
                range.resetOperation();
                refreshSegmentSelection();
                // When the other slot still has a range, the Exchange list is rebuilt with just
                // that range and it is highlighted.
                if (range2 != null) {
                    List<FrameSelectRange> frameLists = new ArrayList<>();
                    frameLists.add(range2);
                    showItems("Exchange", frameLists);
                    highlightLayer(range2);
                }

            }
        });
        secondSegmentView.getDeleteImg().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as slot 1's delete: expects slot 2 to be filled, and shows and highlights
                // the remaining slot 1 range if there is one.
                FrameSelectRange range = frameMap.remove(2);

                FrameSelectRange range2 = frameMap.get(1);
                range.resetOperation();
                refreshSegmentSelection();
                if (range2 != null) {
                    List<FrameSelectRange> frameLists = new ArrayList<>();
                    frameLists.add(range2);
                    showItems("Exchange", frameLists);
                    highlightLayer(range2);
                }

            }
        });
    }

    public final View.OnLayoutChangeListener layoutChangeListener;

    public int cropRight;

    public boolean inEditMode;

    public androidx.appcompat.app.AlertDialog dialog;

    public AdvancedEditBar presenter;

    public final void toggleEditMode(boolean exit)
    {
        // Leaving edit mode is refused while the editor history holds more than one entry. The
        // user is asked to finish the layer first, and no state is changed.
        if (exit && editorView.getHistorySize() > 1) {
            Toast.makeText(getContext(), R.string.simple_finish_layer, Toast.LENGTH_SHORT).show();
            return;
        }
        // Old layout listeners are detached before the panel is popped, so they never fire against
        // the panel being left.
        prepareModeSwitch();
        removeLayoutListeners();
        panelManager.pop();
        // Once the panel stack is empty, the menu selection is cleared so no item stays
        // highlighted.
        if (panelManager.size() == 0 && downloadTask != null) {
            downloadTask.setSelectedIndex(-1);
        }
        if (exit) {
            // On exit, the last erase step is undone before eraser visibility and the eraser
            // action are switched off.
            undoEraseStep();
            ((BaseFramesCollection) getProject()).setEraserVisible(false);
            editorView.setEraserAction(false);
            loopToggle.setChecked(false);
            isMuted = true;
            setFrameRangeEnabled(false);
        }
        controller.setEditorOpen(exit);
        // On entry, the same listener is attached to both the editor view and its frame layout.
        // Fitting is posted so it runs after the next layout pass.
        if (!exit && editorView.frameLayout != null) {
            editorView.setFramePreviewLayout(true);
            editorView.addOnLayoutChangeListener(layoutChangeListener);
            editorView.frameLayout.addOnLayoutChangeListener(layoutChangeListener);
            editorView.post(() -> fitEditorView());
        }
        presenter.setVisibility(exit ? View.GONE : View.VISIBLE);
        binding.topLayout.setVisibility(View.GONE);
        updateEditorButtons();
        if (!exit) {
            updateToolbarState(true);
        }
        if (exit) {
            controller.setPickModeDefault(false);
        }
        // The refresh task is always removed first and re-posted only on exit. Repeated toggles
        // therefore never queue it twice.
        binding.getRoot().removeCallbacks(refreshTask);
        if (exit) {
            binding.getRoot().post(refreshTask);
        }
        // Clearing canvasSize forces the size to be worked out again on the next layout.
        canvasSize = null;
        ((TextView) backContainer.getChildAt(0)).setText(R.string.simple_return);
        // The back control is rebound each time to exit edit mode, which re-runs the history check
        // above.
        backContainer.setOnClickListener(view -> toggleEditMode(true));
        refreshEditor2();
    }

    public ToggleButton loopToggle;

    public MyEditTextLayout textLayout;


    public void setupTextureListener()
    {
        textLayout.setOnClickTextureItem(new TextStripesAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(FontStripesItem item)
            {
                applyStripeTexture(item);
            }
        });
    }


    public void updateSeekBars(TextLayer elementView)
    {
        // Rotation is stored as -180..180 and shifted by 180 before dividing by maxRotation. With
        // maxRotation 360, a rotation of 90 gives 270 / 360 = 0.75, and the label shows 0.75 * 360
        // - 180 = 90.
        TextureAnimation state = elementView.getTextureAnimation();
        if (state != null && sizeSeekBar != null && opacitySeekBar != null) {

            float rotationFrac = (state.getRotation() + 180.0F) / maxRotation;
            // Scale is turned into a percentage and divided by brushHeight. With brushHeight 200
            // and scale 1.0, the fraction is 0.5 and the label shows 100%.
            float scaleFrac = state.getScale() * 100.0F / brushHeight;
            sizeSeekBar.setProgress(rotationFrac, false);
            opacitySeekBar.setProgress(scaleFrac, false);
            //显示真实度数
            int realAngle = (int) (rotationFrac * maxRotation) - 180;
            alphaLabel.setText(realAngle + getText(R.string.degree).toString());

            int realScale = (int) (scaleFrac * brushHeight);
            //最小显示10%
            if (realScale < 10) {
                realScale = 10;
            }
            bottomLabel.setText(realScale + "%");
        } else if (sizeSeekBar != null && opacitySeekBar != null) {
            {
                sizeSeekBar.setProgress(0.5f, false);
                opacitySeekBar.setProgress(0.5f, false);
                //显示真实度数
                int realAngle2 = (int) (0.5f * maxRotation) - 180;
                alphaLabel.setText(realAngle2 + getText(R.string.degree).toString());
                //最小显示10%
                int realScale2 = (int) (0.5f * brushHeight);
                if (realScale2 < 10) {
                    realScale2 = 10;
                }
                bottomLabel.setText(realScale2 + "%");
            }
        }
    }

    public void checkAndApply(FrameCollection frameCollection)
    {
        // The save-options dialog appears only for collections of fewer than two frames when the
        // feature is enabled. In every other case progress starts right away.
        if (frameCollection.getFrameCount() < 2) {
            if (FeatureCheck.isEnabled()) {


                DialogHelper.showSaveOptionsDialog(getActivity(),
                        new DialogHelper.ConfirmCallback()
                        {
                            @Override
                            public void onConfirm()
                            {
                                MySetting.getInstance().setFlagExtra(false);
                                showGifProgress(frameCollection);
                            }

                            @Override
                            public void onCancel()
                            {
                                MySetting.getInstance().setFlagExtra(true);
                                showGifProgress(frameCollection);
                            }
                        });

            }
            else {
                showGifProgress(frameCollection);
            }
        } else {
            showGifProgress(frameCollection);
        }
    }

    /**
     * Walks the view tree recursively and applies the play state to every FrameView or GIF
     * drawable it finds. A negative frames value means no specific frame is requested.
     */
    public final void setGifAnimationState(View root, boolean aut0_play, int frames) {
        if (root instanceof ImageView) {
            Drawable drawable = ((ImageView) root).getDrawable();
            if (drawable instanceof FrameView) {
                FrameView frameView = (FrameView) drawable;
                // Frames are held only when a controller exists and playback is not requested.
                frameView.setHoldFrame(controller != null && !aut0_play);
                // When playing, a non-negative frames value sets the starting frame before start.
                // When not playing, a negative value simply stops the animation.
                if (frames < 0 || aut0_play) {
                    if (frames >= 0) {
                        frameView.setStartFrame(frames);
                    }
                    if (aut0_play) {
                        frameView.start();
                    } else {
                        frameView.stop();
                    }
                } else {
                    // Not playing with a frame given: show that single frame.
                    frameView.showFrame(frames);
                }
            } else if (drawable instanceof pl.droidsonroids.gif.b_2) {
                pl.droidsonroids.gif.b_2 gifDrawable = (pl.droidsonroids.gif.b_2) drawable;
                gifDrawable.H(controller != null && !aut0_play);
                if (aut0_play) {
                    gifDrawable.start();
                } else if (frames >= 0) {
                    gifDrawable.D(frames);
                } else {
                    gifDrawable.stop();
                }
            }
        }
        // An ImageView is not a ViewGroup, so only container views recurse into their children.
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setGifAnimationState(parent.getChildAt(i), aut0_play, frames);
            }
        }
    }


}
