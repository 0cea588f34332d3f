// Stand-in for the FadingActionBar library, which no registry serves: only the members this app calls.
package com.manuelpeinado.fadingactionbar.view;

/**
 * Told the new scroll position each time an ObservableScrollable scrolls.
 */
public interface OnScrollChangedCallback {

    void onScroll(int l, int t);
}
