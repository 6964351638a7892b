/*
 * A strategy a value picker uses to set each child's look from its place in the RecyclerView along
 * the orientation.
 */
package effect;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.torvefen.valuepicker.model.Orientation;

/** How a value picker styles each of its items as the list scrolls. */
public interface ValueItemEffectStrategy {
    void updateChildAlpha(View child, RecyclerView recyclerView, Orientation orientation);
}
