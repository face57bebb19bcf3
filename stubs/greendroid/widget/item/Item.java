// Stand-in for the GreenDroid UI library (not served by any registry): a row of an ItemAdapter.
package greendroid.widget.item;

/**
 * Empty here, unlike GreenDroid's Item, which declares newView to build the row's view.
 */
public abstract class Item {
}
