/*
 * Reads one property value from a view and records it in the ViewNode's pendingValues, keyed by
 * the property binding. Failures while reading or storing are logged with the property name and
 * then swallowed, so the executing thread sees no exception. The two log message prefixes come
 * from a static table that is decoded once at class load.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

class ViewPropertyTask
extends BaseRunnable {
    final PropertyBinding property;
    final View view;
    private static final String[] messages;
    final ViewNode viewNode;

    static {
        // The two slots are filled in order: step -1 stores slot 0 and moves to step 0, which
        // stores slot 1 and ends the loop.
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            // Each character is XORed exactly once, with a key chosen by its position modulo 5; a
            // one-character input starts transforming at once.
            boolean decoding = length == 1;
            while (true) {
                if (decoding) {
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 6;
                            break;
                        case 1:
                            key = 17;
                            break;
                        case 2:
                            key = 65;
                            break;
                        case 3:
                            key = 91;
                            break;
                        default:
                            key = 87;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ key);
                    position++;
                    decoding = false;
                    continue;
                }
                if (length <= position) {
                    String value = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            decoded[index] = value;
                            break decode;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                decoding = true;
            }
        }
        messages = decoded;
    }

    ViewPropertyTask(ViewNode viewNode, PropertyBinding propertyBinding, View view) {
        this.viewNode = viewNode;
        this.property = propertyBinding;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // The value is read on the thread that runs this task and stored under the binding
            // itself, not under its name.
            this.viewNode.pendingValues.put(this.property, this.property.getValue(this.view));
            return;
        }
        catch (JSONException jSONException) {
            Log.warn(ViewNode.TAG, messages[1] + this.property.getName(), jSONException);
            return;
        }
        catch (ApException apException) {
            Log.warn(ViewNode.TAG, messages[0] + this.property.getName(), apException);
        }
    }
}
