// Stand-in for the ad SDK's offer record (SDK not served by any registry here): plain fields; t(), j() and o() are what the offer bar (com.appbrain.a.u) reads.
package com.appbrain.e.j;

public final class i {
	/** Color theme of the bar: 0 light text on dark, 1 dark text on light. */
	public final int theme;
	public final String text;
	/** Whether a tap on the bar opens the offer. */
	public final boolean clickable;
	/** Where the offer opens. */
	public final String url;

	public i(int theme, String text, boolean clickable, String url) {
		this.theme = theme;
		this.text = text;
		this.clickable = clickable;
		this.url = url;
	}

	public int t() {
		return theme;
	}

	public String j() {
		return text;
	}

	public boolean o() {
		return clickable;
	}
}
