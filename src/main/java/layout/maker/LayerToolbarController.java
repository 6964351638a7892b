/*
 * Carries out the editing commands for the editor's selected layer: copying, vertical flip, frame
 * range, text layout, opacity, z-order and picking a layer from a list. Selection, document,
 * dialogs and command execution all come through HostEditor and are read at call time. Each change
 * is wrapped in a UserAction whose perform and undo reapply a captured after or before state and
 * then reselect the layer, and is passed to host.execute. Dialog commands capture the old values
 * before the dialog opens and record no action when the chosen values equal them.
 */
package layout.maker;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;
import com.elrirel.utils.UserAction;

import app.maker.TextLineJoiner;
import app.gif.frame.BaseFramesCollection2;
import app.gif.frame.FrameTransform;
import frame.range.FrameSelectRange;
import model.CollectionElement;
import model.FrameCollection;
import text.TextLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selected-layer tools: duplicate, flip, frame range, text layout, opacity, and reordering.
 */
public final class LayerToolbarController {
    /**
     * Editor services the controller relies on; the selected layer is fetched from here on each
     * call rather than cached, so every command acts on whatever is selected at that moment.
     */
    public interface HostEditor {
        Context getContext();
        FrameCollection getDocument();
        CollectionElement getSelectedLayer();
        void setCurrentTab(int tab);
        void selectLayer(CollectionElement layer);
        void execute(UserAction action);
        void showDialog(AlertDialog dialog);
    }

    public final HostEditor host;

    public LayerToolbarController(HostEditor host) {
        this.host = host;
    }

    /**
     * Records a copy action for the selected layer, handing host::selectLayer to the action as its
     * callback; with no selection nothing happens.
     */
    public void toggleSelectedLayer() {
        if (host.getSelectedLayer() != null) {
            host.execute(EditActions.createCopyAction(host.getSelectedLayer(), host::selectLayer));
        }
    }

    public void flipVertical() {
        final CollectionElement selected = host.getSelectedLayer();
        if (selected == null) {
            return;
        }
        // The before state is a snapshot from computeLayoutState, and after is built as a separate
        // FrameTransform from it so that negating scaley below leaves before untouched for undo.
        final FrameTransform before = new FrameTransform(selected.computeLayoutState());
        final FrameTransform after = new FrameTransform(before);
        // Negating the vertical scale mirrors the layer, e.g. scaley 1.5 becomes -1.5; running the
        // command again negates it back.
        after.matrixData.scaley *= -1;
        host.execute(new UserAction() {
            private void applyTransform(FrameTransform transform) {
                // The element gets a new FrameTransform built from the captured one instead of the
                // captured object itself, so repeated perform and undo calls start from the same
                // saved values; layout then runs on the new state.
                selected.applyLayoutState(new FrameTransform(transform));
                selected.layout();
                host.selectLayer(selected);
            }

            @Override
            public void perform() {
                applyTransform(after);
            }

            @Override
            public void undo() {
                applyTransform(before);
            }
        });
    }

    public void showRangeDialog() {
        final CollectionElement selected = host.getSelectedLayer();
        // The range dialog edits the owner's start and end frames, so a layer without an owner is
        // skipped.
        if (selected == null || selected.getOwner() == null) {
            return;
        }
        final FrameSelectRange owner = selected.getOwner();
        host.showDialog(GifDialogs.frameRangeDialog(host.getContext(), host.getDocument().getItemSizes(),
                owner.getStartFrame(), owner.getEndFrame(), R.string.object_range, (start, end) -> {
                    // Confirming the existing range records no action.
                    if (start == owner.getStartFrame() && end == owner.getEndFrame()) {
                        return;
                    }
                    host.execute(EditActions.createFrameRangeAction(selected,
                            start, end, host::selectLayer));
                }, null));
    }

