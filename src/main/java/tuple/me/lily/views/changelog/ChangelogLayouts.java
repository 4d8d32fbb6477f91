package tuple.me.lily.views.changelog;

import tuple.me.lily.R;

/**
 * Resource ids for the changelog list. ChangelogAdapter takes its header version prefix from
 * headerVersionId.
 */
@SuppressWarnings("WeakerAccess")
public class ChangelogLayouts {
    /**
     * The row layout to be used for each changelog row.
     */
    public static final int rowLayout = R.layout.changelog_row;

    /**
     * The header row layout to be used for each changelog version header.
     */
    public static final int headerLayout = R.layout.changelog_row_header;

    /**
     * The string resource ID that contains the text displayed before the version in headers.
     */
    public static final int headerVersionId = R.string.changelog_header_version;
}
