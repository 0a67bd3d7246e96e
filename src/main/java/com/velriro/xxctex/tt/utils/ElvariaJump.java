/*
 * Hands a request off to another installed app through a custom-scheme link. openXL moves to the
 * UI thread, checks that the target package is installed, builds a view intent whose URI carries
 * the action and extra parameters, confirms some activity can handle it and starts it in a new
 * task. Each of the three failure paths reports its own error code through JNICallback instead of
 * throwing.
 */
package com.velriro.xxctex.tt.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velriro.xxctex.tt.jni.JNICallback;
import com.velriro.xxctex.tt.jni.ParameterEnum;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ElvariaJump
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ElvariaJump _instance = null;
    public static ElvariaJump getInstance()
    {
        if(_instance == null)
        {
            _instance = new ElvariaJump();
        }
        return _instance;
    }

    public void openXL(final String action,final String param)
    {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager();
                    // The launch intent is only a presence check: null means the package is not
                    // installed, and a non-null one is replaced below by the view intent.
                    Intent intent = packageManager.getLaunchIntentForPackage( "com.zhongwei.jxm" );
                    if( intent == null )
                    {
                        JNICallback.openElvariaErrorCallback(ParameterEnum.Jump_Error_NoElvaria );
                    }
                    else
                    {
                        // param is appended right after the action with no separator, so it must
                        // bring its own; action "pay" with param "&id=5" ends the URI in
                        // "?action=pay&id=5".
                        String str = "jxm://com.zhongwei.jxm?action=" + action + param;
                        Uri uri = Uri.parse(str);
                        intent = new Intent(Intent.ACTION_VIEW,uri);
                        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent,0);
                        // An installed app with no activity for this link gets its own error code
                        // rather than a failing startActivity.
                        if( resolveInfoList.isEmpty())
                        {
                            JNICallback.openElvariaErrorCallback( ParameterEnum.Jump_Error_ENoAction );
                        }
                        else
                        {
                            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            Cocos2dxHelper.getActivity().startActivity( intent );
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    JNICallback.openElvariaErrorCallback( ParameterEnum.Jump_Error_EOtherError );
                }
            }
        });

    }



}
