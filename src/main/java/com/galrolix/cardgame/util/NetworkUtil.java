/*
 * Static queries about the device's network: whether an active connection is up, the Wi-Fi MAC
 * address, and the text form of a local IPv4 address. IPv4 checks are left to AddressIPUtil, and
 * both address methods return null rather than a loopback or non-IPv4 address.
 */
package com.galrolix.cardgame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.galrolix.cardgame.backend.server.AddressIPUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil
{
   public static boolean isOnline( Context context )
   {      
         ConnectivityManager manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
         // All three checks must pass: an active network must exist and be both available and
         // connected; with no active network the result is false.
         if( manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable()
            && manager.getActiveNetworkInfo().isConnected() )
            return true;
         else
         {
         return false;
      }
      
   }

   public static String getMACWifiAddress( Context context )
   {
      WifiManager wifiMan = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
      WifiInfo wifiInf = wifiMan.getConnectionInfo();
      return wifiInf.getMacAddress();
   }
   
   
   public static String getAddress( InetAddress addr )
   {
      if( addr == null || addr.isLoopbackAddress() )
         return null;
      
      if( !AddressIPUtil.isIPv4Address( addr ) )
         return null;
      
      return addr.getHostAddress();
   }
   
   public static String getLocalIpAddress()
   {
      try
      {
         // Returns the first match in enumeration order across interfaces, so when several are up
         // the one listed first wins; null when none matches.
         for( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
         {
            NetworkInterface intf = en.nextElement();
            for( Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
            {
               InetAddress inetAddress = enumIpAddr.nextElement();
               System.out.println( "ip1--:" + inetAddress );
               System.out.println( "ip2--:" + inetAddress.getHostAddress() );
               if( inetAddress != null && !inetAddress.isLoopbackAddress()
                  && AddressIPUtil.isIPv4Address( inetAddress ) )
               {
                  return inetAddress.getHostAddress();
               }
            }
         }
      }
      catch( Exception ex )
      {
         // Any failure, such as a SocketException from getNetworkInterfaces, is logged and ends in
         // null, the same result as finding no address.
         Log.e( "IP Address", ex.toString() );
      }
      return null;
   }
}
