/*
 * Hook run on method calls of adapter views: it finds the view's ViewInfo through the owning Flags
 * and, only when that info is an AdapterViewNode, hands an AdapterItemCallback to the owner's
 * executor. Other cases stop early.
 */
package com.apptimize;

import android.widget.AdapterView;

import java.lang.reflect.Method;

class AdapterItemClickHandler extends MethodHook {
    // stored XOR-encoded with a repeating five-value key
    private final static String[] messages = decode("", "");

    /**
     * Supplies both the ViewInfo lookup and the executor that runs the callback.
     */
    final Flags owner;

    AdapterItemClickHandler(Flags owner) {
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
                        key = 115;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 64;
                        break;
                    default:
                        key = 90;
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
        if (!(proxy instanceof AdapterView<?>)) {
            // non-adapter views are ignored without logging
            return;
        }

        AdapterView proxiedView = (AdapterView) proxy;
        ViewInfo viewInfo = this.owner.findInfo(proxiedView);
        // A view with no ViewInfo is logged at debug level and dropped.
        if (viewInfo == null) {
            Log.debug(Flags.TAG, messages[0] + proxiedView);
            return;
        }

        // A ViewInfo of any other type is logged at info level with both the info and the view,
        // then ignored.
        if (!(viewInfo instanceof AdapterViewNode)) {
            Log.info(Flags.TAG, String.format(messages[1], viewInfo, proxiedView));
            return;
        }

        // The callback runs on the executor, not inside the hooked call.
        this.owner.executor.execute(new AdapterItemCallback(this, (AdapterViewNode) viewInfo));
    }
}
