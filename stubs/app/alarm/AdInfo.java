package app.alarm;

/**
 * Stand-in for the ads SDK's ad description. The AdHelper stand-in never makes one.
 */
public class AdInfo {
	private int type;

	public int getType() {
		return type;
	}
}
