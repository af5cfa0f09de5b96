package meldavo.widget.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionPopupMenu: the id reported on a tap, its title and an optional icon.
 */
public class FormatItem {

    private int actionId;
    private String title;
    private Drawable icon;

    /**
     * icon may be null; the row then shows only the title, as it is the row's left compound
     * drawable.
     */
    public FormatItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
