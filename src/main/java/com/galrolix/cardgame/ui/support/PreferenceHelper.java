/*
 * Stores three boolean flags in one private preferences file, each with a static getter and setter
 * that open the file through the given Context. Values are keyed by the names of the PreferenceKey
 * constants, so renaming a constant makes values saved earlier unreachable.
 */
package com.galrolix.cardgame.ui.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper
{
   private final static String SETTINGS_FILE = "preferencehelper.pref";
   
   private enum PreferenceKey
   {
      IS_FIRST_TIME_LAUNCHED, SHARED_FACEBOOK_ID, LOGGED_IN_BY_GOOGLE_PLUS;
   }
   
   @SuppressLint("CommitPrefEdits")
   public static boolean isFirstTimeLaunched( Context context )
   {
      // Mode 0 is Context.MODE_PRIVATE. A flag never written reads as true, so a fresh install
      // counts as a first launch until setFirstTimeLaunched(context, false) is saved.
      SharedPreferences settings = context.getSharedPreferences( SETTINGS_FILE, 0 );
      return settings.getBoolean( PreferenceKey.IS_FIRST_TIME_LAUNCHED.name(), true );
   }
   
   public static void setFirstTimeLaunched( Context context, boolean isFirstTimeLaunched )
   {
      SharedPreferences settings = context.getSharedPreferences( SETTINGS_FILE, 0 );
      
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean( PreferenceKey.IS_FIRST_TIME_LAUNCHED.name(), isFirstTimeLaunched );
      // commit() writes synchronously and returns once the write is done, so a read made right
      // after sees the new value.
      editor.commit();
      
   }
   
   // ----- Share value to facebook
   
   @SuppressLint("CommitPrefEdits")
   public static boolean wasAppSharedToFacebook( Context context )
   {
      SharedPreferences settings = context.getSharedPreferences( SETTINGS_FILE, 0 );
      // Reads false until setAppSharedToFacebook stores a value.
      return settings.getBoolean( PreferenceKey.SHARED_FACEBOOK_ID.name(), false );
   }
   
   public static void setAppSharedToFacebook( Context context, boolean shared )
   {
      SharedPreferences settings = context.getSharedPreferences( SETTINGS_FILE, 0 );
      
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean( PreferenceKey.SHARED_FACEBOOK_ID.name(), shared );
      editor.commit();
      
   }
   


   public static void setLoggedInByGooglePlus( Context context, boolean loggedIn )
   {
      SharedPreferences settings = context.getSharedPreferences( SETTINGS_FILE, 0 );
      
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean( PreferenceKey.LOGGED_IN_BY_GOOGLE_PLUS.name(), loggedIn );
      editor.commit();
   }
   
   @SuppressLint("CommitPrefEdits")
   public static boolean wasLoggedInByGooglePlus( Context context )
   {
      SharedPreferences settings = context.getSharedPreferences( SETTINGS_FILE, 0 );
      
      // Reads false until setLoggedInByGooglePlus stores a value.
      return settings.getBoolean( PreferenceKey.LOGGED_IN_BY_GOOGLE_PLUS.name(), false );
   }
   
}
