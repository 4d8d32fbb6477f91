/*
 * Gson wrapper whose meta object carries the file name.
 */
package tuple.me.vlcremote.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetaHolder {
	@Expose
	@SerializedName("meta")
	public FileMeta meta;
}
