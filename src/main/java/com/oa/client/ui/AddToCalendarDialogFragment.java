/*
 * A dialog that lets the user pick one of the device's calendars from a spinner and reports the
 * choice to a DialogListener. showDialog sets the title, text and listener. onCreateView builds
 * the view with OK disabled and starts a background query for calendars. When that cursor arrives,
 * the adapter enables OK only if there are rows. OK passes the selected calendar id to onAccept,
 * Cancel calls onCancel, and any other dismissal reaches onCancel through onDismiss while
 * mCanceled is still true.
 */
package com.oa.client.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrofen.utils.date.CalendarHelper;
import com.fenrofen.utils.db.Table;
import com.fenrofen.utils.task.AsyncTask;
import com.oa.client.R;

public class AddToCalendarDialogFragment extends DialogFragment {

    private static final String DIALOG_FRAGMENT_TAG = "calendardialogfragment";

    private String mTitle;
    private String mText;

    private Spinner mCalList;
    CursorAdapter mCalAdapter;
    private DialogListener mCallbacks;

    private View mOkButton;

    /**
     * Stays true until a button has already reported to the listener, so back or an outside tap
     * still ends in exactly one onCancel.
     */
    boolean mCanceled;

    /**
     * Runs the calendar query off the UI thread and hands the cursor to the adapter, whose
     * changeCursor also sets the OK state.
     */
    private final AsyncTask<Void, Void, Cursor> mLoadCalsAsyncTask = new AsyncTask<Void, Void, Cursor>() {
	@Override
	protected Cursor doInBackground(Void... params) {
	    return CalendarHelper.listCalendars(getActivity());
	}

	@Override
	protected void onPostExecute(Cursor result) {
	    mCalAdapter.changeCursor(result);
	}
    };

    public static void showDialog(FragmentActivity parent, int titleResId, int textResId, DialogListener callback) {
	showDialog(parent, parent.getString(titleResId), parent.getString(textResId), callback);
    }

    /**
     * The fields are set directly on the instance, not through arguments, which is why a
     * system-recreated instance finds mCallbacks null.
     */
    public static void showDialog(FragmentActivity parent, String title, String text, DialogListener callback) {
	AddToCalendarDialogFragment dialog = new AddToCalendarDialogFragment();
	dialog.setCancelable(true);
	dialog.mCallbacks = callback;
	dialog.mTitle = title;
	dialog.mText = text;
	dialog.mCanceled = true;

	dialog.show(parent.getSupportFragmentManager(), AddToCalendarDialogFragment.DIALOG_FRAGMENT_TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	if (mCanceled)
	    mCallbacks.onCancel();
	// Swapping in null makes CursorAdapter close the calendar cursor; through CalAdapter it also
	// disables OK.
	if (mCalAdapter != null)
	    mCalAdapter.changeCursor(null);
	super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Recreated by the system, after a rotation say, the dialog has no listener to report to, so
	// it closes at once; the caller's button opens a new one.
	if (mCallbacks == null) {
	    dismiss();
	    setShowsDialog(false);
	    return null;
	}
	getDialog().setTitle(mTitle);

	View view = inflater.inflate(R.layout.selector_dialog, container, false);

	((TextView) view.findViewById(R.id.dialog_message)).setText(mText);

	mOkButton = view.findViewById(R.id.button_ok);
	// Disabled until the loaded cursor shows at least one calendar.
	mOkButton.setEnabled(false);
	mOkButton.setOnClickListener(mButtonsListener);
	view.findViewById(R.id.button_cancel).setOnClickListener(mButtonsListener);
	mCalList = (Spinner) view.findViewById(R.id.dialog_selector);
	mCalList.setAdapter(mCalAdapter = new CalAdapter(getActivity()));
	mLoadCalsAsyncTask.execute();

	return view;
    }

    private final View.OnClickListener mButtonsListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.button_ok) {
		long calId = mCalList.getSelectedItemId();
		// Long.MIN_VALUE is the spinner's invalid row id, returned when nothing is selected; OK
		// then does nothing.
		if (calId != Long.MIN_VALUE) {
		    mCallbacks.onAccept(calId);
		    // Cleared before dismiss, so onDismiss does not also report a cancel.
		    mCanceled = false;
		    dismiss();
		}
	    } else if (v.getId() == R.id.button_cancel) {
		// The button reports the cancel itself, then clears the flag so onDismiss does not repeat
		// it.
		mCallbacks.onCancel();
		mCanceled = false;
		dismiss();
	    }
	}
    };

    public interface DialogListener {
	void onAccept(long id);

	void onCancel();
    }

    final class CalAdapter extends SimpleCursorAdapter {

	CalAdapter(Context context) {
	    super(context, android.R.layout.simple_spinner_item, null, new String[] { CalendarHelper.Calendar.NAME },
		    new int[] { android.R.id.text1 }, 0);
	    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public void changeCursor(Cursor cursor) {
	    super.changeCursor(cursor);
	    // For example, a cursor with 0 rows or a null cursor from onDismiss leaves OK disabled; 3
	    // calendars enable it.
	    mOkButton.setEnabled(cursor != null && cursor.getCount() > 0);
	}

	@Override
	public long getItemId(int position) {
	    Cursor cur = getCursor();
	    // With no open cursor the id is -1.
	    if (cur == null || cur.isClosed())
		return -1;
	    cur.moveToPosition(position);
	    // Moves the cursor to the requested row and reads that calendar's ID column, which becomes
	    // the id given to onAccept.
	    return Table.getLongWithNull(cur, CalendarHelper.Calendar.ID);
	}
    }
}
