/*
 * Runs a collage editor. On creation it binds views and opens an image picker through
 * ThreadUtils.execute. A non-empty pick goes to setupTemplateSelector, which chooses a style asset
 * key from the image count, builds a TemplateSelector, hands the images to PuzzleView and applies
 * the current template. The bottom toolbar sends each tap, matched by its icon resource id, to
 * template choice, canvas mode, or an action on the selected cell. Canvas mode swaps the toolbar
 * for a panel and relabels the top bar; exitCanvasMode undoes this, and the back and top-bar
 * handlers try it first. A gif decoder scope handle, opened in onCreate, is brought to front on
 * return from pickers, the editor and onResume, and closed in onDestroy.
 */
package layout.puzzle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.puzzle_entity.Puzzle;
import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.elrirel.data.puzzle_entity.Template;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import app.album.ImagePickerKt;
import app.editor.BackHandler;
import app.editor.ColorPickerAdapter;
import app.lorrelin.MySetting;
import app.ui.GridSpacingDecoration;
import callback.ResultCallback;
import layout.common.views.MyImageAboveTextButton;
import layout.maker.MyGifMakerFragment;
import layout.puzzle.view.PuzzleView;
import layout.puzzle.view.TopView;
import lifecycle.BannerAdHelper;
import templates.TemplateSelector;

