package layout.maker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrirel.R;

/**
 * Toggles the frame list between a short linear strip and a grid four times taller, animating its
 * height.
 */
public class MyGifMakerFragment$ViewSetupCallback$ShowMoreClickListener implements View.OnClickListener {

    public final MyGifMakerFragment$ViewSetupCallback callback;
    public final androidx.recyclerview.widget.RecyclerView recycler;
    public final ImageView toggleIcon;
    public final androidx.recyclerview.widget.LinearLayoutManager linearManager;
    public final androidx.recyclerview.widget.GridLayoutManager gridManager;
    public final androidx.recyclerview.widget.RecyclerView panel;

    public MyGifMakerFragment$ViewSetupCallback$ShowMoreClickListener(MyGifMakerFragment$ViewSetupCallback callback, androidx.recyclerview.widget.RecyclerView recyclerView, ImageView imageView, androidx.recyclerview.widget.LinearLayoutManager linearManager, androidx.recyclerview.widget.GridLayoutManager gridManager, androidx.recyclerview.widget.RecyclerView viewGroup) {
        this.callback = callback;
        this.recycler = recyclerView;
        this.toggleIcon = imageView;
        this.linearManager = linearManager;
        this.gridManager = gridManager;
        this.panel = viewGroup;
    }

    @Override
    public void onClick(View v) {
        int baseHeight = recycler.getHeight();
        ValueAnimator animator;
        // The flag is read before it is flipped: true means shrink to a quarter and go linear,
        // false means grow fourfold and go grid.
        if (callback.fragment.frameLoading) {
            // Integer division; a height of 402 shrinks to 100.
            animator = ValueAnimator.ofInt(baseHeight, baseHeight / 4);
            toggleIcon.setImageResource(R.drawable.showmore_bt_big);
            recycler.setLayoutManager(linearManager);
        } else {
            toggleIcon.setImageResource(R.drawable.hide_bt_big);
            animator = ValueAnimator.ofInt(baseHeight, baseHeight * 4);
            recycler.setLayoutManager(gridManager);
        }
        // Flipped before the animation starts, so the listeners see the new state.
        callback.fragment.frameLoading = !callback.fragment.frameLoading;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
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
                    // The panel is hidden at the start of a shrink and shown again only at the end
                    // of a grow.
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
        // Half a second, in milliseconds.
        animator.setDuration(500);
        animator.start();
    }
}
