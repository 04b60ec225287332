/*
 * Drives MainActivity under Robolectric and checks its WebView behaviour through the
 * ShadowWebView: what it loads, how its gestures and error screens react to page events, where it
 * sends outside links and downloads, and how Back and teardown behave. Before every test, setUp
 * builds a fresh activity and keeps the views the tests inspect. Page events are fed by calling
 * the registered WebViewClient directly. Scroll reports are fed by invoking the PaopaoShell
 * JavaScript interface through reflection. No real page or network is involved.
 */
package com.galvarex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private ShadowWebView shadowWeb;
    private SwipeRefreshLayout swipe;
    private View offline;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and makes the activity visible, so the first page
        // load has already been requested when each test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.web);
        // The shadow records loaded URLs, reload and goBack counts, evaluated scripts, the client,
        // listeners and JavaScript interfaces, which is what the assertions read.
        shadowWeb = shadowOf(web);
        swipe = activity.findViewById(R.id.swipe);
        offline = activity.findViewById(R.id.offline);
    }

    @Test
    public void opensOnTheHubWithSpinnerAndWebSettings() {
        assertEquals(MainActivity.URL_HUB, shadowWeb.getLastLoadedUrl());
        assertTrue(MainActivity.URL_HUB.startsWith("https://"));
        // The spinner is already running for the first load, before any page event arrives.
        assertTrue(swipe.isRefreshing());
        assertEquals(View.GONE, offline.getVisibility());
        WebSettings s = web.getSettings();
        assertTrue(s.getJavaScriptEnabled());
        assertTrue(s.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
        // Only the suffix is fixed; whatever precedes it in the user agent is not checked.
        assertTrue(s.getUserAgentString().endsWith(" GalvaRex/1.0.1"));
    }

    @Test
    public void eachTabLoadsItsPage() {
        BottomNavigationView nav = activity.findViewById(R.id.bottomNav);
        // items and urls are parallel arrays; the hub comes last, so every selection differs from
        // the one before it.
        int[] items = {R.id.nav_words, R.id.nav_video, R.id.nav_flux, R.id.nav_pc, R.id.nav_hub};
        String[] urls = {MainActivity.URL_WORDS, MainActivity.URL_VIDEO, MainActivity.URL_FLUX,
                MainActivity.URL_PC, MainActivity.URL_HUB};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            assertEquals(urls[i], shadowWeb.getLastLoadedUrl());
        }
    }

    @Test
    public void pullToRefreshReloadsAndFollowsThePageTop() throws Exception {
        // The first load leaves the spinner running, and reports made during a refresh are
        // ignored, so the page must finish before the top reports below can take effect.
        client().onPageFinished(web, MainActivity.URL_HUB);

        // A page scrolled away from its top disables the pull gesture and tells the layout the
        // child can still scroll up, so a downward drag scrolls the page instead of refreshing.
        reportPageAtTop(false);
        assertFalse(swipe.isEnabled());
        assertTrue(swipe.canChildScrollUp());
        reportPageAtTop(true);
        assertTrue(swipe.isEnabled());
        assertFalse(swipe.canChildScrollUp());

        // SwipeRefreshLayout exposes no getter for its refresh listener, so the private mListener
        // field is read reflectively; the test depends on that library field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        // The refresh reloads the current page once rather than loading a tab URL again.
        assertEquals(1, shadowWeb.getReloadInvocations());

        // A report while the refresh runs leaves the gesture as it is.
        reportPageAtTop(false);
        // Both values are still those of the last report made before the refresh began.
        assertTrue(swipe.isEnabled());
        assertTrue(swipe.canChildScrollUp());
    }

    @Test
    public void pageEventsResetOfflineGestureAndSpinner() throws Exception {
        client().onPageFinished(web, MainActivity.URL_HUB);
        assertFalse(swipe.isRefreshing());
        // Finishing a page injects a script that calls back into the PaopaoShell bridge, which is
        // how the page reports its scroll position.
        assertTrue(shadowWeb.getLastEvaluatedJavascript().contains("PaopaoShell.setPageAtTop("));

        // The state is made dirty first, with a scrolled page and the offline view shown, so the
        // assertions prove that onPageStarted resets it.
        reportPageAtTop(false);
        client().onReceivedError(web, request(MainActivity.URL_HUB, true), null);
        client().onPageStarted(web, MainActivity.URL_HUB, null);
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(swipe.isEnabled());
        assertFalse(swipe.canChildScrollUp());
    }

    @Test
    public void mainFrameErrorShowsOfflineAndRetryReloadsTheTab() {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.nav_words);

        // A failed subresource of the page, not the main frame, is ignored: the offline view stays
        // hidden and the spinner keeps running.
        client().onReceivedError(web, request(MainActivity.URL_WORDS + "app.js", false), null);
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(swipe.isRefreshing());

        client().onReceivedError(web, request(MainActivity.URL_WORDS, true), null);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertFalse(swipe.isRefreshing());

        // Retry loads the selected tab's URL, here the words tab, not the hub, and shows the
        // spinner again.
        activity.findViewById(R.id.retryBtn).performClick();
        assertEquals(MainActivity.URL_WORDS, shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(swipe.isRefreshing());
    }

    @Test
    public void linksOutsideTheHostGoToOtherApps() {
        // Returning false lets the WebView load these URLs itself, and no activity is started for
        // any of them.
        assertFalse(client().shouldOverrideUrlLoading(web, request(MainActivity.URL_FLUX + "a", true)));
        assertFalse(client().shouldOverrideUrlLoading(web, request("https://203.0.113.26/flux/", true)));
        assertFalse(client().shouldOverrideUrlLoading(web, request("about:blank", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Plain http, other hosts and non-web schemes are all claimed by the client and handed on
        // as an ACTION_VIEW intent carrying the exact URL.
        for (String url : new String[] {"http://203.0.113.26/flux/", "http://example.org/",
                "https://example.org/a", "mailto:a@example.org", "tel:123"}) {
            assertTrue(client().shouldOverrideUrlLoading(web, request(url, true)));
            assertView(url, shadowOf(activity).getNextStartedActivity());
        }

        // With checkActivities on, Robolectric throws when no activity can handle an intent; the
        // client still returns true, so a missing handler neither crashes the app nor falls back
        // to the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(web, request("https://example.org/", true)));
    }

    @Test
    public void downloadsGoToAnotherApp() {
        String url = MainActivity.URL_PC + "setup.zip";
        // The arguments are URL, user agent, content disposition, MIME type and length; only the
        // URL reaches the outgoing intent.
        shadowWeb.getDownloadListener().onDownloadStart(url, "ua", "attachment", "application/zip", 1);
        assertView(url, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInTheWebViewElseCloses() {
        // With history, Back steps the WebView back and keeps the activity open. Without history,
        // goBack is not called again and the activity finishes.
        shadowWeb.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowWeb.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tlsErrorsAreCancelled() {
        // A one-element array lets the anonymous handler record which method was called, since
        // captured locals must be effectively final.
        String[] answer = {null};
        client().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        }, null);
        // Only cancel was called, never proceed, so the load stops on a certificate error.
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void closingDestroysTheWebView() {
        // Running the activity to destroy must destroy the WebView too, releasing its resources.
        controller.pause().stop().destroy();
        assertTrue(shadowWeb.wasDestroyCalled());
    }

    private WebViewClient client() {
        return shadowWeb.getWebViewClient();
    }

    /**
     * Feeds a scroll report the way page script would, through the object registered as
     * PaopaoShell.
     */
    private void reportPageAtTop(boolean atTop) throws Exception {
        Object bridge = shadowWeb.getJavascriptInterface("PaopaoShell");
        Method m = bridge.getClass().getMethod("setPageAtTop", boolean.class);
        // getMethod finds the public method, but invoking it through a non-public class would fail
        // without setAccessible.
        m.setAccessible(true);
        m.invoke(bridge, atTop);
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Builds a request stub in which only the URL and the main-frame flag vary; the method,
     * gesture, redirect and header values are fixed.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
