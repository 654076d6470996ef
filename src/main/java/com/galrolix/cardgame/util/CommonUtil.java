/*
 * Static helpers: one joins the lines of a stream into a single string, the other gives a ListView
 * a staggered fade-and-slide layout animation for its rows.
 */
package com.galrolix.cardgame.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonUtil
{
   /**
    * readLine drops line endings and the separator is appended after every line, the last one
    * included: a stream holding "a\nb" with separator "," yields "a,b,". A null stream yields an
    * empty string. Bytes are decoded with the platform's default charset.
    */
   public static String toString( InputStream inputStream, String separator )
   {
      StringBuffer stringBuffer = new StringBuffer();
      
      if( inputStream != null )
      {
         InputStreamReader isReader = new InputStreamReader( inputStream );
         BufferedReader bufferedReader = new BufferedReader( isReader );
         
         String inputLine = "";
         try
         {
            while( ( inputLine = bufferedReader.readLine() ) != null )
            {
               stringBuffer.append( inputLine + separator );
            }
            
         }
         catch( IOException e )
         {
            e.printStackTrace();
            // A text cut short is no result, so the caller must not take it for the whole stream.
            throw new RuntimeException( e );
         }
      }
      
      return stringBuffer.toString();
   }
   
   public static void setCascadeAnimation( ListView listView )
   {
      // Passing true makes both animations share the set's interpolator.
      AnimationSet firstSet = new AnimationSet( true );
      
      // fade in from transparent to opaque
      Animation fadeAnimation = new AlphaAnimation( 0.0f, 1.0f );
      fadeAnimation.setDuration( 200 );
      
      // first animation
      firstSet.addAnimation( fadeAnimation );
      
      // slide down
      Animation slideAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
         0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0 );
      
      // The slide starts one row height above (-1 relative to self) and ends in place, taking 100
      // ms while the fade takes 200 ms.
      slideAnimation.setDuration( 100 );
      
      // slide animation
      firstSet.addAnimation( slideAnimation );
      // The .5f delay starts each row half the set's length after the previous one; the set lasts
      // 200 ms, its longer child, so rows begin about 100 ms apart and the third row starts near
      // 200 ms.
      LayoutAnimationController controller = new LayoutAnimationController( firstSet, .5f );
      
      // set animation to show
      listView.setLayoutAnimation( controller );
   }
}
