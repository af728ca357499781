/*
 * Wraps a drag-and-drop reorderable grid. Layout attributes set the spacing, the column count (3
 * by default) and whether dragging is allowed, and one DynamicGridAdapter, created here and kept
 * for the view's life, supplies the cells. A long press records the pressed position and item plus
 * the item before it, setDropPosition updates that pair as the item moves, and the drop listener
 * passes the dragged and drop pairs to the ItemAdapter set through setViewAdapter. When a header
 * view is installed it fills the first row, so positions are shifted by columnCount before they
 * reach the ItemAdapter. Changing the column count or the horizontal spacing hands the same
 * adapter back to setAdapter.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import flipboard.app.R;
import flipboard.app.Styleables;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * A grid view that allows user to reorder items by drag and drop.
 */
public class FLDynamicGridView extends DynamicGridView {
	/**
	 * Mirrors the count given to the superclass, so setNumColumns can skip unchanged values and
	 * the header offset can be computed.
	 */
	public int columnCount;
	private int horizontalSpacing;

	ItemAdapter viewAdapter;
	public DynamicGridAdapter adapter;

	/**
	 * Off by default; while false, long presses are not consumed and no drag starts.
	 */
	boolean dragEnabled;
	/** Set while an item is being dragged (from the long press to the drop). */
	public boolean isDragging;
	/**
	 * Position of the item under drag, or -1 once a drop has been reported.
	 */
	int draggedPosition;
	int dropPosition;
	Object draggedItem;
	/**
	 * The item just before dropPosition, or null when the drop slot is the first item slot; it
	 * goes to ItemAdapter.setItem together with the dragged item.
	 */
	Object dropItem;

	public FLDynamicGridView(Context context) {
		super(context);
		initView(context, null);
	}

