/*
 * Gson wrapper linking status information to its category metadata.
 */
package tuple.me.vlcremote.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryHolder {
	@Expose
	@SerializedName("category")
	public MetaHolder category;
}
