/*
 * Reports a click on a list row together with its adapter position.
 */
package com.cq.gmaillite.listeners;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
