/*
 * Integer codes for the value types used in the JNI catalogue, from void (0) through string,
 * integer and float to boolean (4).
 */
package com.velriro.xxctex.tt.jni;

public class ParamType {
    public final static int VoidType = 0;
    public final static int StringType = 1;
    public final static int IntegerType = 2;
    public final static int FloatType = 3;
    public final static int BooleanType = 4;
}
