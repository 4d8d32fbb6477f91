/*
 * Gson model of the meta object, carrying only the file name.
 */
package tuple.me.vlcremote.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileMeta {
	@Expose
	@SerializedName("filename")
	public String filename;
}
