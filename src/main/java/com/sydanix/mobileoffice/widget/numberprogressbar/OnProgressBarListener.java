package com.sydanix.mobileoffice.widget.numberprogressbar;

/**
 * An interface to be implemented by listeners to progress changes
 */
public interface OnProgressBarListener {
    /**
     * Invoked when the progress changes.
     * @param current The current progress.
     * @param max The maximum progress.
     */
    void onProgressChange(int current, int max);
}
