/*
 * A JSON object that snapshots a view's horizontal and vertical scroll offsets once, in the
 * constructor; a JSONException from put propagates to the caller.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPosition
extends JSONObject {
    final View view;
    final ViewNode viewNode;

    ScrollPosition(ViewNode viewNode, View view) throws JSONException {
        this.viewNode = viewNode;
        this.view = view;
        this.put("", this.view.getScrollX());
        this.put("", this.view.getScrollY());
    }
}
