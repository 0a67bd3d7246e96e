package com.velriro.xxctex.tt.jni;

import org.json.JSONArray;

/**
 * One script-callable method: class path, name, ParamType codes of its parameters and return type.
 */
public class JniData {
    private String path;
    private String methodName;
    private int[] params;
    private int returnType;

    public JniData(String path, String methodName, int[] params, int returnType) {
        this.path = path;
        this.methodName = methodName;
        this.params = params;
        this.returnType = returnType;
    }

    public String getPath() {
        return path;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * As a JSONArray, so the codes serialise as a list.
     */
    public JSONArray getParams() {
        JSONArray array = new JSONArray();
        for (int param : params) {
            array.put(param);
        }
        return array;
    }

    public int getReturnType() {
        return returnType;
    }
}
