/*
 * Changelog entry preset as a header row with no bullet or subtitle.
 */
package tuple.me.lily.views.changelog.list;

/**
 * A changelog header row.
 */
public class ChangelogHeader extends ChangelogEntry {
    public ChangelogHeader(){
        setHeader(true);
        setBulletVisible(false);
        setSubtitle(null);
    }
}
