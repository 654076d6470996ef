package com.galrolix.cardgame.util;

import android.content.Context;
import android.util.Log;

/**
 * Records which screens are shown and what the user and the sessions do. The app names no
 * analytics service, so each event is written to the log under the tag "AnalyticsTrackers".
 */
public class AnalyticsTrackers
{
   private static final String TAG = "AnalyticsTrackers";
   
   public enum TrackingAction
   {
      PROCESS_PARSING_CLIENT_DATA, PROCESS_PARSING_SERVER_DATA;
   }
   
   public enum TrackingLabel
   {
      FAIL;
   }
   
   private static AnalyticsTrackers mInstance;
   
   private AnalyticsTrackers()
   {
   }
   
   /**
    * Called once by the application before any screen is shown. The log needs nothing from the
    * context, so it is not kept.
    */
   public static synchronized void initialize( Context context )
   {
      if( mInstance == null )
         mInstance = new AnalyticsTrackers();
   }
   
   /**
    * Throws IllegalStateException until initialize has been called.
    */
   public static synchronized AnalyticsTrackers getInstance()
   {
      if( mInstance == null )
         throw new IllegalStateException( "AnalyticsTrackers.initialize(Context) was not called" );
      return mInstance;
   }
   
   /**
    * The screen is an activity, a dialog or a module; its class name is recorded.
    */
   public void trackScreen( Object screen )
   {
      Log.i( TAG, "screen: " + screen.getClass().getName() );
   }
   
   public void trackSubject( String subject, String value )
   {
      Log.i( TAG, "subject: " + subject + ", " + value );
   }
   
   public void trackAction( String category, String action, String label )
   {
      Log.i( TAG, "action: " + category + ", " + action + ", " + label );
   }
   
   public void trackAction( TrackingAction action, TrackingLabel label )
   {
      trackAction( "Process", action.name(), label.name() );
   }
}
