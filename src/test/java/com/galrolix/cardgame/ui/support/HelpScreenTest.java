/*
 * Under Robolectric, checks three things about the help screen: it opens from the game's menu, it
 * loads the bundled help page for the current locale, and it writes the app name and version into
 * that page by script once the page has finished. It also checks how the page's WebViewClient
 * routes links. Mail and phone links go out as ACTION_VIEW intents, web links stay in the view,
 * and a failed remote load falls back to the bundled page. The WebView state is read from
 * ShadowWebView, which records the last loaded URL and evaluated script instead of rendering.
 */
package com.galrolix.cardgame.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrolix.cardgame.R;
import com.galrolix.cardgame.app.CardGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static com.galrolix.cardgame.app.MenuDialogsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HelpScreenTest {
    @Test
    public void helpFromTheMenuLoadsHelpAndFillsInNameAndVersion() throws Exception {
        // setup() runs the activity through create, start and resume, so the menu button is laid
        // out and clickable.
        ActivityController<CardGameActivity> game = Robolectric.buildActivity(CardGameActivity.class).setup();
        Intent started;
        try {
            game.get().findViewById(R.id.buttonRightMenu).performClick();
            findText(game.get().findViewById(R.id.nav_view_right), game.get().getString(R.string.help)).performClick();
            // Lets any work the click posted run, so the started Intent is recorded before it is
            // read.
            ShadowLooper.idleMainLooper();
            started = shadowOf(game.get()).getNextStartedActivity();
        } finally {
            // Tears the game down even when a step above fails, so the activity does not outlive
            // the test.
            game.pause().stop().destroy();
        }
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        // The help activity is built from the very Intent the menu started, so whatever that
        // Intent carries reaches it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        WebView view = help.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        assertEquals("file:///android_asset/help/help.html", web.getLastLoadedUrl());
        String page = asset(help, "help/help.html");
        // The page must hold elements with these ids, since the script run after loading looks
        // them up by id.
        assertTrue(page.contains("id=\"app_name\"") && page.contains("id=\"app_version\""));

        // The shadow never loads the page, so the test calls onPageFinished itself; the script the
        // client then evaluates is recorded for the checks below.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementById('app_version');x.innerHTML='1.0'"));
        assertTrue(js, js.contains("getElementById('app_name');x.innerHTML='Phom'"));
    }

    @Test
    @Config(qualifiers = "vi-w800dp-h480dp-land-mdpi")
    public void helpInVietnameseLoadsTheVietnamesePage() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("file:///android_asset/help/help-vi.html",
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        String page = asset(help, "help/help-vi.html");
        assertTrue(page.contains("id=\"app_name\"") && page.contains("id=\"app_version\""));
    }

    @Test
    public void mailAndPhoneLinksGoToAnotherApp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView view = help.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        for (String url : new String[] {"mailto:support@example.com", "tel:+84123456789"}) {
            // True means the WebView does not load the URL itself; the client must instead start
            // another app with an ACTION_VIEW Intent for that URL.
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
        // An https link stays in the WebView, so false is returned and no Intent is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/rules"));
        assertNull(shadowOf(help).getNextStartedActivity());

        // A remote page that fails falls back to the bundled help; a failing local one does not loop.
        client.onReceivedError(view, -2, "offline", "https://example.com/rules");
        assertEquals("file:///android_asset/help/help.html", shadowOf(view).getLastLoadedUrl());
        // Loading the local page first makes it the last URL, so an unchanged last URL after its
        // error shows that no fallback reload happened.
        view.loadUrl("file:///android_asset/help/missing.html");
        client.onReceivedError(view, -1, "missing", "file:///android_asset/help/missing.html");
        assertEquals("file:///android_asset/help/missing.html", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Reads a bundled asset as UTF-8 text; try-with-resources closes the stream.
     */
    private static String asset(HelpActivity activity, String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