    /**
     * Collects only the BaseFramesCollection2 handles, ordered from lowest to highest z-index; the
     * list is newly built on each call, so arrangeLayer and showLayerPicker may reorder it.
     * Collections.sort is stable, so layers with equal z-index keep document handle order.
     */
    public final List<BaseFramesCollection2> getSortedItems() {
        List<BaseFramesCollection2> items = new ArrayList<>();
        for (CollectionElement element : host.getDocument().getHandles()) {
            if (element instanceof BaseFramesCollection2) {
                items.add((BaseFramesCollection2) element);
            }
        }
        Collections.sort(items, (first, second) -> Integer.compare(first.getZIndex(), second.getZIndex()));
        return items;
    }

    public void showTextOptions() {
        if (!(host.getSelectedLayer() instanceof TextLayer)) {
            return;
        }
        final TextLayer textLayer = (TextLayer) host.getSelectedLayer();
        final int oldValue = textLayer.getTextAlign();
        final boolean oldFlag = textLayer.isSingleLine();
        final String text = textLayer.getText();
        host.showDialog(EditDialogs.showLayoutDialog(host.getContext(), oldValue, oldFlag, (newValue, newFlag) -> {
            if (newValue == oldValue && newFlag == oldFlag) {
                return;
            }
            // Text is rewritten only when the single-line flag changes, using TextLineJoiner with
            // the new flag; an alignment-only change keeps the text as is. The original text is
            // saved in the action so undo restores it exactly.
            String newText = newFlag == oldFlag ? text : TextLineJoiner.joinLines(text, newFlag);
            host.execute(new TextStyleAction(this, textLayer, newText,
                    newValue, newFlag, text, oldValue, oldFlag));
        }));
    }

    public void showOpacityDialog() {
        if (!(host.getSelectedLayer() instanceof BaseFramesCollection2)) {
            return;
        }
        final BaseFramesCollection2 item = (BaseFramesCollection2) host.getSelectedLayer();
        // The starting alpha is kept for undo, and an unchanged value records nothing.
        final int alpha = item.getAlpha();
        host.showDialog(EditDialogs.showOpacityDialog(
                host.getContext(), alpha, value -> {
                    if (value == alpha) {
                        return;
                    }
                    // The new value is passed before the old one.
                    host.execute(new LayerAlphaAction(this, item, value, alpha));
                }));
    }

    /**
     * Moves the selection within the z-ordered list: bringFront to the top, sendBack to the
     * bottom, raiseItem up one, and any other string down one step. A selection missing from the
     * list (null or not a BaseFramesCollection2) gives index -1 and does nothing.
     */
    public void arrangeLayer(final String action) {
        final CollectionElement selected = host.getSelectedLayer();
        final List<BaseFramesCollection2> ordered = getSortedItems();
        final int index = ordered.indexOf(selected);
        if (index >= 0) {
            int target;
            if (action.equals("bringFront")) {
                target = ordered.size() - 1;
            } else if (action.equals("sendBack")) {
                target = 0;
            } else if (action.equals("raiseItem")) {
                // Clamped at the ends, e.g. with four items and index 3, raiseItem gives min(3, 4)
                // = 3, equal to index, so no action is recorded.
                target = Math.min(ordered.size() - 1, index + 1);
            } else {
                target = Math.max(0, index - 1);
            }
            if (index != target) {
                // Before holds the actual z-indexes, while after renumbers every item by its new
                // list position, so sparse values such as 0, 5, 9 become 0, 1, 2 once the move is
                // performed.
                final Map<BaseFramesCollection2, Integer> before = new LinkedHashMap<>();
                final Map<BaseFramesCollection2, Integer> after = new LinkedHashMap<>();
                for (BaseFramesCollection2 item : ordered) {
                    before.put(item, item.getZIndex());
                }
                // Removing first shrinks the list by one, so inserting at target still lands the
                // item at that final position, e.g. moving index 1 to target 3 in a list of four
                // appends it.
                ordered.add(target, ordered.remove(index));
                for (int i = 0; i < ordered.size(); i++) {
                    after.put(ordered.get(i), i);
                }
                host.execute(new UserAction() {
                    private void applyOrder(Map<BaseFramesCollection2, Integer> assignment) {
                        for (Map.Entry<BaseFramesCollection2, Integer> entry : assignment.entrySet()) {
                            entry.getKey().setZIndex(entry.getValue());
                        }
                        host.selectLayer(selected);
                    }
                    @Override
                    public void perform() {
                        applyOrder(after);
                    }
                    @Override
                    public void undo() {
                        applyOrder(before);
                    }
                });
            }
        }
    }