	public FLDynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public FLDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(final Context context, final AttributeSet attrs) {
		setSelector(R.drawable.rich_item_white_selector);
		setDrawSelectorOnTop(true);
		setWobbleInEditMode(false);

		// The tile spacing dimension is the default for both spacings when attributes are absent
		// or unset.
		int defaultPadding = getResources().getDimensionPixelSize(R.dimen.dynamic_grid_view_tile_spacing);
		int horizontalSpacing = defaultPadding;
		int verticalSpacing = defaultPadding;
		int columnCount = 3;
		boolean dragEnabled = false;

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.FLDynamicGridView);
			horizontalSpacing = ta.getDimensionPixelOffset(0, defaultPadding);
			verticalSpacing = ta.getDimensionPixelOffset(1, defaultPadding);
			columnCount = ta.getInt(2, 3);
			dragEnabled = ta.getBoolean(3, false);
			ta.recycle();
		}

		this.horizontalSpacing = horizontalSpacing;
		this.dragEnabled = dragEnabled;
		this.columnCount = columnCount;
		// The superclass setters are called directly because the fields already hold the new
		// values, so the overrides below would see no change and skip them.
		super.setHorizontalSpacing(horizontalSpacing);
		super.setVerticalSpacing(verticalSpacing);
		super.setNumColumns(columnCount);

		adapter = new DynamicGridAdapter(this, context, columnCount);
		setAdapter(adapter);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Disabled positions are ignored; enabled ones pass their item and cell view to
				// the ItemAdapter.
				if (adapter.isEnabled(position)) {
					viewAdapter.recycleView(adapter.getItem(position), view);
				}
			}
		});

		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed, so nothing is recorded.
				if (!FLDynamicGridView.this.dragEnabled || !adapter.canReorder(position)) {
					return false;
				}
				draggedPosition = position;
				draggedItem = adapter.getItem(position);
				dropPosition = position;
				// The first item slot is 0, or columnCount when a header fills the first row. For
				// example, with 3 columns and a header, a press at 3 has no predecessor, while a
				// press at 5 takes the item at 4 as dropItem.
				if (position == (DynamicGridAdapter.getHeaderView(adapter) == null ? 0 : FLDynamicGridView.this.columnCount)) { // first item has no item before it
					dropItem = null;
				} else {
					dropItem = adapter.getItem(position - 1);
				}

				// enter edit mode and start dragging the pressed item
				if (mIsEditModeEnabled) {
					// Keeps parent views from taking the touch stream while the finger drags.
					requestDisallowInterceptTouchEvent(true);
					if (DynamicGridView.isPostHoneycomb() && mWobbleInEditMode) {
						startWobbleAnimation();
					}
					if (position != -1) {
						startDragAtPosition(position);
					}
					mIsEditMode = true;
					isDragging = true;
				}
				// True consumes the long press even when edit mode is disabled, so no item click
				// follows it.
				return true;
			}
		});

		setOnDropListener(new OnDropListener() {
			@Override
			public void onActionDrop() {
				// Edit mode is switched off first, so a repeated drop callback does nothing.
				if (mIsEditMode) {
					mIsEditMode = false;
					isDragging = false;
					requestDisallowInterceptTouchEvent(false);
					if (DynamicGridView.isPostHoneycomb() && mWobbleInEditMode) {
						FLDynamicGridView.this.stopWobble(true);
					}

					if (viewAdapter != null) {
						// With a header, grid positions are shifted by one row. For example, with
						// 3 columns, a drag from 4 to 7 becomes setItem(1, item, 4, dropItem).
						if (DynamicGridAdapter.getHeaderView(adapter) != null) {
							// account for header view
							viewAdapter.setItem(draggedPosition - FLDynamicGridView.this.columnCount, draggedItem, dropPosition - FLDynamicGridView.this.columnCount, dropItem);
						} else {
							viewAdapter.setItem(draggedPosition, draggedItem, dropPosition, dropItem);
						}
					}

					// Reset after reporting, so the next long press starts from no recorded drag.
					draggedPosition = -1;
					draggedItem = null;
					dropPosition = -1;
					dropItem = null;
				}
			}
		});
	}

	@Override
	public void setNumColumns(final int columnCount) {
		// Unchanged counts return early and avoid an adapter reset.
		if (columnCount != this.columnCount) {
			super.setNumColumns(columnCount);
			this.columnCount = columnCount;
			if (adapter != null) {
				// On API 17 and below, the adapter update is posted to run later on the UI thread
				// instead of running immediately.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
					setColumnCountAndAdapter(columnCount);
				} else {
					post(new Runnable() {
						@Override
						public void run() {
							setColumnCountAndAdapter(columnCount);
						}
					});
				}
			}
		}
	}

	/**
	 * The dragged item has moved to position: the drop goes there, after the item now before it
	 * (none at the first slot, which is columnCount when a header takes the first row).
	 */
	static void setDropPosition(FLDynamicGridView grid, int position) {
		grid.dropPosition = position;
		// For example, with no header, moving to 4 makes the item at 3 the drop item.
		grid.dropItem = position == (DynamicGridAdapter.getHeaderView(grid.adapter) == null ? 0 : grid.columnCount) ? null : grid.adapter.getItem(position - 1);
	}

	/**
	 * Pushes the count into the adapter, notifies observers, then sets the same adapter again so
	 * the grid rebuilds its cells.
	 */
	final void setColumnCountAndAdapter(int columnCount) {
		adapter.setColumnCount(columnCount);
		adapter.notifyDataSetChanged();
		setAdapter(adapter);
	}

	@Override
	public void setHorizontalSpacing(int spacing) {
		if (spacing != horizontalSpacing) {
			super.setHorizontalSpacing(spacing);
			this.horizontalSpacing = spacing;
			if (adapter != null) {
				setAdapter(adapter);
			}
		}
	}

	// always left to right
	@Override
	public int getLayoutDirection() {
		return View.LAYOUT_DIRECTION_LTR;
	}

	/**
	 * The click listener calls this adapter, so it needs to be set before items are clicked; drops
	 * are not reported while it is null.
	 */
	public void setViewAdapter(ItemAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
	}

	/**
	 * The header is stored in the grid adapter; once it is present, the position maths here is
	 * offset by columnCount cells.
	 */
	public void setHeaderView(View headerView) {
		DynamicGridAdapter.setHeaderView(adapter, headerView);
	}

	public void setItems(List<?> items) {
		adapter.set(items);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int getColumnWidthSafe() {
		// Before API 16 the width is estimated as the measured width minus the gaps, divided by
		// the columns. For example, 330 px, 3 columns and 15 px spacing give (330 - 30) / 3 = 100.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			return getColumnWidth();
		} else {
			int columnSpace = (columnCount - 1) * horizontalSpacing;
			return (int) (getMeasuredWidth() - columnSpace) / columnCount;
		}
	}
}
