/*
 * RecyclerView adapter that shows changelog entries as two kinds of rows. getItemViewType maps
 * header entries to 1 and all others to 0. onCreateViewHolder inflates the header or text layout
 * by that number, and onBindViewHolder repeats the same isHeader test, so each holder it casts
 * matches its row. Header version and date text use the accent color from Settings.
 */
package tuple.me.lily.views.changelog.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tuple.me.lily.R;
import tuple.me.lily.Settings;
import tuple.me.lily.views.changelog.ChangelogLayouts;

@SuppressWarnings("WeakerAccess")
public class ChangelogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The string resource ID that contains the text displayed before the version in headers.
     */
    private int headerVersionId = ChangelogLayouts.headerVersionId;

    private final Context context;
    /**
     * The constructor keeps the caller's list instead of copying it, so addEntries changes that
     * same list.
     */
    private List<ChangelogEntry> entries;

    public ChangelogAdapter(Context context, List<ChangelogEntry> entries) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and addEntries work before any data
        // arrives.
        this.entries = entries == null ? new ArrayList<ChangelogEntry>() : entries;
    }

    public void addEntries(LinkedList<ChangelogEntry> list) {
        // Example: with 5 entries, adding 3 appends them at positions 5 to 7 and reports 3
        // insertions starting at 5. The old size must be read before addAll.
        int prev = this.entries.size();
        this.entries.addAll(list);
        notifyItemRangeInserted(prev, list.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 is the header type returned by getItemViewType; every other value falls through to a
        // plain text row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.changelog_row_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.changelog_row, parent, false);
            return new TextViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because this test and getItemViewType read the same entry flag.
        if (isHeader(position)) {
            bindHeader((HeaderViewHolder) holder, position);
        } else {
            bindEntry((TextViewHolder) holder, position);
        }
    }

    private void bindEntry(TextViewHolder holder, int position) {
        ChangelogEntry entry = getEntry(position);

        if (entry != null) {
            if (holder.text != null) {	// Handles if not all of the elements are present
                // Display text is parsed as HTML, and LinkMovementMethod makes any links in it
                // respond to taps.
                holder.text.setText(Html.fromHtml(entry.getDisplayText(context)));
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (holder.bullet != null) {
                // Visibility is set in both branches, so a reused holder never keeps the previous
                // row's bullet state.
                if (entry.isBulletVisible()) {
                    holder.bullet.setVisibility(View.VISIBLE);
                } else {
                    holder.bullet.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindHeader(HeaderViewHolder holder, int position) {
        ChangelogEntry entry = getEntry(position);

        if (entry != null) {
            if (holder.version != null) {
                StringBuilder verbuilder = new StringBuilder();
                // The header reads as the headerVersionId string followed directly by the version,
                // with no separator added here; a null version hides the view.
                if (entry.version != null) {
                    verbuilder.append(context.getString(headerVersionId))
                            .append(entry.version);

                    holder.version.setText(verbuilder.toString());
                    holder.version.setVisibility(View.VISIBLE);
                    holder.version.setTextColor(Settings.accentColor);
                } else {
                    holder.version.setVisibility(View.GONE);
                }
            }

            if (holder.date != null) {
                if (entry.date != null) {
                    holder.date.setText(entry.date);
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setTextColor(Settings.accentColor);
                } else {
                    // The date text is cleared as well as hidden, unlike the version view, which
                    // only changes its visibility.
                    holder.date.setText("");
                    holder.date.setVisibility(View.GONE);
                }
            }
        }
    }

    private boolean isHeader(int position) {
        // getEntry indexes the list directly, so a position outside 0 to size minus 1 throws.
        return getEntry(position).isHeader();
    }

    private ChangelogEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Changelog Entry (row) View Holder
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView bullet;

        public TextViewHolder(View itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.chg_text);
            bullet = (TextView) itemView.findViewById(R.id.chg_textbullet);
        }
    }

    /**
     * Header Row View Holder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView version;
        public TextView date;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            version = (TextView) itemView.findViewById(R.id.chg_headerVersion);
            date = (TextView) itemView.findViewById(R.id.chg_headerDate);
        }
    }
}
