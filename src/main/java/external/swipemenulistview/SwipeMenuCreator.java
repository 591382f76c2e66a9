/*
 * Single callback that is handed a SwipeMenu instance to act on.
 */
package external.swipemenulistview;

public interface SwipeMenuCreator {
	public void create(SwipeMenu menu); 
}
