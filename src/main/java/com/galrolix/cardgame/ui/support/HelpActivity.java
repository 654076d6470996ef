/*
 * Shows the app's help page from bundled HTML assets in a WebView, choosing the Vietnamese page
 * when the device language is Vietnamese and the English one otherwise. onCreate attaches a
 * HelpWebViewClient before loading, so each finished page triggers updateAppInfo, which fills the
 * page's app_version and app_name elements by running JavaScript. The same client passes tel: and
 * mailto: links to outside apps, and reloads the English asset when a non-file URL fails to load.
 */
package com.galrolix.cardgame.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.ui.base.BaseActivity;
import com.galrolix.cardgame.util.AppUtil;

import java.util.Locale;

public class HelpActivity extends BaseActivity
{
   private WebView mHelpContent;
   
   private final String CON_LOCAL_HELP_URL = "file:///android_asset/help/help.html";
   
   private final String CON_LOCAL_HELP_URL_VI = "file:///android_asset/help/help-vi.html";
   
   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );
      setContentView( R.layout.activity_help );
      setTitle( R.string.help );
      
      mHelpContent = findViewById( R.id.webView );
      // JavaScript must be on for the script injected by updateAppInfo to run; without it the
      // version and name elements keep whatever the HTML holds.
      mHelpContent.getSettings().setJavaScriptEnabled( true );
      // The client is set before loadHelp so that the first page's onPageFinished is already
      // caught.
      mHelpContent.setWebViewClient( new HelpWebViewClient() );
      loadHelp();
      
   }
   
   private void loadHelp()
   {
      mHelpContent.loadUrl( getLocalizationURL() );
      
   }
   
   /**
    * Use HTML multi-language
    * Only support English and Vietnamese
    */
   private String getLocalizationURL()
   {
      String retVal = CON_LOCAL_HELP_URL;
      String language = Locale.getDefault().getLanguage();
      
      // Locale language codes are lowercase ISO 639 codes: "vi" selects help-vi.html, while "en"
      // or "fr" keep the English default.
      if( "vi".equalsIgnoreCase( language ) )
         retVal = CON_LOCAL_HELP_URL_VI;
      
      return retVal;
   }
   
   @SuppressWarnings("deprecation")
   private void updateAppInfo()
   {
      String appVersion = AppUtil.getApplicationVersionName( HelpActivity.this );
      String appName = AppUtil.getApplicationName( HelpActivity.this );
      
      // Each assignment sits in its own try/catch, so a page lacking app_version still gets
      // app_name filled, and a missing element raises no script error.
      String jsVersion = "try { x=document.getElementById('app_version');x.innerHTML='" + appVersion
         + "'; }catch(ex){};";
      jsVersion += "try { x=document.getElementById('app_name');x.innerHTML='" + appName + "'; }catch(ex){};";
      // evaluateJavascript exists from KitKat (API 19) on; older versions run the same script by
      // loading it as a javascript: URL, which the WebView executes in the current page. The
      // callback ignores the returned value.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
      {
         mHelpContent.evaluateJavascript( jsVersion, new ValueCallback<String>()
         {
            
            @Override
            public void onReceiveValue( String value )
            {
               
            }
         } );
      }
      else
      {
         String jScript = "javascript:" + jsVersion;
         mHelpContent.loadUrl( jScript );
      }
   }
   
   final class HelpWebViewClient extends WebViewClient
   {
      
      @Override
      public void onPageFinished( WebView view, String url )
      {
         super.onPageFinished( view, url );
         // Runs only after loading because the target elements exist once the page's DOM is built;
         // it fires for every finished page, the fallback page included.
         updateAppInfo();
      }
      
      @Override
      public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
      {
         if( !failingUrl.contains( "file://" ))
            mHelpContent.loadUrl( CON_LOCAL_HELP_URL );
      }
      
      @Override
      public boolean shouldOverrideUrlLoading( WebView view, String url )
      {
         // Returning true stops the WebView from trying to load these schemes itself; the link
         // opens in whichever app handles ACTION_VIEW for it.
         if( url.startsWith( "tel:" ) || url.startsWith( "mailto:" ) )
         {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            startActivity( intent );
            return true;
         }
         else
         {
            return super.shouldOverrideUrlLoading( view, url );
         }
      }
   }
   
   /**
    * Hands "tel:" and "mailto:" links to the matching external application; other links are handled by default.
    */
   final class AboutUsWebViewClient extends WebViewClient
   {
      @Override
      public void onPageFinished( WebView view, String url )
      {
         updateAppInfo();
      }
      
      @Override
      public boolean shouldOverrideUrlLoading( WebView view, String url )
      {
         if( url.startsWith( "tel:" ) || url.startsWith( "mailto:" ) )
         {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            startActivity( intent );
            return true;
         }
         else
         {
            return super.shouldOverrideUrlLoading( view, url );
         }
      }
   }
   
   // Currently unused
   class MyJavaScriptInterface
   {
      @SuppressWarnings("unused")
      @JavascriptInterface
      public void processHTML( String html )
      {
      
      }
   }
   
}