public class PuzzleActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Draws the collage and holds the selected cell; replace, rotate, flip, edit and save all act
     * through it.
     */
    private PuzzleView puzzleView;
    /**
     * Last Puzzle parsed from a style asset; a failed parse keeps the previous value.
     */
    private Puzzle puzzleEntity;
    /**
     * Media from the first picker; null until that picker returns a non-empty list.
     */
    private List<ItemIsStringOrVideo> selectedItems;
    /**
     * Null until images are picked, so the template and canvas toolbar entries do nothing before
     * then.
     */
    private TemplateSelector templateSelector;

    private PuzzleCanvasPanel canvasPanel;
    private RecyclerView bottomList;
    private RelativeLayout puzzleLayout;
    /**
     * Asset name chosen by setStyleForCount; stays null when the count is outside 2 to 9.
     */
    private String styleKey;
    /**
     * Used to ignore repeated taps on the template that is already applied.
     */
    private Template selectedTemplate;
    private TopView topView;
    BannerAdHelper adController;
    /**
     * Handle returned by FrameDecoderDrawable.openScope; it must be passed back to
     * bringScopeToFront and closeScope.
     */
    public Object gifHandle;
    public ColorPickerAdapter toolAdapter;
    public static String tag = "Puzzle";
    /**
     * Created disabled. enterCanvasMode enables it so system back closes the canvas panel without
     * applying changes, and exitCanvasMode disables it so back returns to normal handling.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            exitCanvasMode(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always reports back as handled: it closes the canvas panel if open, otherwise it
        // finishes the activity.
        setOnFragmentBackHandler(new BackHandler() {
            @Override
            public boolean test() {
                if (!exitCanvasMode(false)) finish();
                return true;
            }
        });
        // Keeps the screen on while editing; onDestroy clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gifHandle = pl.droidsonroids.gif.FrameDecoderDrawable.openScope();
        setContentView(R.layout.activity_puzzle);
        // Registered with this activity as lifecycle owner, so the dispatcher removes the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        initAD();
        init();
    }

    private void init() {
        // Cache path named by the current timestamp with a .jpg extension.
        photoPath = FileUtils.getCacheFilePath(TimeFormatUtils.currentTimestamp() + ".jpg", this);

        bindViews();
        setupTopViewListeners();

        // Runs after setContentView and bindViews, so the fragment container and views used by the
        // picker callback exist.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                openImagePicker();
            }
        });
    }

    private void bindViews() {
        topView = findViewById(R.id.top_view);
        bottomList = ((RecyclerView) findViewById(R.id.bottom_select));
        setupToolbar();
        puzzleLayout = (RelativeLayout) findViewById(R.id.puzzle_ll);
        puzzleView = (PuzzleView) findViewById(R.id.puzzle_view);
        puzzleView.setBackgroundResource(R.drawable.repeat_transparentbg);
        canvasPanel = findViewById(R.id.puzzle_canvas_panel);
    }

    private void setupTopViewListeners() {
        topView.setOnLeftClickListener(new TopView.OnLeftClickListener() {
            @Override
            public void onClick() {
                // Discards canvas changes if the panel is open; otherwise leaves the activity.
                if (!exitCanvasMode(false)) finish();
            }
        });
        topView.setOnRightClickListener(new TopView.OnRightClickListener() {
            @Override
            public void onClick() {
                // Acts as "done" in canvas mode and applies the panel's changes; only outside
                // canvas mode does it save the collage.
                if (!exitCanvasMode(true)) {
                    saveCollage();
                }
            }
        });
    }

    /**
     * Returns false without side effects when the panel is hidden, which lets each caller fall
     * back to finishing or saving. Otherwise it hides the panel, applying changes only when asked,
     * and restores the toolbar, labels and back state that enterCanvasMode changed.
     */
    private boolean exitCanvasMode(boolean applyChanges) {
        if (canvasPanel.getVisibility() != View.VISIBLE) return false;
        canvasPanel.hide(applyChanges);
        bottomList.setVisibility(View.VISIBLE);
        topView.setTitle(getString(R.string.collage));
        topView.setRightWord(getString(R.string.ui_save));
        backCallback.setEnabled(false);
        return true;
    }

    public void setupToolbar() {
        bottomList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        List<ColorPickerAdapter.ColorItem> toolItems = buildToolItems();

        bottomList.setLayoutManager(manager);
        // Spacing of 15 dp converted to pixels.
        bottomList.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dpToPx(15)));

        toolAdapter = new ColorPickerAdapter(this, DeviceUtils.dpToPx(60));
        toolAdapter.setTextColor(Color.WHITE);
        toolAdapter.setItems(toolItems);
        toolAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(MyImageAboveTextButton myColorAboveTextButton) {
                handleToolClick(myColorAboveTextButton);
            }
        });

        bottomList.setAdapter(toolAdapter);
    }

    /**
     * Builds seven entries in display order. Each entry's color field holds a drawable id, and
     * handleToolClick compares button ids against these same drawables, so changing an icon here
     * means changing the matching branch there.
     */
    public List<ColorPickerAdapter.ColorItem> buildToolItems() {
        List<ColorPickerAdapter.ColorItem> toolItems = new ArrayList<>();
        ColorPickerAdapter.ColorItem item = new ColorPickerAdapter.ColorItem();
        item = new ColorPickerAdapter.ColorItem();
        item.text = (String) getResources().getText(R.string.tab_DIY);
        item.color = R.drawable.puzzle_template;
        toolItems.add(item);

        item = new ColorPickerAdapter.ColorItem();
        item.text = getString(R.string.puzzle_canvas);
        item.color = R.drawable.color_picker_image_selector;
        toolItems.add(item);

        item = new ColorPickerAdapter.ColorItem();
        item.text = (String) getResources().getText(R.string.replace);
        item.color = R.drawable.puzzle_replace;
        toolItems.add(item);

        item = new ColorPickerAdapter.ColorItem();
        item.text = (String) getResources().getText(R.string.rotate);
        item.color = R.drawable.puzzle_rotate;
        toolItems.add(item);

        item = new ColorPickerAdapter.ColorItem();
        item.text = (String) getResources().getText(R.string.fliph);
        item.color = R.drawable.puzzle_flip_leftright;
        toolItems.add(item);

        item = new ColorPickerAdapter.ColorItem();
        item.text = (String) getResources().getText(R.string.flipv);
        item.color = R.drawable.puzzle_flip_updown;
        toolItems.add(item);

        item = new ColorPickerAdapter.ColorItem();
        item.text = (String) getResources().getText(R.string.edit);
        item.color = R.drawable.puzzle_edit;
        toolItems.add(item);
        return toolItems;
    }

    /**
     * The first two entries need templateSelector. All others need a selected cell in puzzleView;
     * without one the tap is ignored. An id with no branch does nothing.
     */
    private void handleToolClick(MyImageAboveTextButton myColorAboveTextButton) {
        if (myColorAboveTextButton.imageResId == R.drawable.puzzle_template) {
            if (templateSelector != null) {
                templateSelector.openDiyTemplates();
            }
        } else if (myColorAboveTextButton.imageResId == R.drawable.color_picker_image_selector) {
            if (templateSelector != null) {
                enterCanvasMode();
            }
        } else {
            if (puzzleView.hasSelectedUrl()) {
                if (myColorAboveTextButton.imageResId == R.drawable.puzzle_replace) {
                    // Opens a picker fragment in the top container; its callback replaces only the
                    // selected cell.
                    ImagePickerKt.createImagePickerFragment(getContainerId(), this, getString(R.string.replaceimage), new ResultCallback<List<ItemIsStringOrVideo>>() {
                        @Override
                        public void onResult(List<ItemIsStringOrVideo> result) {
                            // Only the first returned item is used; a null or empty result leaves
                            // the cell unchanged.
                            if (result != null && result.size() > 0) {
                                pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(gifHandle);
                                setPicture(result.get(0).getmUrl());
                            }
                        }
                    }, R.string.finish, 1, 1, true, true, false);
                } else if (myColorAboveTextButton.imageResId == R.drawable.puzzle_rotate) {
                    puzzleView.rotateSelected();
                } else if (myColorAboveTextButton.imageResId == R.drawable.puzzle_flip_leftright) {
                    puzzleView.flipHorizontal();
                } else if (myColorAboveTextButton.imageResId == R.drawable.puzzle_flip_updown) {
                    puzzleView.flipVertical();
                } else if (myColorAboveTextButton.imageResId == R.drawable.puzzle_edit) {
                    editSelectedPicture();
                }
            }
        }
    }

    private void setPicture(String imageUrl) {
        puzzleView.replaceSelectedMedia(imageUrl);
    }

    /**
     * Binds the panel to puzzleView, logs the open event, hides the toolbar and relabels the top
     * bar as canvas/done. exitCanvasMode reverses each of these steps.
     */
    public void enterCanvasMode() {
        canvasPanel.show(puzzleView);
        CreationAnalytics.logEvent("collage_canvas", "open");
        bottomList.setVisibility(View.GONE);
        topView.setTitle(getString(R.string.puzzle_canvas));
        topView.setRightWord(getString(R.string.simple_done));
        backCallback.setEnabled(true);
    }

    /**
     * Runs once per successful pick. A null selection does nothing. With three images, styleKey
     * becomes "num_three_style" and the selector is built for three pictures.
     */
    private void setupTemplateSelector() {
        if (selectedItems != null) {
            setStyleForCount(selectedItems.size());
            templateSelector = new TemplateSelector(this, selectedItems.size());
            templateSelector.setOnTemplateSelectListener(new TemplateSelector.OnTemplateSelectListener() {
                @Override
                public void onTemplateSelected(Template template) {
                    // Skips re-applying the same template. Otherwise it loads the layout, redraws
                    // and logs "select" under an event named for the layout kind.
                    if (!template.equals(selectedTemplate)) {
                        loadLayout(styleKey, template);
                        puzzleView.invalidate();
                        selectedTemplate = template;
                        String diyAction = "select";
                        PuzzleLayouts.Layout generated = template.getGeneratedLayout();
                        String event;
                        // No generated layout gives "collage_template"; a creative generated
                        // layout gives "collage_template_creative"; any other gives
                        // "collage_template_generated".
                        if (generated == null) {
                            event = "collage_template";
                        } else if (generated.isCreative()) {
                            event = "collage_template_creative";
                        } else {
                            event = "collage_template_generated";
                        }
                        CreationAnalytics.logEvent(event, diyAction);
                    }
                }
            });
            topView.setTitle((String) getResources().getText(R.string.collage));
            topView.setRightWord((String) getResources().getText(R.string.ui_save));
            // The images reach PuzzleView before the first layout is applied.
            puzzleView.setPics(selectedItems, getContainerId());
            // Without a style key, no initial layout is loaded; a template tap still calls
            // loadLayout.
            if (styleKey != null) {
                selectedTemplate = templateSelector.getCurrentTemplate();
                loadLayout(styleKey, selectedTemplate);
            }
        }
    }

    /**
     * Applies the selected layout template to the PuzzleView.
     */
    private void loadLayout(String style, Template template) {
        // A template with a generated layout skips the JSON asset and is drawn from that layout
        // and its picture count.
        PuzzleLayouts.Layout generatedLayout = template.getGeneratedLayout();
        if (generatedLayout != null) {
            // Use generated layout template
            puzzleView.removeAllViews();
            puzzleView.setGeneratedLayout(generatedLayout, template.getPicCount());
            return;
        }
        // Otherwise, read the style JSON and apply its coordinates
        try {
            // Reads the asset named by style, such as "num_four_style", and parses it with Gson
            // into Puzzle.
            String json = FileUtils.readAssetText(this, style);

            puzzleEntity = new Gson().fromJson(json, Puzzle.class);
        } catch (Exception e) {
            Log.e("xiabalama", e.toString());
            e.printStackTrace();
        }
        // Applies the pic coordinates of the style entry keyed by the template's style, together
        // with the template's shape.
        if (puzzleEntity != null && puzzleEntity.getStyle() != null && puzzleEntity.getStyle().get((template
                .getStyle())).getPic() != null) {
            Log.e("xiabalama","puzzleView.removeAllViews()");
            // Set the shape from the pic coordinates of the template's style
            puzzleView.removeAllViews();
            puzzleView.setPathCoordinate(puzzleEntity.getStyle().get((template.getStyle())).getPic(), template.getShape());
        } else {
            // This branch only logs which part was missing; the view keeps its current layout.
            if (puzzleEntity == null){
                Log.e("xiabalama","puzzleEntity == null");
            } else if (puzzleEntity.getStyle() == null){
                Log.e("xiabalama","puzzleEntity.getStyle() == null");
            } else if (puzzleEntity.getStyle().get(template.getStyle()).getPic() == null){
                Log.e("xiabalama","puzzleEntity.getStyle().get(template.getStyle()).getPic() == null");
            }

        }
    }

    /**
     * Maps counts 2 through 9 to asset names. There is no default, so any other count leaves
     * styleKey as it was.
     */
    private void setStyleForCount(int count) {
        switch (count) {
            case 2:
                styleKey = "num_two_style";
                break;
            case 3:
                styleKey = "num_three_style";
                break;
            case 4:
                styleKey = "num_four_style";
                break;
            case 5:
                styleKey = "num_five_style";
                break;
            case 6:
                styleKey = "num_six_style";
                break;
            case 7:
                styleKey = "num_seven_style";
                break;
            case 8:
                styleKey = "num_eight_style";
                break;
            case 9:
                styleKey = "num_nine_style";
                break;
        }
    }

    String photoPath;

    private void saveCollage() {
        // PuzzleView runs the checks and the save, using this activity as context.
        puzzleView.checkAndSave(this);
    }

    private void openImagePicker() {
        // A non-empty result replaces selectedItems and rebuilds the template selector; a null or
        // empty result changes nothing.
        ImagePickerKt.createImagePickerFragment(getContainerId(), this, getString(R.string.choosepic), new ResultCallback<List<ItemIsStringOrVideo>>() {
            @Override
            public void onResult(List<ItemIsStringOrVideo> result) {
                if (result != null && result.size() > 0) {
                    selectedItems = result;
                    setupTemplateSelector();
                }
            }
        }, R.string.next, 2, 9, true, true, false);
    }

    @Override
    public void onClick(View v) {

    }

    public void editSelectedPicture() {
        // Does nothing when no cell is selected or its URL is empty.
        String selUrl = puzzleView.getSelectUrl();
        if (selUrl != null && !selUrl.isEmpty()) {
            MyEmojiItem emojiItem = new MyEmojiItem();
            try {
                // The id is an MD5 of the file's bytes. If reading or hashing fails, it falls back
                // to an MD5 of the URL string, and stays unset if that also fails.
                emojiItem.resId = Md5Utils.md5OfBytes(FileUtils.readFileSegment(selUrl, 0, -1));
            } catch (Exception e) {
                try {
                    emojiItem.resId = Md5Utils.md5OfString(selUrl);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                e.printStackTrace();
            }
            // Both image URLs point to the same local file, with an empty size and "jpg" as its
            // extension.
            emojiItem.hqSize = new com.elrirel.data.MySize();
            emojiItem.fileExt = "jpg";
            emojiItem.mdImageUrl = selUrl;
            emojiItem.hqImageUrl = selUrl;
            ArrayList<String> hotTexts = MySetting.getInstance().getHotExpressions();

            // The editor returns a path: a readable file replaces the selected cell after the gif
            // scope is brought to front, and anything else is only logged under tag.
            MyGifMakerFragment.openEmojiEditor(this, getContainerId(), emojiItem, hotTexts, new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    if (FileUtils.isReadableFile(result)) {
                        pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(gifHandle);
                        puzzleView.replaceSelectedMedia(result);
                    } else {
                        AppLog.error(tag, "file path not existed for edit image in collage");
                    }
                }
            });
        }
    }

    public int getContainerId() {
        // Every picker and editor fragment opened here goes into this container.
        return R.id.topfragment_container;
    }

    public void initAD() {
        {
            // Attaches a banner ad view to the banner container and keeps its helper in
            // adController.
            FrameLayout bannerlayout = findViewById(R.id.bannerContainer);
            adController = new BannerAdHelper();
            adController.attachAdView(this, bannerlayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the gif scope to front each time the activity returns to the foreground.
        pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(gifHandle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Closes the scope opened in onCreate; after this, gifHandle must not be used.
        pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(gifHandle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 brings the gif scope to front; only result code 3 carries an "imageUrl"
        // extra, which replaces the selected cell.
        if (requestCode == 0) {
            pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(gifHandle);
            if (resultCode == 3) {
                String url = data.getExtras().getString("imageUrl");
                puzzleView.replaceSelectedMedia(url);
                Log.d("", "");
            }
        }
    }
}
