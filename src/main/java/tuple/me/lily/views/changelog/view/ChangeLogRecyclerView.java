/*
 * Turns a raw XML change log into rows of a vertical list. setChangeLogXml walks the file once
 * with a pull parser. It makes a ChangelogHeader for each version element and a ChangelogEntry for
 * each bug, improvement or text element, then hands the ordered list to a ChangelogAdapter. The
 * constructors chain to the three-argument one, which only adds a LinearLayoutManager when none is
 * set.
 */
package tuple.me.lily.views.changelog.view;

import android.content.Context;
import android.support.annotation.RawRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

import tuple.me.lily.util.IoUtils;
import tuple.me.lily.views.changelog.list.ChangelogAdapter;
import tuple.me.lily.views.changelog.list.ChangelogEntry;
import tuple.me.lily.views.changelog.list.ChangelogHeader;

/**
 * A list of the change log in a raw XML resource of this form:
 * <pre>
 * &lt;changelog&gt;
 *     &lt;version name="1.1" date="May 2018"&gt;
 *         &lt;improvement&gt;Text&lt;/improvement&gt;
 *         &lt;bug&gt;Text&lt;/bug&gt;
 *         &lt;text&gt;Text&lt;/text&gt;
 *     &lt;/version&gt;
 * &lt;/changelog&gt;
 * </pre>
 * Each version becomes a header row, each child a bulleted row with the bug, improvement or no
 * prefix. Row text may use [b]..[/b] style markup for HTML tags.
 */
public class ChangeLogRecyclerView extends RecyclerView
{
    public ChangeLogRecyclerView(Context context)
    {
        this(context, null);
    }

    public ChangeLogRecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChangeLogRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // A layout may name its own layout manager
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Reads the change log and shows it. A parse error is printed and the rows read until then
     * are shown.
     */
    public void setChangeLogXml(@RawRes int changeLogXml)
    {
        ArrayList<ChangelogEntry> entries = new ArrayList<>();
        // Opened outside the try, so an id that names no raw resource throws to the caller before
        // any adapter is set.
        InputStream in = getResources().openRawResource(changeLogXml);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // The most recent version name, stamped on every following row; rows before the first
            // version element get null.
            String version = null;
            // One running counter shared by headers and rows, so indices number the list positions
            // 0, 1, 2 and so on in document order.
            int index = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Text, end tags and other events are skipped, and elements other than the four
                // known names are ignored.
                if (event != XmlPullParser.START_TAG)
                    continue;
                String tag = parser.getName();
                if (tag.equals("version")) {
                    version = parser.getAttributeValue(null, "name");
                    ChangelogHeader header = new ChangelogHeader();
                    header.setVersion(version);
                    header.setDate(parser.getAttributeValue(null, "date"));
                    header.setIndex(index++);
                    entries.add(header);
                } else if (tag.equals("bug") || tag.equals("improvement") || tag.equals("text")) {
                    ChangelogEntry row = new ChangelogEntry();
                    row.setVersion(version);
                    row.setType(tag.equals("bug") ? 1 : tag.equals("improvement") ? 2 : 0);
                    row.setBulletVisible(true);
                    row.setIndex(index++);
                    // nextText accepts only text up to the end tag and throws on a nested element,
                    // so formatting must use bracket markup.
                    row.setMarkupText(parser.nextText().trim());
                    entries.add(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(in);
        }

        setAdapter(new ChangelogAdapter(getContext(), entries));
    }
}
