/*
 * Flattens the player's nested playlist JSON into a list of playable entries by depth-first
 * recursion.
 */
package tuple.me.vlcremote.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One playable entry of VLC's playlist.json; current is true for the entry VLC is playing.
 */
public class PlaylistItem {
	public String itemId;
	public String name;
	public boolean current;

	/**
	 * Walks the tree (root, then the "Playlist" and other nodes) and adds every leaf in order.
	 */
	public static void parseInto(JSONObject node, ArrayList<PlaylistItem> items) throws JSONException {
		JSONArray children = node.optJSONArray("children");
		if (children != null) {
			for (int i = 0; i < children.length(); i++) {
				parseInto(children.getJSONObject(i), items);
			}
		} else if ("leaf".equals(node.optString("type"))) {
			PlaylistItem item = new PlaylistItem();
			// A leaf without an id throws JSONException, with earlier items already added.
			item.itemId = node.getString("id");
			item.name = node.optString("name");
			// Only the key's presence counts, not its value.
			item.current = node.has("current");
			items.add(item);
		}
	}
}
