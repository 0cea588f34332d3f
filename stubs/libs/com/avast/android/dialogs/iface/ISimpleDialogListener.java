// Stand-in for the android-styled-dialogs library, which no registry serves: only the members this app calls.
package com.avast.android.dialogs.iface;

/**
 * Implemented by an activity that wants to hear which button of a SimpleDialogFragment was tapped.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
