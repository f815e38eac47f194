/*
 * Singleton bridge that launches PictureCutActivity from Unity's current activity and returns the
 * cropped picture to a Unity game object. getInstance fixes the receiver name, crop settings and
 * JPEG quality on its first call and resolves UnityPlayer.UnitySendMessage and currentActivity by
 * reflection; later code reaches the same object through getInstanceInActivity. The picture comes
 * back as an Intent whose "data" extra is a Bitmap, which sendToUnity compresses and
 * base64-encodes before sending it to AfterPictureCut.
 */
package com.lantenor.androidhelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginPicCut {

    private static final String TAG= "PluginPicCut";

    private static PluginPicCut _instance = null;
    private String gameObject;
    /**
     * These initial values are always replaced by the constructor arguments; of the five, only
     * QUALITY is read in this class.
     */
    public int CROP_X = 200;
    public int CROP_Y = 200;
    public int ASPECT_X = 1;
    public int ASPECT_Y = 1;
    public int QUALITY = 60;

    private PluginPicCut(String objectName, int CROP_X, int CROP_Y, int ASPECT_X, int ASPECT_Y, int QUALITY)
    {
        // initialize our class member vars
        this.gameObject = objectName;
        this.CROP_X = CROP_X;
        this.CROP_Y = CROP_Y;
        this.ASPECT_X = ASPECT_X;
        this.ASPECT_Y = ASPECT_Y;
        this.QUALITY = QUALITY;

        // locate the UnitySendMessage method via reflection
        try{
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        }  catch (ClassNotFoundException classNotFound) {
            Log.i(TAG, "could not find UnityPlayer class: " + classNotFound.getMessage());
        } catch (NoSuchFieldException noField) {
            Log.i(TAG, "could not find currentActivity field: " + noField.getMessage());
        } catch (NoSuchMethodException noMethod) {
            Log.i(TAG, "could not find UnityPlayer class: " + noMethod.getMessage());
        } catch (Exception unknown) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + unknown.getMessage());
        }

        // now get the actual activity (done via reflection)
        this.getActivity();
    }

        /**
         * Arguments are used only on the first call; later calls return the existing instance with
         * its original settings, e.g. a second call with QUALITY 90 still encodes at the first
         * call's value.
         */
        public static PluginPicCut getInstance(String objectName, int CROP_X, int CROP_Y, int ASPECT_X, int ASPECT_Y, int QUALITY)
    {
        // check that we have not yet initialized
        if (_instance == null)
            _instance = new PluginPicCut(objectName, CROP_X, CROP_Y, ASPECT_X, ASPECT_Y, QUALITY);

        return _instance;
    }
    /**
     * Returns null until getInstance has run once.
     */
    public static PluginPicCut getInstanceInActivity()
    {
        return _instance;
    }

    public Activity _activity = null;
    private Method _unitySendMessageMethod;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;

    /**
     * Reads the static currentActivity field, so the argument to Field.get is ignored; the result
     * is cached only when non-null, so a null read is retried on the next call.
     */
    public Activity getActivity()
    {
        if (_activity ==  null)
        {
            try {
                _activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
            } catch (IllegalArgumentException illegalArg) {
                Log.i(TAG, "error getting currentActivity: " + illegalArg.getMessage());
            } catch (IllegalAccessException illegalAccess) {
                Log.i(TAG, "error getting currentActivity: " + illegalAccess.getMessage());
            }
        }
        return _activity;
    }

    /**
     * Same reflective call pattern: null receiver for the static method, errors logged and
     * swallowed, and a plain log line when the method was not found.
     */
    public void UnitySendMessage(String method, String msg)
    {
        if (_unitySendMessageMethod != null)
        {
            try
            {
                _unitySendMessageMethod.invoke(null, gameObject, method, msg);
            }
            catch (IllegalArgumentException illegalArg) {
                Log.i(TAG, "could not find UnitySendMessage method: " + illegalArg.getMessage());
            } catch (IllegalAccessException illegalAccess) {
                Log.i(TAG, "could not find UnitySendMessage method: " + illegalAccess.getMessage());
            } catch (InvocationTargetException invocation) {
                Log.i(TAG, "could not find UnitySendMessage method: " + invocation.getMessage());
            }
        }
        else
        {
            Log.i(TAG, "UnitySendMessage: " + gameObject + ", " + method + ", " + msg);
        }
    }

    public void startPicCut()
    {
        Intent intent = new Intent(getActivity(), PictureCutActivity.class);
        // If PictureCutActivity is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }
    //发送回Unity3D
    private void sendToUnity(final String result) {
        UnitySendMessage("AfterPictureCut", result);
    }
    //发送回Unity3D
    public void sendToUnity(Intent data)
    {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                //转化为bitmap格式
                Bitmap photo = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);// (0 - 100)压缩文件
                //转化为字节数组格式
                byte[] b = baos.toByteArray();
                //如果是Android中传回图片，则先通过手机拿到图片信息，再以base64编码格式返回Unity3D
                String tp = Base64Coder.encodeLines(b);
                sendToUnity(tp);
            }
        }
    }
}
