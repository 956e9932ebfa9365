/*
 * Reads and writes a TextView's text style as a Typeface style constant. The setter keeps the
 * view's current typeface and applies only the style. The getter rebuilds the style from the
 * typeface plus the paint's fake-bold and skew settings. getSetterMethod supplies the matching
 * TextView method for reflective use.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TextStyleProperty implements TypeAccessor<Integer, TextView> {

    private static final String METHOD_NAME;
    static {
        METHOD_NAME = decode("");
    }

    // Decodes a string kept XOR-masked with a five-step key.
    private static String decode(String encoded) {
        // Same position-keyed XOR: index mod 5 picks the key, e.g. index 0 gets 33, and the result
        // is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        // a string of at most one char is run through the key once
        boolean first = chars.length == 1;
        while (first || index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            first = false;
        }
        return new String(chars).intern();
    }

    @Override
    public Class<TextView> getViewClass() {
        return TextView.class;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return TextView.class.getMethod(METHOD_NAME,Typeface.class,int.class);
    }

    @Override
    public void setValue(TextView textView, Integer value) {
        // Passing the current typeface keeps the font family and changes only the style.
        textView.setTypeface(textView.getTypeface(),value);
    }

    @Override
    public Integer getValue(TextView textView) {
        return getTextStyle(textView);
    }

    /**
     * Bold counts if the typeface is bold or the paint fakes bold; italic counts if the typeface
     * is italic or the paint skews text. E.g. a plain typeface with skew -0.25 yields ITALIC. A
     * view with no typeface reports NORMAL.
     */
    private static int getTextStyle(TextView view){
        boolean bold=false;
        boolean italic=false;
        Typeface typeface=view.getTypeface();
        if (typeface==null){
            return Typeface.NORMAL;
        }
        bold=typeface.isBold()||(view.getPaint().isFakeBoldText());
        italic=typeface.isItalic()||(view.getPaint().getTextSkewX()!=0);
        if (!bold&&!italic){
            return Typeface.NORMAL;
        }else if(bold&&!italic){
            return Typeface.BOLD;
        }else if(!bold&&italic){
            return Typeface.ITALIC;
        }else{
            return Typeface.BOLD_ITALIC;
        }
    }

}
