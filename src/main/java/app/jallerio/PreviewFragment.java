/*
 * Converts videos the user picks into GIFs, shows the progress, and then lists the results as a
 * horizontal strip of thumbnails; tapping one decodes that GIF and plays it in the large preview.
 * ConvertViewModel runs the conversion on a single-thread executor and publishes immutable
 * ConvertState snapshots through LiveData, and the observer in onViewCreated redraws the screen
 * from each snapshot. Thumbnail loads and preview decodes use that same executor, so they queue
 * behind whatever it is already running. "Pick another" goes through the activity's permission
 * request and the media picker into startConversion, which calls convert on the main thread.
 * requestId and the identity of the state snapshot let stale decode results be dropped.
 */
package app.jallerio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.R;
import com.selvilio.SelviLioMainActivity;

import com.elrirel.ActivityResultListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import layout.ads.PageBanner;
import layout.mydrawbles.GifInfoHandle;

import app.album.ImagePickerKt;
import app.album.MediaPickerFragment;

import analytics.GifToolAnalytics;
import analytics.OperationTracker;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;

/**
 * Preview of converted GIFs and picker for further videos.
 */
public class PreviewFragment extends Fragment implements ActivityResultListener {
    /**
     * Created in onCreate and scoped to this fragment, so it outlives view and configuration
     * recreation, and a running conversion keeps going across rotation.
     */
    public ConvertViewModel viewModel;
    /** Tool config for picker and conversion analytics. Access only on main thread. */
    public @Nullable GifToolAnalytics config;
    /** Id of the newest preview-decode request. Access only on main thread. */
    public long requestId;

