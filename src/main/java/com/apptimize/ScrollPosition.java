package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPosition
extends JSONObject {
    final View val$view;
    final ViewNode this$0;

    ScrollPosition(ViewNode viewNode, View view) throws JSONException {
        this.this$0 = viewNode;
        this.val$view = view;
        this.put("", this.val$view.getScrollX());
        this.put("", this.val$view.getScrollY());
    }
}
