/*
 * Receives the real list index of a clicked banner page.
 */
package com.vellavik.dwzb.view;

public interface OnPageClickListener {
    void onItemClick(int position);
}