    public void showLayerPicker() {
        List<BaseFramesCollection2> items = getSortedItems();
        // Reversed so the topmost layer is listed first; the dialog's which index then maps
        // straight into items.
        Collections.reverse(items);
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            CollectionElement collection = items.get(i);
            if (collection instanceof TextLayer) {
                names[i] = host.getContext().getString(R.string.object_text_layer,
                        ((TextLayer) collection).getText().replace('\n', ' '));
            } else {
                // Sticker labels are numbered by position in this reversed list, so the numbers
                // follow current stacking; text labels show the text with newlines turned into
                // spaces to stay on one row.
                names[i] = host.getContext().getString(R.string.object_sticker_layer, i + 1);
            }
        }
        host.showDialog(GifDialogs.newDialogBuilder(host.getContext())
                .setTitle(R.string.object_pick_layer)
                .setItems(names, (dialog, which) -> {
                    host.selectLayer(items.get(which));
                })
                .setNegativeButton(R.string.cancel, null)
                .show());
    }

    public void setTab(int tab) {
        host.setCurrentTab(tab);
    }

    /**
     * Undoable text style change holding both the new and the old text, alignment and single-line
     * flag; host is the controller, whose own host performs the reselect.
     */
    public static class TextStyleAction extends UserAction {
        public final LayerToolbarController host;
        public final TextLayer layer;
        public final String newText;
        public final int newValue;
        public final boolean newFlag;
        public final String oldText;
        public final int oldValue;
        public final boolean oldFlag;

        public TextStyleAction(LayerToolbarController host, TextLayer layer,
                String newText, int newValue, boolean newFlag,
                String oldText, int oldValue, boolean oldFlag) {
            this.host = host;
            this.layer = layer;
            this.newText = newText;
            this.newValue = newValue;
            this.newFlag = newFlag;
            this.oldText = oldText;
            this.oldValue = oldValue;
            this.oldFlag = oldFlag;
        }

        /**
         * Sets single-line, text and alignment in that order, then reselects the layer through the
         * controller's HostEditor.
         */
        public final void applyTextState(String text, int align, boolean singleLine) {
            layer.setSingleLine(singleLine);
            layer.setText(text);
            layer.setTextAlign(align);
            host.host.selectLayer(layer);
        }

        @Override
        public void perform() {
            applyTextState(newText, newValue, newFlag);
        }

        @Override
        public void undo() {
            applyTextState(oldText, oldValue, oldFlag);
        }
    }

    /**
     * Undoable opacity change; perform applies newValue and undo applies oldValue, each followed
     * by reselecting the item.
     */
    public static class LayerAlphaAction extends UserAction {
        public final LayerToolbarController controller;
        public final BaseFramesCollection2 item;
        public final int newValue;
        public final int oldValue;

        public LayerAlphaAction(LayerToolbarController controller, BaseFramesCollection2 item,
                int newValue, int oldValue) {
            this.controller = controller;
            this.item = item;
            this.newValue = newValue;
            this.oldValue = oldValue;
        }

        public final void applyAlpha(int value) {
            item.setAlpha(value);
            controller.host.selectLayer(item);
        }

        @Override
        public void perform() {
            applyAlpha(newValue);
        }

        @Override
        public void undo() {
            applyAlpha(oldValue);
        }
    }
}
