/*
 * Holds one map location's display fields, exposes them as a lazily built key-to-value map, and
 * lets the location compare equal to a Google Maps Marker with the same title and snippet.
 */
package com.oa.client.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MapMarker implements Serializable {

	private static final long serialVersionUID = -6721308743416908004L;

	public Map<String, Object> map;

	public int index;
	public String title;
	public String address;
	public String link;
	public String latitude;
	public String longitude;
	
	public LatLng latLng;
	
	/**
	 * Built only on the first call, so later field changes are not reflected; index is stored
	 * under the key id.
	 */
	public Map<String, Object> getFieldsMap() {
		if (map == null) {
			map = new HashMap<String, Object>();
			map.put("id", index);
			map.put("title", title);
			map.put("address", address);
			map.put("link", link);
			map.put("latitude", latitude);
			map.put("longitude", longitude);
		}
		return map;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Marker)
		{
			Marker m = (Marker) o;
			
			return m.getTitle().equals(title) && m.getSnippet().equals(address);
		} else
			return super.equals(o);
	}
	
}
