/*
 * Gson browse reply; the list starts empty, so a reply without element still yields a list.
 */
package tuple.me.vlcremote.model.browse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrowseResponse {
	@Expose
	@SerializedName("element")
	public List<BrowseItem> elements = new ArrayList<>();
}
