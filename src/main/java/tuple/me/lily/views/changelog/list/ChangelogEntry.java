package tuple.me.lily.views.changelog.list;

import android.content.Context;

import tuple.me.lily.R;

/**
 * A changelog row.
 */
public class ChangelogEntry {

    /**
     * Sets this row's text, optionally compatible with HTML. This will
     * replace any [ or ] with < and >, respectively, as XML conventions would otherwise not allow
     * for use in a {@link R.string} resource.
     *
     * @param text a string resource
     */
    public void setMarkupText(String text) {
        // For example, "[b]Fix[/b]" becomes "<b>Fix</b>". Null is passed through unchanged.
        setText(text != null ? text.replaceAll("\\[", "<").replaceAll("\\]", ">") : text);
    }

    /**
     * The version of this row.
     */
    protected String version;
    /**
     * The date for this row.
     */
    protected String date;
    /**
     * The row index for this row.
     */
    protected int index;
    /**
     * Whether this row is a header row.
     */
    protected boolean header;
    /**
     * This row's text subtitle.
     */
    private String subtitle;
    /**
     * This row's text contents.
     */
    private String text;
    /**
     * Whether the bullet for this row is visible.
     */
    private boolean bulletVisible;

    public boolean isHeader() {
        return header;
    }

    /**
     * Sets whether this row is a header.
     */
    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isBulletVisible() {
        return bulletVisible;
    }

    public void setBulletVisible(boolean visible) {
        bulletVisible = visible;
    }

    public String getText() {
        return text;
    }

    /**
     * Without a context, the raw text is returned. Otherwise type 1 adds the bug prefix, type 2
     * the improvement prefix, and any other type an empty prefix. A space is always inserted, so
     * untyped text starts with one.
     */
    public String getDisplayText(Context c) {
        if (c == null)
            return getText();
        return ((type == 1)
                ? c.getResources().getString(R.string.changelog_row_prefix_bug)
                .replaceAll("\\[", "<")
                .replaceAll("\\]", ">")
                : (type == 2)
                ? c.getResources().getString(R.string.changelog_row_prefix_improvement)
                .replaceAll("\\[", "<")
                .replaceAll("\\]", ">")
                : "") + " " + text;
    }

    public void setText(String mText) {
        text = mText;
    }

    public void setVersion(String mVersion) {
        version = mVersion;
    }

    public void setIndex(int mIndex) {
        index = mIndex;
    }

    public void setSubtitle(String mSubtitle) {
        subtitle = mSubtitle;
    }

    public void setDate(String mDate) {
        date = mDate;
    }

    /**
     * Selects the prefix used in getDisplayText: 1 for bug, 2 for improvement, anything else for
     * none.
     */
    private int type;

    public void setType(int mType) {
        type = mType;
    }
}
