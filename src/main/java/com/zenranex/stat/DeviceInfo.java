/*
 * Gathers device and network facts for statistics reporting: hardware addresses, IP addresses,
 * system identifiers, connection type and app version. Each static method queries one Android
 * system service or Build field on its own, and no state is shared between them. Most methods
 * catch exceptions, print them, and fall back to "", false or 0 rather than throwing. LJStatistics
 * joins the Android ID, Wi-Fi MAC and IMEI results into one "|"-separated description.
 */
package com.zenranex.stat;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfo {
			
	/**获取WLAN地址
	 *<p>
	 * 必须要有ACCESS_WIFI_STATE权限
	 * <p>
	 *@return 返回本设备的WLAN地址，获取失败，返回空字符串
	 */
	public static String getWlanMac(Context ctx) {
		try {		
			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
						
			// Wi-Fi must be switched on before connection info is queried; when it is off, the
			// method falls through to "".
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
				WifiInfo winfo = wifiManager.getConnectionInfo();
				
				if (winfo != null) {
					return winfo.getMacAddress();
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**获取蓝牙地址
	 *<p>
	 *@return 返回本设备的蓝牙地址，获取失败，返回空字符串
	 */
	public static String getBluetoothMac(Context ctx) {
		try {			
			BluetoothAdapter  blue = BluetoothAdapter.getDefaultAdapter();
			
			// A missing or disabled adapter gives "" without querying the address.
			if (blue != null && blue.isEnabled()) {
				return blue.getAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**获取IP地址
	 *<p>
	 * 该方法遍历本设备所有网络接口，并依次读取每一个接口的IP地址，
	 * 跳过环回地址与链接本地地址，返回第一个有效的IP地址。
	 * 如果未获取到符合条件的IP地址，则返回空字符串""
	 *<p>
	 *@return 返回本设备IP地址，如果未能获取有效的IP地址，则返回""
	 */
	public static String getIP() {
		try {
			// Interfaces and their addresses are scanned in enumeration order and the first
			// qualifying address wins, so the result may be IPv4 or IPv6, depending on which comes
			// first.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
					en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); 
						enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					
					//找到非环回、非链接本地的IP地址就可以了
					if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					} 
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	/**获取WIFI连接的IP地址
	 *<p>
	 * 如果WIFI未开启或获取失败，则返回空字符串""
	 * <p>
	 *@return 返回WIFI的IP地址（点分十进制），获取失败返回""
	 */
	public static String getIpByWifi(Context context){
		if(context==null)
			return "";
		else
			try{
				WifiManager wifi= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
				if(wifi==null)
				{

					return "";
				}
				else if(!wifi.isWifiEnabled())
				{

					 return "";
				}
				else
				{
					WifiInfo winfo = wifi.getConnectionInfo();
					if(winfo==null)
					{

					  return "";
					
					}
					// The IPv4 address arrives packed into an int with the first octet in the
					// lowest byte; 0 means no address is assigned.
					int ipAddress=winfo.getIpAddress();
					if(ipAddress==0)
					{
					  return "";//未连接到网络
					}
			
					int[] ip=new int[4];
					ip[0] = ipAddress & 0xFF;//这里拿到的是一个数字，int
					// Shift binds tighter than &, so each line shifts first and then masks one
					// byte; the mask also removes the sign bits that >> copies in when the top
					// octet is 128 or above.
					ip[1] = ipAddress >> 8 & 0xFF;
					ip[2] = ipAddress >> 16 & 0xFF;
					ip[3] = ipAddress >> 24 & 0xFF;
					
					return ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3]; //需要的格式化字串
				}
			}catch(Exception e){
				e.printStackTrace();
			    return "";
		    }
	   } 
	
	/**获取ANDROID ID
	 *<p>
	 * 不需要任何权限
	 *@return 返回本设备ANDROID ID，执行失败，返回""
	 */
	public static String getAndroidID(Context ctx) {
		try {
			return Settings.Secure.getString(ctx.getContentResolver(), 
	    			Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**获取IMEI
	 *<p>
	 * 通过TelephonyManager.getDeviceId()获取本设备的IMEI。
	 *<p>
	 * 注意，平板上很多都没有电话功能，所以可能拿不到手机标识
	 *<p>
	 * 需要READ_PHONE_STATE权限
	 * <p>
	 *@return 返回本设备IMEI, 执行失败，返回""
	 */
	public static String getIMEI(Context ctx) {
		try {
	    	TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    	
	    	// A null id becomes ""; any exception, including one from a missing permission, is
	    	// caught below.
	    	String imei = tm.getDeviceId();
	    	return (imei != null) ? imei : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**判断设备是否有网络连接，但不保证是否为国际互联网
	 *<p>
	 *<p>必须有ACCESS_NETWORK_STATE权限
	 *@param ctx 上下文
	 *@return 有网络连接【包括3G，WIFI】,返回true，否则返回false
	 */
    public static boolean isConnectInternet(Context ctx){
   	 
        try{
            ConnectivityManager con=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
           	 NetworkInfo network = con.getActiveNetworkInfo();   //获取网络实例
            if (network != null)
            {
                // isAvailable reports whether connectivity is possible on the active network, not
                // that it is currently connected.
                return network.isAvailable();    //如果存在网络则返回true的boolan型标志
            }
        }catch(Exception e){  //出现异常
       	 e.printStackTrace();
        }
        return false;
    }
    /**判断当前设备是否为WIFI连接方式
	 *<p>
	 *<p>必须有ACCESS_NETWORK_STATE权限
	 *@param ctx 上下文
	 *@return 是WIFI连接，返回true，否则返回false
	 */
    public static boolean isConnectWifi(Context ctx){
	 
       try{
           ConnectivityManager con=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
          	 NetworkInfo network = con.getActiveNetworkInfo();   //获取网络实例
           // Only an active network of Wi-Fi type goes on to the connected check; any other type
           // returns false.
           if (network != null&&(network.getType() == ConnectivityManager.TYPE_WIFI))
           {
               return network.isConnected();    //如果WIFI链接则返回true
           }
       }catch(Exception e){  //出现异常
      	 e.printStackTrace();
       }
       return false;
      }

    /**
     * Returns true when the active network is of mobile type, whatever its generation; connection
     * state is not examined.
     */
    public static boolean isConnect3G(Context context){//判断是否是移动网络
    	boolean isConnected3G = false;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                	isConnected3G =  (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return isConnected3G;
    }
    
    public static boolean isGpsEnabled(Context context) {
        boolean isEnable = false;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                // Reports only whether the GPS provider is switched on, not whether a location fix
                // exists.
                isEnable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return isEnable;
    }
    
    /**
     * Returns true for any active network in the CONNECTED state; otherwise it is true only when
     * the telephony network type is UMTS.
     */
    public static boolean isWifiEnabled(Context context){//判断是否存在已连接的网络或3G网络
        
       ConnectivityManager connectivityManager = null;
       boolean isWifiNetwork = false;
      try {
           connectivityManager = (ConnectivityManager)
                   context.getSystemService(Context.CONNECTIVITY_SERVICE);
           if (connectivityManager != null) {
               TelephonyManager mgrTel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
               if(((null != connectivityManager.getActiveNetworkInfo()) && (NetworkInfo.State.CONNECTED
                       ==connectivityManager.getActiveNetworkInfo().getState()))){//判断是否存在已连接的网络
            	   
            	   isWifiNetwork = true;
            	   
               }else{
                   // Other mobile network types, for example LTE or HSPA, give false on this
                   // branch.
                   isWifiNetwork = (TelephonyManager.NETWORK_TYPE_UMTS ==mgrTel.getNetworkType());   //判断是否为UMTS(3G)网络
                 }
          }
      } catch (Exception e) {
    	  e.printStackTrace();
      }
      
       return isWifiNetwork;
   }
    
    
    /**获取本设备操作系统版本名称
	 *<p>
	 * android.os.Build.VERSION.RELEASE
	 * <p>
	 * 不需要任何权限
	 *@return 返回OS版本号
	 */
	public static String getOSVersion() {
		try {
			// Null and empty both map to "".
			return ((null == Build.VERSION.RELEASE) || Build.VERSION.RELEASE.isEmpty()) ? "" : Build.VERSION.RELEASE;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	/**返回硬件品牌名称
	 *<p>
	 *<p>用{@code android.os.Build.BRAND}来获取
	 *@return 返回硬件品牌名称
	 */
	public static String getPhoneBrand() {
		// Null and empty both map to "".
		return ((null == Build.BRAND) || Build.BRAND.isEmpty()) ? "" : Build.BRAND;
	}

	/**返回手机设备型号
	 *<p>
	 *<p>用{@code android.os.Build.MODEL}来获取
	 *@return 返回硬件型号
	 */
	public static String getPhoneModel() {
		return ((null == Build.MODEL) || Build.MODEL.isEmpty()) ? "" : Build.MODEL;
	}
    
	/**获取应用软件版本名称
	 *<p>
	 * 不需要任何权限
	 * <p>
	 *@return 返回应用软件版本名称
	 */
	public static String getAppVersionName(Context ctx) {
		String appVersion = "";
		
		try {
			PackageManager pm = ctx.getPackageManager();			
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);	
		
			if (pi != null) {
				// An empty versionName is returned as "", just like a null one.
				appVersion = (null != pi.versionName && pi.versionName.length() > 0) ? pi.versionName : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appVersion;
	}
	
	public static int getAppVersionCode(final Context context) {
		int versionCode = 0;

		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();

			// The lookup is skipped for an empty package name, which leaves 0; a null name throws
			// inside equals, is caught, and also leaves 0.
			if ((null != packageManager) && !packageName.equals("")) {
				PackageInfo pinfo = packageManager.getPackageInfo(packageName, 0);

				if (null != pinfo) {
					// Uses the int versionCode field of PackageInfo.
					versionCode = pinfo.versionCode;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

}
