/*
 * Concrete fragment type with no behaviour beyond OAAudioControllerFragment.
 */
package com.oa.client.ui.base;

public class OAFragment extends OAAudioControllerFragment {

}
