/*
 * Plain holder of a track with public, mutable fields. equals and hashCode look only at url_key,
 * so sets and lists treat two tracks with the same stream as one, whatever their title, source or
 * info. clone is shallow.
 */
package com.oa.client.model;

import com.fenrofen.utils.Objects;
import com.oa.client.model.helper.DataHelper;

/**
 * One playable audio track: its title, its stream URL, the URL of the source (page feed) it came
 * from and, for module rows, the row's data. Two tracks are equal when they name the same stream.
 */
public class Track implements Cloneable {

	public String title_key;

	/**
	 * The stream URL that is played; it identifies the track.
	 */
	public String url_key;

	public String source_key;

	public DataHelper.RowData info;

	/**
	 * A copy of this track (the row data is shared).
	 */
	@Override
	public Track clone() {
		try {
			return (Track) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone cannot throw here.
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Track)) return false;
		return Objects.equals(url_key, ((Track) o).url_key);
	}

	@Override
	public int hashCode() {
		// A null url hashes to 0, and equal url strings hash alike, as equals requires.
		return url_key == null ? 0 : url_key.hashCode();
	}
}
