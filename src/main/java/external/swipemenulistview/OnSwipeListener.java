/*
 * Two callbacks, each given a row position, for the start and the end of a swipe.
 */
package external.swipemenulistview;

public interface OnSwipeListener {
	public void onSwipeStart(int position);

	public void onSwipeEnd(int position);
}
