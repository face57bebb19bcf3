// Stand-in for the GreenDroid UI library (not served by any registry): a row showing a text.
package greendroid.widget.item;

public class TextItem extends Item {

	public String text;

	public TextItem(String text) {
		this.text = text;
	}
}
