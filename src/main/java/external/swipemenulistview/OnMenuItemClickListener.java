/*
 * Single callback given the row position, the SwipeMenu and an item index, returning a boolean.
 */
package external.swipemenulistview;

public interface OnMenuItemClickListener {
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index);
}
