/*
 * Collects FormatItems in order, and on each show rebuilds one TextView row per item inside a
 * LinearLayout. That layout is the content of a focusable PopupWindow, which drops below the
 * anchor and closes on a touch outside it. The row at the selected position gets a light grey
 * background. A tap first dismisses the popup, then reports the row position and the item's action
 * id to the listener. The listener is called without a null check, so it must be set before a row
 * can be tapped.
 */
package meldavo.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup list of FormatItems shown below an anchor view. Tapping an item reports its position and
 * action id to the listener and closes the popup.
 */
public class ActionPopupMenu {

    public interface ActionListener {
        void onActionClick(ActionPopupMenu source, int pos, int actionId);
    }

    /**
     * Used to build the rows and to turn 12dp into pixels.
     */
    private Context context;
    private LinearLayout list;
    private PopupWindow popupWindow;
    /**
     * List order is row order, so the index here is the pos sent to the listener.
     */
    private ArrayList<FormatItem> items = new ArrayList<FormatItem>();
    private ActionListener listener;
    /**
     * -1 highlights no row.
     */
    private int selectedPos = -1;

    /**
     * The orientation is a LinearLayout one: 0 horizontal, 1 vertical.
     */
    public ActionPopupMenu(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        // The last argument makes the popup focusable.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With outside touch on, a tap outside the popup closes it.
        popupWindow.setOutsideTouchable(true);
    }

    public void addActionItem(FormatItem item) {
        items.add(item);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the item at pos; it is shown highlighted the next time the popup opens.
     */
    public void setSelected(int pos) {
        selectedPos = pos;
    }

    public void show(View anchor) {
        // Rows are rebuilt on every show, so items added and selection changes since the last show
        // appear; clearing first stops rows from doubling.
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            list.addView(createRow(i));
        }
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * pos is final so the click listener captures this row's index.
     */
    private TextView createRow(final int pos) {
        final FormatItem item = items.get(pos);
        // 12dp in pixels, 24 at density 2, used for both the padding and the icon gap.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(Color.BLACK);
        row.setPadding(padding, padding, padding, padding);
        // Icon goes left of the title; a null icon shows none.
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setCompoundDrawablePadding(padding);
        row.setBackgroundColor(pos == selectedPos ? Color.LTGRAY : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so the listener can open another
                // popup.
                popupWindow.dismiss();
                listener.onActionClick(ActionPopupMenu.this, pos, item.getActionId());
            }
        });
        return row;
    }
}
