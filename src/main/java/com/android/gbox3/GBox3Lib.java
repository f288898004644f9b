/*
 * Declares the native entry points into the gbox3 library: lifecycle, GL setup, the per-frame
 * step, input, device and network data, and script callbacks. The library is loaded in the static
 * initializer when the class is first used.
 */
package com.android.gbox3;

import android.content.res.AssetManager;

public class GBox3Lib
{
    public native static void create(AssetManager mgr, String fpath, String cpath, int w,int h ,int dv);

    public native static int step( int DoubleClikeTime);
    
    public native static void defineEve(String fnName);
    
    public native static void handleActionDown(int id,float x, float y) ;
    public native static void handleActionUp(int id, float x, float y) ;
    public native static void handleActionMove(int[] id, float[] x, float[] y) ;
    public native static void handleActionCancel(int[] id, float[] x, float[] y) ;
    public native static void handleKeyDown(int key, int t);
    
    public native static void AppPause();
    public native static void AppResume();
    public native static void InitGL();
    public native static void SetGLSize(int w,int h) ;	
    
    public native static void PutDeviceParam(String key, int value,String str);
    public native static void PutDeviceParamFloatSz(int index, int len,float []fsz);
    /**
     * Sets a named signal value. GBluetooth sets signal "blcon" to "ok" or "err".
     */
    public native static void SetSignalString(String signal, String value);
    public native static void PutDesktopParam(String key, int value,String str);
    public native static void putNetStatus(int stat, String param,String str);
    public native static void putSinaLogRet(int loglevel,String msg,String t,long id);
    public native static void putHttpRequestRet(int rettype, String method,String params);
    public native static void putTakeImgData(int cameraId,int len, byte[] jpegData);
    public native static int putSMSMessage(int type, String s,String d);
    
    /**
     * Calls a script function by name. params is the argument text the caller builds, such as
     * ("name","address") or a single quoted string.
     */
    public native static void CallBack(String fname,String params);
 
    public native static void setDeviceInfo(String product,String version, String SimSerialNumber);
    
    static {
        // Runs once, on first use of the class; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError.
        System.loadLibrary("gbox3");
        }

}
