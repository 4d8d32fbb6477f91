/*
 * Gson model of one browse listing entry, with a cached icon chosen from its type.
 */
package tuple.me.vlcremote.model.browse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tuple.me.vlcremote.R;

public class BrowseItem {
	@Expose
	@SerializedName("name")
	public String name;
	@Expose
	@SerializedName("path")
	public String path;
	@Expose
	@SerializedName("uri")
	public String uri;

	@Expose
	@SerializedName("type")
	public String type;

	public boolean selected = false;
	private int iconResId = -1;

	public int getIcon() {
		// -1 means no icon chosen yet; type must be non-null. Type dir with name .. gives
		// folder-up, a dir.. type otherwise gives home, other dir types give a folder, and
		// anything else gives a document.
		if (this.iconResId != -1) {
			return this.iconResId;
		}

		if (this.type.startsWith("dir")) {
			if (this.name.equals("..")) {
				this.iconResId = R.drawable.ic_folder_up;
			} else if (this.type.startsWith("dir..")) {
				this.iconResId = R.drawable.ic_home;
			} else {
				this.iconResId = R.drawable.ic_folder;
			}
		} else {
			this.iconResId = R.drawable.ic_file_document;
		}

		return this.iconResId;
	}
}
