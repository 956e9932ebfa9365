package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewClickHandler extends InvocationHandlerBase {
    final ViewHandlerOwner owner;

    // stored XOR-encoded with a repeating five-value key
    private final static String[] messages = decode("", "");

    private ViewClickHandler(ViewHandlerOwner owner) {
        this.owner = owner;
    }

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
    public void invoke(Method method, Object proxy, Object[] args) {
        if (!(proxy instanceof View)) {
            // the proxy is only meaningful on views
            Log.info(ViewHandlerOwner.TAG, String.format(messages[1], proxy));
            return;
        }

        View proxiedView =
                (View) proxy;
        ViewInfo viewInfo = this.owner.viewInfos.lookup(proxiedView);
        if (viewInfo == null) {
            Log.debug(ViewHandlerOwner.TAG, messages[0] + proxiedView);
            return;
        }

        this.owner.executor.dispatch(new ViewClickTask(this, viewInfo));
    }
}
