/*
 * Small Android helpers that read the app's own manifest data and start another app or its store
 * page. openApplication tries the package manager's launch intent first and falls back to a
 * market: link. getApplicationVersionName turns a missing package or a null versionName into an
 * empty string, so callers can join it straight into text.
 */
package com.galrolix.cardgame.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppUtil
{
   private static final String TAG = "AppUtil";
   
   /**
    * Starts the given app when it is installed, otherwise opens its store page. A null activity
    * does nothing.
    */
   public static void openApplication( Activity activity, String packageName )
   {
      if( activity == null )
         return;
      
      // getLaunchIntentForPackage returns null when the package is not installed or has no
      // launcher activity, and that null is what selects the store branch.
      Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage( packageName );
      if( launchIntent != null )
      {
         activity.startActivity( launchIntent );
         return;
      }
      
      try
      {
         // Only a store app handles the market: scheme; without one the exception is logged and
         // nothing opens.
         activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) ) );
      }
      catch( ActivityNotFoundException e )
      {
         Log.d( TAG, "no store app to open " + packageName, e );
      }
   }
   
   /**
    * The manifest's versionName, or an empty string when it cannot be read.
    */
   public static String getApplicationVersionName( Context context )
   {
      try
      {
         String versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
         return versionName != null ? versionName : "";
      }
      catch( PackageManager.NameNotFoundException e )
      {
         Log.d( TAG, "could not read the version name", e );
         return "";
      }
   }
   
   /**
    * The manifest's application label.
    */
   public static String getApplicationName( Context context )
   {
      PackageManager packageManager = context.getPackageManager();
      return packageManager.getApplicationLabel( context.getApplicationInfo() ).toString();
   }
}
