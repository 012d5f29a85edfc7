/*
 * Holds one day's events as a public list that callers fill and read directly. Each Event is
 * Parcelable, so it can travel inside a Bundle or Intent. writeToParcel and the Parcel constructor
 * must read and write the bundle and then the index in the same order.
 */
package com.oa.client.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The events of one calendar day, in the order they were added.
 */
public class CalendarEventGroup {

	/**
	 * The list reference is final but its contents are not, so any holder of the group can add or
	 * remove events.
	 */
	public final ArrayList<Event> group = new ArrayList<Event>();

	/**
	 * One event: its row data (EVENTS_DATA columns) and its index in the list it was read from.
	 */
	public static class Event implements Parcelable {

		public final Bundle data;

		public final int index;

		public Event(Bundle data, int index) {
			this.data = data;
			this.index = index;
		}

		private Event(Parcel in) {
			// Reading with this class's loader lets the bundle unmarshal values whose classes the
			// app defines.
			data = in.readBundle(Event.class.getClassLoader());
			index = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order here must mirror the Parcel constructor: bundle first, then index.
			dest.writeBundle(data);
			dest.writeInt(index);
		}

		public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
			@Override
			public Event createFromParcel(Parcel in) {
				return new Event(in);
			}

			@Override
			public Event[] newArray(int size) {
				return new Event[size];
			}
		};
	}
}
