/*
 * Applies a view node's state bindings to a real view in two passes. The first pass resolves each
 * binding key to a PropertyBinding on the view and passes the set to applyOverrides. The second
 * pass records each resolved attribute's original value the first time it is seen, then sets the
 * new value when it differs, with the node marked as applying. A layout is requested only if some
 * value changed.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;

class ViewApplyTask extends BaseRunnable {
    final View view;
    final ViewNode viewNode;
    private static final String[] STRINGS;

    // The strings are stored XOR-encoded and decoded once at class load.
    static {
        STRINGS = new String[] { decrypt(""), decrypt(""), decrypt("") };
    }

    private static String decrypt(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ViewApplyTask(ViewNode viewNode, View view) {
        super();
        this.viewNode = viewNode;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean flag = NodeFlags.enabled;
        // Collects the resolved properties; keys with no matching property on this view are left
        // out of the set.
        HashSet attributes = new HashSet();
        for (Map.Entry<String, Object> binding : this.viewNode.state.getBindings()) {
            PropertyBinding attribute = this.viewNode.attributeBinder.find(this.view, binding.getKey());
            if (attribute != null) {
                attributes.add(attribute);
            }
            if (flag) {
                break;
            }
        }
        this.viewNode.applyOverrides(attributes);
        // Becomes true only when some setValue call actually runs, which gates the requestLayout
        // at the end.
        boolean changed = false;
        for (Map.Entry<String, Object> binding : this.viewNode.state.getBindings()) {
            PropertyBinding attribute = this.viewNode.attributeBinder.find(this.view, binding.getKey());
            if (attribute == null) {
                Log.warn(ViewNode.TAG, String.format(STRINGS[0], this.view.toString(), binding.getKey()));
                if (!flag) {
                    continue;
                }
            }
            // The previous value of applying is saved and restored in finally, so the flag returns
            // to its prior state even if getValue or setValue throws.
            boolean wasApplying = this.viewNode.applying;
            this.viewNode.applying = true;
            try {
                Object current = attribute.getValue(this.view);
                // Remember the original value the first time an attribute is touched.
                if (!this.viewNode.pendingValues.containsKey(attribute)) {
                    // Only the first value is kept: if the original is 10 and 20 is applied, 10 is
                    // stored, and a later run that reads 20 does not overwrite it.
                    this.viewNode.pendingValues.put(attribute, current);
                }
                // Skipping equal values avoids redundant sets, so changed stays false when the
                // view already matches every binding.
                if (!JsonUtils.valuesEqual(current, binding.getValue())) {
                    attribute.setValue(this.view, binding.getValue());
                    changed = true;
                }
            } catch (JSONException e) {
                // A failure is logged per attribute with its name, and the loop moves on to the
                // next binding.
                Log.error(ViewNode.TAG, STRINGS[2] + attribute.getName(), e);
            } catch (ApException e) {
                Log.error(ViewNode.TAG, STRINGS[1] + attribute.getName(), e);
            } finally {
                this.viewNode.applying = wasApplying;
            }
            if (flag) {
                break;
            }
        }
        // Both conditions must hold: some original value has been recorded and this run changed at
        // least one value.
        if (!this.viewNode.pendingValues.isEmpty() && changed) {
            this.view.requestLayout();
        }
    }
}
