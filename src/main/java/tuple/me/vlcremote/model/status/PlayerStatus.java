/*
 * Gson model of the player's status reply, with helpers that turn its state, repeat flags and
 * position into icons and a progress fraction. Boxed fields stay null when missing, and the
 * helpers then treat them as not playing, off or zero.
 */
package tuple.me.vlcremote.model.status;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tuple.me.vlcremote.R;

public class PlayerStatus {
	@Expose
	@SerializedName("time")
	public Long time;
	@Expose
	@SerializedName("length")
	public Long length;
	@Expose
	@SerializedName("volume")
	public Long volume;
	@Expose
	@SerializedName("random")
	public Boolean random;
	@Expose
	@SerializedName("loop")
	public Boolean loop;
	@Expose
	@SerializedName("repeat")
	public Boolean repeat;
	@Expose
	@SerializedName("information")
	public CategoryHolder information;
	@Expose
	@SerializedName("state")
	public String state;

	public int getPlayIcon() {
		return isPlaying() ? R.drawable.ic_pause_wt : R.drawable.ic_play_wt;
	}

	/**
	 * repeat takes priority over loop; a missing field counts as off.
	 */
	public int getRepeatIcon() {
		if (Boolean.TRUE.equals(repeat)) {
			return R.drawable.ic_repeat_once_wt;
		} else if (Boolean.TRUE.equals(loop)) {
			return R.drawable.ic_repeat_wt;
		}
		return R.drawable.ic_repeat_off_wt;
	}

	public float getProgress() {
		// Needs both values and a nonzero length so it never divides by zero; for example, time 30
		// and length 120 give 0.25.
		if (time != null && length != null && length != 0) {
			return time.floatValue() / length;
		}

		return 0f;
	}

	public boolean isPlaying() {
		return "playing".equals(state);
	}
}
