package com.galrolix.cardgame.ui.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galrolix.cardgame.util.AppUtil;

public class EmailHelper
{
   private static final String TAG = "EmailHelper";
   
   /**
    * Offers the app's store link to any app that can send text, through the system chooser.
    */
   public static void share( Activity activity )
   {
      String appName = AppUtil.getApplicationName( activity );
      String storeLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
      
      Intent sendIntent = new Intent( Intent.ACTION_SEND );
      sendIntent.setType( "text/plain" );
      sendIntent.putExtra( Intent.EXTRA_SUBJECT, appName );
      sendIntent.putExtra( Intent.EXTRA_TEXT, appName + " " + storeLink );
      activity.startActivity( Intent.createChooser( sendIntent, null ) );
   }
   
   /**
    * Opens a new mail whose subject names the app and its version. The recipient is left for the
    * user to fill in.
    */
   public static void sendFeedback( Activity activity )
   {
      String subject = AppUtil.getApplicationName( activity ) + " "
         + AppUtil.getApplicationVersionName( activity );
      
      // The subject is put in the mailto: address as well, since some mail apps read only that.
      Intent mailIntent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:?subject=" + Uri.encode( subject ) ) );
      mailIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
      try
      {
         activity.startActivity( mailIntent );
      }
      catch( ActivityNotFoundException e )
      {
         Log.d( TAG, "no mail app to send feedback", e );
      }
   }
}
