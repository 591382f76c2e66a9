/*
 * Lays out text tags from left to right and starts a new row when the next tag would pass the
 * right edge. setTextViews rebuilds the children, and onMeasure and onLayout apply the same wrap
 * rule so the measured height matches where the children are placed. A click on a tag reports its
 * index to one listener.
 */
package external.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 一组自动换行排列的文字标签，点击时报告标签的位置
 */
public class MultipleTextView extends ViewGroup {

	public interface OnMultipleTVItemClickListener {
		void onMultipleTVItemClick(View view, int position);
	}

	private OnMultipleTVItemClickListener listener;
	private final int spacing;

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, e.g. 16 px at density 2. It serves as the gap between tags and between
		// rows, and as tag padding.
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		this.listener = listener;
	}

	/** 用texts替换现有标签；clickable为false时标签不响应点击 */
	public void setTextViews(List<String> texts, boolean clickable) {
		// The old tags are dropped first, so positions always start at 0.
		removeAllViews();
		for (int i = 0; i < texts.size(); i++) {
			// Copied to a final local for the click listener, which reports the index in texts.
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(texts.get(i));
			tv.setTextColor(0xFF333333);
			tv.setBackgroundColor(0xFFEEEEEE);
			tv.setPadding(spacing, spacing / 2, spacing, spacing / 2);
			if (clickable) {
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onMultipleTVItemClick(v, position);
						}
					}
				});
			}
			addView(tv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// AT_MOST with the full width lets a tag be narrower than the row but never wider, and
			// the height is left free.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// The x > 0 check puts a tag that is wider than the row on its own row instead of
			// leaving an empty row. e.g. width 300, tags 120 wide, spacing 16: the second tag ends
			// at 256, and the third would reach 392, so it wraps.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// The height is the top of the last row plus its tallest tag; with no tags it is 0.
		setMeasuredDimension(width, y + lineHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Same test as in onMeasure, applied to the laid-out width, so tags land on the rows
			// that were measured.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
