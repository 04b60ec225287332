/*
 * Runs a single WebView inside a pull-to-refresh layout and points it at one of five pages on a
 * fixed host, chosen from a bottom navigation bar. Every navigation goes through load(), which
 * remembers the URL for retry, hides the offline panel and starts the spinner. The WebViewClient
 * stops the spinner when a page finishes or its main frame fails, and injects a script whose
 * scroll reports come back through the PaopaoShell bridge into pageAtTop. The swipe layout's
 * child-scroll callback reads pageAtTop to decide whether a pull may start.
 */
package com.galvarex.hub;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Every page URL below is built on this prefix, and shouldOverrideUrlLoading uses a plain
     * prefix test against it, so changing it also changes which links stay inside the WebView.
     */
    public static final String HOST = "https://203.0.113.26";
    public static final String URL_HUB   = HOST + "/zsh-gamehub/";
    public static final String URL_WORDS = HOST + "/zsh-english/";
    public static final String URL_VIDEO = HOST + "/video-hub/";
    public static final String URL_FLUX  = HOST + "/flux/";
    public static final String URL_PC    = HOST + "/config-pc/";

    /** Watches window/document scroll and reports a boolean "is the page at the
     *  very top?" back to the native shell (PaopaoShell.setPageAtTop). This lets
     *  SwipeRefreshLayout trigger a refresh only when the page is at its top edge,
     *  so normal scrolling is never mistaken for "pull to refresh".
     *  The scrolling element is checked too, in case it reports a larger offset. */
    private static final String SCROLL_HOOK_JS =
        "(function(){"
      + "if(window.__ppScrollHook)return;window.__ppScrollHook=1;"
      + "function top(){"
      + "var y=window.pageYOffset||document.documentElement.scrollTop||document.body.scrollTop||0;"
      + "var el=document.scrollingElement||document.documentElement;"
      + "if(el&&el.scrollTop>y)y=el.scrollTop;"
      + "try{PaopaoShell.setPageAtTop(y<=2);}catch(e){}"
      + "}"
      + "window.addEventListener('scroll',top,{passive:true,capture:true});"
      + "document.addEventListener('touchstart',top,{passive:true,capture:true});"
      + "document.addEventListener('touchmove',top,{passive:true,capture:true});"
      + "setTimeout(top,0);setTimeout(top,120);setTimeout(top,400);"
      + "})();";

    private WebView web;
    private SwipeRefreshLayout swipe;
    private LinearLayout offline;
    /**
     * Only load() sets this, so the retry button reloads the last tab chosen from the nav bar, not
     * a page reached by following links inside it.
     */
    private String currentUrl = URL_HUB;
    /** True while the page is scrolled to its top. Updated by JS scroll reports
     *  and reset when a new page starts. Starts true so the first pull works. */
    private boolean pageAtTop = true;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_main);

        web     = findViewById(R.id.web);
        swipe   = findViewById(R.id.swipe);
        offline = findViewById(R.id.offline);
        MaterialButton retry = findViewById(R.id.retryBtn);
        BottomNavigationView nav = findViewById(R.id.bottomNav);

        // ── WebView settings ────────────────────────────────────────────────
        WebSettings s = web.getSettings();
        // JavaScript is needed for the scroll hook and the bridge; without it no reports arrive
        // and pageAtTop keeps the value onPageStarted gave it, true.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Keeps the default user agent and appends an app marker to it.
        s.setUserAgentString(s.getUserAgentString() + " GalvaRex/1.0.1");

        // JS bridge: pages report their at-top scroll state to us
        web.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void setPageAtTop(boolean atTop) {
                // Bridge methods are called off the UI thread, so the field update and view calls
                // are posted to it.
                runOnUiThread(() -> {
                    pageAtTop = atTop;
                    // Only re-arm swipe when NOT mid-refresh, so a running spinner
                    // is never interrupted by a scroll report.
                    if (!swipe.isRefreshing()) swipe.setEnabled(atTop);
                });
            }
        }, "PaopaoShell");

        web.setWebChromeClient(new WebChromeClient());

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                Uri uri = req.getUrl();
                String u = uri.toString();
                // Same-host links return false and load in the WebView. Other web, mail and phone
                // links go to an external app and return true; if no app handles one, it is
                // dropped without notice. Any other scheme falls through to the WebView.
                if (u.startsWith(HOST)) return false;
                if (u.startsWith("http://") || u.startsWith("https://")
                        || u.startsWith("mailto:") || u.startsWith("tel:")) {
                    try { startActivity(new Intent(Intent.ACTION_VIEW, uri)); }
                    catch (ActivityNotFoundException ignored) {}
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap fav) {
                offline.setVisibility(View.GONE);
                // A new page loads at the top, so arm pull-to-refresh right away;
                // the JS hook re-reports the state afterwards.
                pageAtTop = true;
                swipe.setEnabled(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the spinner started by load() or the refresh listener. The hook is injected
                // on every finished page; its window flag stops a second set of listeners on the
                // same document.
                swipe.setRefreshing(false);
                // Inject scroll-hook so native SwipeRefresh knows page scroll state
                view.evaluateJavascript(SCROLL_HOOK_JS, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
                // Subresource failures are ignored, so only a failed page load shows the offline
                // panel; onPageStarted and load() hide it again.
                if (req.isForMainFrame()) {
                    swipe.setRefreshing(false);
                    offline.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                          SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        // The WebView saves nothing itself; the download URL goes to whatever app handles
        // ACTION_VIEW and is ignored when none does.
        web.setDownloadListener((dlUrl, ua, cd, mime, len) -> {
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dlUrl))); }
            catch (ActivityNotFoundException ignored) {}
        });

        // ── Pull-to-refresh ─────────────────────────────────────────────────
        swipe.setColorSchemeResources(R.color.pp_cyan, R.color.pp_gold, R.color.pp_purple);
        // Let the gesture in ONLY when the WebView is at its top — covers both
        // the WebView's own scroll and the page scroll reported by the JS hook.
        swipe.setOnChildScrollUpCallback((parent, child) -> {
            // True means the child can still scroll up, which blocks the pull. Example: the page
            // is scrolled 300px, the hook reported false, so this returns true and no refresh
            // starts. At the top, with a WebView scrollY of 0 and no upward scroll left, it
            // returns false and the pull is allowed.
            return !pageAtTop || web.getScrollY() > 0 || web.canScrollVertically(-1);
        });
        swipe.setOnRefreshListener(() -> {
            // The spinner stays on until onPageFinished or onReceivedError turns it off.
            swipe.setRefreshing(true);
            web.reload();
        });

        // ── Offline retry ───────────────────────────────────────────────────
        retry.setOnClickListener(v -> load(currentUrl));

        // ── Bottom nav ──────────────────────────────────────────────────────
        nav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if      (id == R.id.nav_hub)   load(URL_HUB);
            else if (id == R.id.nav_words) load(URL_WORDS);
            else if (id == R.id.nav_video) load(URL_VIDEO);
            else if (id == R.id.nav_flux)  load(URL_FLUX);
            else if (id == R.id.nav_pc)    load(URL_PC);
            // Returning true marks the tapped item as selected, even for an id that matches none
            // of the branches and loads nothing.
            return true;
        });

        // ── Back navigation ─────────────────────────────────────────────────
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // All tabs share one WebView, so Back walks through history across tabs before the
                // activity finishes.
                if (web.canGoBack()) web.goBack();
                else finish();
            }
        });

        // The hub loads at startup through load(), so the spinner shows until its first page
        // finishes.
        load(URL_HUB);
    }

    private void load(String url) {
        currentUrl = url;
        offline.setVisibility(View.GONE);
        swipe.setRefreshing(true);
        web.loadUrl(url);
    }

    @Override protected void onDestroy() {
        // Stops loading and then destroys the WebView before the activity is torn down; the null
        // check covers an onCreate that failed before the field was set.
        if (web != null) { web.stopLoading(); web.destroy(); }
        super.onDestroy();
    }
}
