/*
 * Declares the adapter contract that subclasses fill in (getting and setting the adapter,
 * scrolling to a position) and holds the click path. A subclass detects the tap and calls
 * performItemClick, which plays the click sound and passes view, position and id to the one
 * registered listener. getItemAtPosition reads through getAdapter, so it always uses the
 * subclass's current adapter.
 */
package com.oa.client.widget.view.twowaygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an {@link Adapter}, like the framework's AdapterView but
 * free of its scrolling direction: the base of {@link TwoWayGridView}. A tap on a child is
 * reported to the {@link OnItemClickListener}.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Told when an item of a {@link TwoWayAdapterView} has been tapped.
	 */
	public interface OnItemClickListener {
		/**
		 * @param parent   the view the tap happened in
		 * @param view     the child view that was tapped
		 * @param position the adapter position of that child
		 * @param id       the adapter's id for that position
		 */
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Only one listener is kept: setting another replaces it, and null turns click reporting off.
	 */
	private OnItemClickListener mOnItemClickListener;

	public TwoWayAdapterView(Context context) {
		super(context);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/**
	 * Brings the item at this adapter position into view.
	 */
	public abstract void setSelection(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener, if any.
	 *
	 * @return true if a listener was called
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			// The sound plays only when a listener exists, and before that listener runs.
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * The adapter's item at this position, or null without an adapter or for a negative position.
	 */
	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		return (adapter == null || position < 0) ? null : adapter.getItem(position);
	}
}
