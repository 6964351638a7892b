/*
 * Builds the shape toolbar from mask_select_bar and makes its rectangle, circle and free buttons
 * mutually exclusive through a RecentMaskManager group. Clicking an unselected button records the
 * shape in sharpType and selects that button in the group. The group's onSelected callback for
 * each button tells the listener its fixed shape. Free is selected when the view is created.
 */
package layout.maker.calverel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrirel.R;

import app.editor.RecentMaskManager;

//选择形状工具栏
public class ShapeSelectBar {
    public interface ShapeListener{
        void onShapeSelected(MySelectRegionView.eSelectSharpType shape);
    }

    public LinearLayout root;
    public Button rectangleButton;
    public Button circleButton;
    public Button freeButton;
    public RecentMaskManager toggleGroup;
    /**
     * Starts as Free, matching the selection made at the end of createView.
     */
    public MySelectRegionView.eSelectSharpType sharpType = MySelectRegionView.eSelectSharpType.Free;
    /**
     * May be null; every callback checks it before use.
     */
    public ShapeListener listener;

    /**
     * The three buttons act as one radio group through RecentMaskManager. Clicking the selected
     * button does nothing. Clicking another updates sharpType and selects it, and the listener is
     * told through onSelected.
     */
    public View createView(Activity activity){
        root = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.mask_select_bar, null);
        rectangleButton = (Button)root.findViewById(R.id.rectangle);
        circleButton = (Button)root.findViewById(R.id.circle);
        freeButton = (Button)root.findViewById(R.id.freesharp);
        toggleGroup = new RecentMaskManager();

        rectangleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!toggleGroup.isItemSelected(v)) {
                    sharpType = MySelectRegionView.eSelectSharpType.Rectangle;
                    toggleGroup.select(v);
                }
            }
        });
        toggleGroup.addViewWithListener(rectangleButton, new RecentMaskManager.SelectionCallback() {
            // Deselection needs no action, since the newly selected button's onSelected reports
            // the change.
            @Override
            public void onDeselected() {
            }

            @Override
            public void onSelected() {
                if(listener != null){
                    listener.onShapeSelected(MySelectRegionView.eSelectSharpType.Rectangle);
                }
            }
        });

        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!toggleGroup.isItemSelected(v)) {
                    sharpType = MySelectRegionView.eSelectSharpType.Circle;
                    toggleGroup.select(v);
                }
            }
        });
        toggleGroup.addViewWithListener(circleButton, new RecentMaskManager.SelectionCallback() {
            @Override
            public void onDeselected() {
            }

            @Override
            public void onSelected() {
                if(listener != null){
                    listener.onShapeSelected(MySelectRegionView.eSelectSharpType.Circle);
                }
            }
        });

        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!toggleGroup.isItemSelected(v)) {
                    // Here the group is updated before sharpType, the reverse of the rectangle and
                    // circle handlers.
                    toggleGroup.select(v);
                    sharpType = MySelectRegionView.eSelectSharpType.Free;
                }
            }
        });
        toggleGroup.addViewWithListener(freeButton, new RecentMaskManager.SelectionCallback() {
            @Override
            public void onDeselected() {
            }

            @Override
            public void onSelected() {
                if(listener != null){
                    listener.onShapeSelected(MySelectRegionView.eSelectSharpType.Free);
                }
            }
        });
        // Makes Free the initial selection, consistent with sharpType's default; setListener does
        // not replay it to a listener set later.
        toggleGroup.select(freeButton);

        return root;
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setListener(ShapeListener listener){
        this.listener = listener;
    }
}
