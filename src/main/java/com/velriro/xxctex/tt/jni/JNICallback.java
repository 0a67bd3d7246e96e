/*
 * Pushes native results back into the Cocos2d-x JavaScript layer. Each public method schedules a
 * Runnable on the GL thread, where Cocos2dxJavascriptJavaBridge.evalString runs a script that
 * calls a cc.sys or window.jniCB function with the value spliced into the source text. String
 * arguments pass through toJsLiteral first so they become a valid JavaScript expression, while
 * booleans and ints are concatenated directly.
 */
package com.velriro.xxctex.tt.jni;

import android.os.Handler;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JNICallback {

    public static void videoCallback(final boolean isSuccess) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The boolean concatenates as the bare token true or false, which is already valid
                // JavaScript.
                Cocos2dxJavascriptJavaBridge.evalString("cc.sys.jnicbVideo(" + isSuccess + ")");
            }
        });
    }


    public static void bluetoothCallback(final String str) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sys.jnicbBluetooth(" + toJsLiteral(str) + ")");
            }
        });

    }

    public static void openElvariaErrorCallback(final int which) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.sys.jnicbOpenElvariaFail(" + which + ")");
            }
        });
    }

    /**
     * Unlike the other callbacks, this creates a Handler on the calling thread, so it must be
     * called on a thread that has a Looper; the JavaScript call runs about 500 ms later.
     */
    public static void onAdResult(final boolean succ) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.sys.onAdResult(" + succ + ")");
                            }
                        });
                    }
                });

            }
        }, 500);

    }

    public static void test(final String msg) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.jniCB.test(" + toJsLiteral(msg) + ")");
            }
        });

    }

    /**
     * Turns a Java string into JavaScript source text. If the trimmed text parses as exactly one
     * JSON value, that value is kept: a JSON string is quoted again, while objects, arrays,
     * numbers and booleans are emitted through toString, so {"a":1} reaches JS as an object rather
     * than a string. A parse error is quoted whole as a string literal, and null becomes the JS
     * literal null.
     */
    private static String toJsLiteral(String value) {
        if (value == null) {
            return "null";
        }
        String literal = null;
        try {
            JSONTokener tokener = new JSONTokener(value.trim());
            Object parsed = tokener.nextValue();
            // more() returning false means the whole input was consumed, so input like "1 2" falls
            // back to quoting the original text.
            if (parsed != null && !tokener.more()) {
                literal = parsed instanceof String ? JSONObject.quote((String) parsed) : parsed.toString();
            }
        } catch (JSONException e) {
            literal = null;
        }
        if (literal == null) {
            literal = JSONObject.quote(value);
        }
        // U+2028 and U+2029 are allowed inside JSON strings but end a line inside older JavaScript
        // string literals, so they are written as escapes to keep the evaluated script parseable.
        return literal.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

}
