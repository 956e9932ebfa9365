/*
 * Hook run on method calls: when the receiver is a View with a known ViewInfo, it posts a
 * ViewClickCallback for that info to the owning Flags' executor. Unlike the adapter handler, it
 * accepts a ViewInfo of any type and logs receivers that are not views.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewClickHandler extends MethodHook {
    /**
     * Supplies both the ViewInfo lookup and the executor that runs the callback.
     */
    final Flags owner;

    // stored XOR-encoded with a repeating five-value key
    private final static String[] messages = decode("", "");

    ViewClickHandler(Flags owner) {
        this.owner = owner;
    }

    /**
     * Same position-modulo-5 XOR scheme as the other classes, with this class's own key values.
     */
    private static String[] decode(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 111;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public void onInvoke(Method method, Object proxy, Object[] args) {
        if (!(proxy instanceof View)) {
            // the proxy is only meaningful on views
            Log.info(Flags.TAG, String.format(messages[1], proxy));
            return;
        }

        View proxiedView =
                (View) proxy;
        ViewInfo viewInfo = this.owner.findInfo(proxiedView);
        // A view with no ViewInfo is logged at debug level and dropped.
        if (viewInfo == null) {
            Log.debug(Flags.TAG, messages[0] + proxiedView);
            return;
        }

        // The callback runs on the executor, not inside the hooked call.
        this.owner.executor.execute(new ViewClickCallback(this, viewInfo));
    }
}
