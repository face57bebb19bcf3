// Stand-in for the GreenDroid UI library (not served by any registry): a row showing a picture, a text and a subtitle.
package greendroid.widget.item;

public class ThumbnailItem extends TextItem {

	public String subtitle;
	public int drawableId;

	public ThumbnailItem(String text, String subtitle, int drawableId) {
		super(text);
		this.subtitle = subtitle;
		this.drawableId = drawableId;
	}
}
