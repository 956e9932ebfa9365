/*
 * Converts a color type, supplied by subclasses through toRgb and create, to a JSONObject of
 * channel values scaled to 0.0–1.0, and converts it back.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convert between [TColor] and JSONObject.
 */
public abstract class ColorJsonConverter<TColor>
    implements BidirectionalConverter<JSONObject, TColor> {

  @Override
  public JSONObject toSource(TColor color) throws JSONException {

    boolean toggle = BaseRunnable.toggled;

    int[] rgb = toRgb(color);

    JSONObject json = new JSONObject();

    // Each channel is divided by 255.0, so 128 becomes about 0.502.
    json.put("", rgb[0]/255.0);
    json.put("", rgb[1]/255.0);
    json.put("", rgb[2]/255.0);
    json.put("", rgb[3]/255.0);

    if (toggle) {
      AppConfig.toggle = !AppConfig.toggle;
    }

    return json;
  }

  @Override
  public Class<JSONObject> getSourceClass() {
    return JSONObject.class;
  }

  @Override
  public TColor toTarget(JSONObject json) throws JSONException {
    double r = json.getDouble("")*255;
    double g = json.getDouble("")*255;
    double b = json.getDouble("")*255;
    // The 0.01 nudge before truncating stops a value that lands just under a whole number, such as
    // 127.9999, from dropping to 127.
    int ri = (int)(r + .01);
    int gi = (int)(g + .01);
    int bi = (int)(b + .01);

    return create(ri, gi, bi);
  }

  protected abstract int[] toRgb(TColor color);
  protected abstract TColor create(int r, int g, int b);
}
