// Stand-in for the FadingActionBar library, which no registry serves: only the members this app calls.
package com.manuelpeinado.fadingactionbar.view;

/**
 * A scrolling view that reports its scroll position to one callback.
 */
public interface ObservableScrollable {

    void setOnScrollChangedCallback(OnScrollChangedCallback callback);
}
