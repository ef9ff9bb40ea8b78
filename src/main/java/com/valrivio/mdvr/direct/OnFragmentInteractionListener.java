/*
 * Callback for passing fragment events to a host as arbitrary objects.
 */
package com.valrivio.mdvr.direct;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Object... objects);
}
