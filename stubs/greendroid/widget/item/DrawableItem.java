// Stand-in for the GreenDroid UI library (not served by any registry): a row showing a picture and a text.
package greendroid.widget.item;

public class DrawableItem extends TextItem {

	public int drawableId;

	public DrawableItem(String text, int drawableId) {
		super(text);
		this.drawableId = drawableId;
	}
}