    /**
     * The config is written into the arguments bundle, so onCreate can rebuild it with fromBundle
     * after the system recreates the fragment.
     */
    public static PreviewFragment newInstance(GifToolAnalytics gifToolAnalytics) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        gifToolAnalytics.writeToBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GifToolAnalytics.fromBundle(getArguments());
        viewModel = new ViewModelProvider(this).get(ConvertViewModel.class);
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_gif_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        // Release the adapter and the displayed drawable together with the view.
        RecyclerView list = requireView().findViewById(R.id.preview_thumbnails);
        list.setAdapter(null);
        GifImageView preview = requireView().findViewById(R.id.preview_image);
        preview.setImageDrawable(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final Context appContext = requireContext().getApplicationContext();
        View back = view.findViewById(R.id.preview_back);
        back.setOnClickListener(listener -> getParentFragmentManager().popBackStack());

        TextView status = view.findViewById(R.id.preview_status);
        ProgressBar progress = view.findViewById(R.id.preview_progress);
        GifImageView preview = view.findViewById(R.id.preview_image);
        View thumbnailBar = view.findViewById(R.id.preview_thumbnail_bar);
        View placeholder = view.findViewById(R.id.preview_placeholder);
        RecyclerView thumbnails = view.findViewById(R.id.preview_thumbnails);
        thumbnails.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        Button pickAnother = view.findViewById(R.id.preview_pick_another);
        pickAnother.setOnClickListener(listener -> pickFiles());

        // The supplier always returns true, and attachTo casts the inflated root, so the layout's
        // root view must be a LinearLayout or this line throws ClassCastException.
        PageBanner pageBanner = new PageBanner(requireActivity(), view, () -> true);
        pageBanner.attachTo((LinearLayout) view);

        // Bound to the view lifecycle, so LiveData redelivers the latest state to each new view;
        // after rotation the observer rebuilds the progress text and the thumbnail adapter from
        // that snapshot.
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            progress.setVisibility(View.VISIBLE);
            // Progress is counted in hundredths of an item: with 3 videos, 1 completed and partial
            // 40, the bar shows 140 of 300.
            progress.setMax(state.total * 100);
            progress.setProgress(state.completed * 100 + state.partial);
            // Hidden while processing because convert ignores any request made while a conversion
            // is running.
            pickAnother.setVisibility(state.isProcessing() ? View.GONE : View.VISIBLE);
            back.setContentDescription(getString(state.isProcessing()
                    ? R.string.gif_preview_cancel_animated
                    : R.string.gif_preview_back));
            String message;
            if (state.isProcessing()) {
                // The adapter check makes this reset run once per new conversion rather than on
                // every progress tick.
                if (thumbnails.getAdapter() != null) {
                    // A new conversion replaces the results; drop the old thumbnails.
                    thumbnails.setAdapter(null);
                    thumbnails.setVisibility(View.GONE);
                    thumbnailBar.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                    preview.setImageDrawable(null);
                }
                String info = state.message.isEmpty() ? getString(R.string.gif_preview_waiting) : state.message;
                // completed + 1 is the one-based number of the item being converted, so the first
                // update reads item 1 of total.
                message = getString(R.string.gif_preview_processing_item, state.completed + 1, state.total, info);
            } else if (state.items.isEmpty()) {
                // Reached when the worker has finished and exported nothing, since items is
                // non-null here.
                message = getString(R.string.gif_preview_no_result, state.total);
            } else {
                // The second count is the number that did not export: with 5 picked and 3 exported
                // it passes 3 and 2.
                message = getString(R.string.gif_preview_ready,
                        state.items.size(),
                        state.total - state.items.size(),
                        appContext.getString(R.string.app_name));
                // A new adapter is built on every finished-state delivery, including redelivery to
                // a recreated view, so the selection highlight starts empty again; the click
                // lambda captures this exact state object for the staleness check in loadPreview.
                thumbnails.setAdapter(new ThumbAdapter(state.items, viewModel.getExecutor(), (item, contentDescription) ->
                        loadPreview(view, preview, placeholder, state, item, contentDescription)));
                thumbnailBar.setVisibility(View.VISIBLE);
                thumbnails.setVisibility(View.VISIBLE);
            }
            // Skip setText when the text is unchanged.
            if (!message.contentEquals(status.getText())) {
                status.setText(message);
            }
        });
    }

    /** Decode and display one exported GIF without blocking the UI thread. */
    public final void loadPreview(
            View root,
            GifImageView preview,
            View placeholder,
            ConvertState stateSnapshot,
            PreviewItem item,
            CharSequence contentDescription
    ) {
        final Context appContext = requireContext().getApplicationContext();
        // Each tap takes a fresh id, so only the most recently requested decode can reach the
        // screen.
        final long id = ++requestId;
        // Shares the conversion executor, so a decode waits until queued thumbnail loads and any
        // running work ahead of it are done.
        viewModel.getExecutor().execute(() -> {
            GifInfoHandle info = new GifInfoHandle();
            FrameDecoderDrawable drawable;
            try {
                try (AssetFileDescriptor asset = appContext.getContentResolver()
                        .openAssetFileDescriptor(item.uri, "r")) {
                    if (asset == null) {
                        throw new IOException("Missing GIF");
                    }
                    // Read from the descriptor at its start offset.
                    info.loadFromDescriptor(
                            asset.getFileDescriptor(),
                            asset.getStartOffset(),
                            item.uri.toString()
                    );
                }
                drawable = new FrameDecoderDrawable(info);
            } catch (Exception e) {
                info.recycle();
                drawable = null;
            }
            final FrameDecoderDrawable decoded = drawable;
            ThreadUtils.runOnMainThread(() -> {
                // A result is rejected if the view was recreated, if any new state was published
                // (every update is a new object), or if a newer tap has raised requestId.
                if (getView() != root
                        || viewModel.getState().getValue() != stateSnapshot
                        || id != requestId) {
                    if (decoded != null) {
                        // Nothing displays a rejected decode; release it.
                        decoded.recycle();
                    }
                    return;
                }
                if (decoded == null) {
                    Toast.makeText(appContext, R.string.gif_preview_decode_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Announce only the GIF actually painted, never while decode is in flight.
                preview.setContentDescription(contentDescription);
                preview.setImageDrawable(decoded);
                placeholder.setVisibility(View.GONE);
                decoded.start();
                // The event label depends on batch size: one video logs "video", more log
                // "video_batch".
                CreationAnalytics.logEvent(stateSnapshot.total > 1 ? "video_batch" : "video", "preview");
            });
        });
    }

    public final void pickFiles() {
        // The cast requires the hosting activity to be SelviLioMainActivity; any other host throws
        // ClassCastException.
        SelviLioMainActivity activity = (SelviLioMainActivity) requireActivity();
        // The fragment may be gone or its state saved once permission is granted.
        activity.requestStoragePermissions(() -> {
            if (!isAdded() || getParentFragmentManager().isStateSaved()) {
                return;
            }
            MediaPickerFragment picker = ImagePickerKt.showImagePicker(
                    activity.getContainerFragmentId(),
                    activity,
                    getString(R.string.gif_preview_select_another),
                    R.string.gif_preview_select_another_message,
                    this::startConversion);
            // Copied into a local because config is nullable; without a config the picker gets no
            // result callback.
            GifToolAnalytics analytics = config;
            if (analytics != null) {
                picker.setResultCallback(analytics);
            }
        });
    }

    /**
     * Builds the URI list on the calling thread, then posts convert to the main thread, where
     * setValue inside convert is allowed.
     */
    public final void startConversion(List<ItemIsStringOrVideo> videos) {
        // Copy the selection into URIs before posting.
        List<Uri> selected = new ArrayList<>(videos.size());
        for (ItemIsStringOrVideo media : videos) {
            String url = media.getmUrl();
            // Absolute paths become file URIs; anything else is parsed as a URI string.
            selected.add(url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url));
        }
        ThreadUtils.runOnMainThread(() -> {
            // The fragment may have detached before the posted runnable runs, and requireContext
            // would then throw.
            if (isAdded()) {
                viewModel.convert(requireContext().getApplicationContext(), selected, config);
            }
        });
    }

    /** Convert on the dedicated executor and survive configuration changes. */
    public static class ConvertViewModel extends ViewModel {
        /**
         * One thread runs conversions, thumbnail decodes and preview decodes strictly one at a
         * time in submission order.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public final MutableLiveData<ConvertState> state = new MutableLiveData<>();
        /**
         * Non-null only between a convert given a non-null config and the following finish.
         */
        public OperationTracker session;
        /** Tool configuration for the active conversion. */
        public GifToolAnalytics config;

        MutableLiveData<ConvertState> getState() {
            return state;
        }

        ExecutorService getExecutor() {
            return executor;
        }

        @Override
        public void onCleared() {
            // If a result was already recorded, session is null and this finish does nothing;
            // shutdownNow then interrupts the worker, whose catch calls finish again as a no-op.
            finish("cancel", "user_cancel");
            executor.shutdownNow();
        }

        /**
         * Synchronized because it is called from the main thread in onCleared and from the worker;
         * nulling session makes each conversion record its result once. config is non-null
         * whenever session is, because both come from the same requestConfig.
         */
        public final synchronized void finish(String result, @Nullable String errorCategory) {
            if (session == null) {
                return;
            }
            session.finishOnce(result, errorCategory);
            config.logResult(result);
            session = null;
            config = null;
        }

        /**
         * Must be called on the main thread, because it reads and sets state with getValue and
         * setValue.
         */
        public synchronized void convert(Context context, List<Uri> videos, @Nullable GifToolAnalytics requestConfig) {
            ConvertState current = state.getValue();
            // Ignore empty selections and requests while a conversion is running.
            if (videos.isEmpty() || (current != null && current.isProcessing())) {
                return;
            }
            List<Uri> snapshot = new ArrayList<>(videos);
            final int total = snapshot.size();
            config = requestConfig;
            // With no config there is no session, so every later finish for this run returns at
            // once.
            session = requestConfig == null ? null : requestConfig.totalEventForVariant(
                    "gif",
                    total > 1 ? "video_batch" : "video");
            // Null items mark the run as processing right away, so a second convert call is
            // rejected even before the worker starts.
            state.setValue(new ConvertState(total, 0, 0, "", null));
            executor.execute(() -> {
                try {
                    // Progress callbacks arrive on the worker thread; each builds a new
                    // ConvertState with items still null so the screen stays in processing mode.
                    List<Uri> exported = VideoGifExporter.exportAll(context, snapshot, (completed, message, partial) ->
                            // Called on the worker thread, so the update is posted.
                            state.postValue(new ConvertState(total, completed, partial, message, null)));
                    List<PreviewItem> items = new ArrayList<>(exported.size());
                    for (Uri uri : exported) {
                        items.add(new PreviewItem(uri, VideoGifExporter.queryDisplayName(context.getContentResolver(), uri)));
                    }
                    // Record the outcome, then publish the results.
                    finish(exported.isEmpty() ? "failure" : "success",
                            exported.isEmpty() ? "processing_failed" : null);
                    // completed equals total and items is non-null, which switches the observer
                    // from progress to results.
                    state.postValue(new ConvertState(total, total, 0, "", items));
                } catch (InterruptedException e) {
                    finish("cancel", "user_cancel");
                    // Restore the interrupt flag.
                    Thread.currentThread().interrupt();
                }
            });
        }
    }

    /**
     * Immutable snapshot of a conversion; null items means still processing, and the fragment
     * compares snapshots by identity to detect any newer update.
     */
    public static class ConvertState {
        public final int total;
        public final int completed;
        public final int partial;
        public final String message;
        @Nullable public final List<PreviewItem> items;

        public ConvertState(int total, int completed, int partial, String message, @Nullable List<PreviewItem> items) {
            this.total = total;
            this.completed = completed;
            this.partial = partial;
            this.message = message;
            this.items = items;
        }

        public boolean isProcessing() {
            return items == null;
        }
    }

    public static class PreviewItem {
        public final Uri uri;
        public final String name;

        public PreviewItem(Uri uri, String name) {
            this.uri = uri;
            this.name = name;
        }
    }

    public static class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {
        public final List<PreviewItem> items;
        public final ExecutorService executor;
        public final BiConsumer<PreviewItem, CharSequence> onItemClick;
        /**
         * Index of the highlighted thumbnail, or NO_POSITION before the first tap.
         */
        public int selectedPosition = RecyclerView.NO_POSITION;

        public ThumbAdapter(List<PreviewItem> items, ExecutorService executor, BiConsumer<PreviewItem, CharSequence> onItemClick) {
            this.items = items;
            this.executor = executor;
            this.onItemClick = onItemClick;
        }

        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            float density = parent.getResources().getDisplayMetrics().density;
            // Sizes are in dp, converted to pixels: at density 2.0 the thumbnail is 144 pixels
            // square, with 4 pixels padding and a 16-pixel end margin.
            int side = Math.round(72f * density);
            int padding = Math.round(2f * density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
            params.setMarginEnd(Math.round(8f * density));
            image.setLayoutParams(params);
            image.setPadding(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setFocusable(true);
            return new ThumbHolder(image);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
            PreviewItem item = items.get(position);
            ImageView image = holder.thumb;
            Context context = image.getContext();
            final String contentDescription = item.name.isEmpty()
                    ? context.getString(R.string.gif_preview_thumbnail_description, position + 1)
                    : item.name;
            image.setContentDescription(contentDescription);
            image.setImageDrawable(null);
            // The tag records which item the view currently shows; the async thumbnail result is
            // applied only if the tag still matches.
            image.setTag(item);
            updateSelection(holder, position);
            image.setOnClickListener(view -> {
                // Reads the holder's position at click time, because the bound position can be
                // stale after changes.
                int current = holder.getBindingAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = current;
                if (previous != RecyclerView.NO_POSITION) {
                    // The TRUE payload routes to the partial bind, which redraws only the
                    // highlight and does not start another thumbnail load.
                    notifyItemChanged(previous, Boolean.TRUE);
                }
                notifyItemChanged(current, Boolean.TRUE);
                onItemClick.accept(item, contentDescription);
            });

            Context appContext = context.getApplicationContext();
            executor.execute(() -> {
                Bitmap bitmap = loadThumbnail(appContext, item.uri);
                ThreadUtils.runOnMainThread(() -> {
                    // A view recycled or rebound to another item in the meantime has a different
                    // tag, so the late bitmap is dropped.
                    if (image.getTag() == item) {
                        image.setImageBitmap(bitmap);
                    }
                });
            });
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind; any payload means only the selection
            // changed.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                updateSelection(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(@NonNull ThumbHolder holder) {
            // Clearing the tag makes any thumbnail load still pending for this view fail the
            // identity check.
            holder.thumb.setTag(null);
            holder.thumb.setImageDrawable(null);
        }

        public final void updateSelection(ThumbHolder holder, int position) {
            boolean selected = position == selectedPosition;
            holder.thumb.setSelected(selected);
            holder.thumb.setBackgroundColor(holder.thumb.getContext().getColor(
                    selected ? R.color.blue_300 : R.color.md_theme_surfaceDim));
        }

        public static Bitmap loadThumbnail(Context context, Uri uri) {
            try (InputStream input = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of each dimension, so a 480×320 image yields a 120×80
                // bitmap.
                options.inSampleSize = 4;
                return BitmapFactory.decodeStream(input, null, options);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }

    /**
     * Holds the single ImageView that forms each thumbnail cell.
     */
    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public final ImageView thumb;

        public ThumbHolder(ImageView thumb) {
            super(thumb);
            this.thumb = thumb;
        }
    }
}
