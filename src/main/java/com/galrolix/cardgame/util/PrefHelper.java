/*
 * Reads and saves string and int values in a private preferences file named after this class's
 * fully qualified name, keyed by the KEYS constant names.
 */
package com.galrolix.cardgame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper
{
   public enum KEYS
   {
      SERVER_GAME_PORT, host_ip, host_port, current_google_player_id;
   }
   
   public static String getStringPrefKey( Context context, KEYS key )
   {
      SharedPreferences sharePref = context.getSharedPreferences( PrefHelper.class.getName(), Context.MODE_PRIVATE );
      // A key never saved reads as null.
      return sharePref.getString( key.name(), null );
   }
   
   public static int getIntPrefKey( Context context, KEYS key )
   {
      SharedPreferences sharePref = context.getSharedPreferences( PrefHelper.class.getName(), Context.MODE_PRIVATE );
      // A key never saved reads as -1, so a stored -1 cannot be told apart from an unset value.
      return sharePref.getInt( key.name(), -1 );
   }
   
   public static void saveString( Context context, KEYS key, String value )
   {
      SharedPreferences sharedPreferences = context.getSharedPreferences( PrefHelper.class.getName(),
         Context.MODE_PRIVATE );
      // commit() writes synchronously, blocking the caller until the value is stored.
      sharedPreferences.edit().putString( key.name(), value ).commit();
   }
   
   public static void saveInt( Context context, KEYS key, int value )
   {
      SharedPreferences sharedPreferences = context.getSharedPreferences( PrefHelper.class.getName(),
         Context.MODE_PRIVATE );
      sharedPreferences.edit().putInt( key.name(), value ).commit();
   }
   
}
