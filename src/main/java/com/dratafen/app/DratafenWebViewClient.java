/*
 * Handles the main WebView's page events for MainActivity. After each finished page it flushes
 * cookies and injects a script read from a raw resource. Mailto and Play Store links are handed to
 * other apps. Load, HTTP, SSL and redirect failures all go through showTimedout, which puts up the
 * activity's timed-out screen. The URL of the most recently started page is kept for
 * getLastStartedPageUrl.
 */
package com.dratafen.app;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratafen.app.util.DratafenLog;
import com.dratafen.app.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class DratafenWebViewClient extends WebViewClient {

  private final MainActivity activity;
  /**
   * Empty rather than null so getLastStartedPageUrl has a value before the first page starts.
   */
  private String lastStartedPageUrl = "";

  DratafenWebViewClient (MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Reads the whole raw resource into a buffer sized by available() and Base64-encodes it without
   * line breaks so it fits in one single-quoted JS literal. The page then decodes it with atob and
   * appends it to head as a script element. An IOException is swallowed and the page gets no
   * script.
   */
  private void injectPostmessageScript(WebView view) {
    Resources resources = view.getContext().getResources();
    InputStream inputStream = resources.openRawResource(R.raw.postmessagescript);
    try {
      byte[] buffer = new byte[inputStream.available()];
      inputStream.read(buffer);
      inputStream.close();
      String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
      String js = "(function() {" +
              "var script = document.createElement('script');" +
              "script.type = 'text/javascript';" +
              // The browser BASE64-decodes the string into the script
              "script.innerHTML = window.atob('" + encoded + "');" +
              "var head = document.getElementsByTagName('head').item(0);" +
              "head.appendChild(script)" +
              "})()";
      view.loadUrl("javascript:" + js);
    } catch (IOException e) {
    }
  }

  /**
   * Only the exact host play.google.com matches. Links without a host, such as mailto, give a null
   * host; the resulting exception is caught and false is returned.
   */
  private boolean isPlayStoreUrl(String url) {
    try {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      if (host.equals("play.google.com")) {
        return true;
      }
    } catch (Exception e) {
      // not play store url
    }

    return false;
  }

  private void openPlayStore(String url) {
    try {
      Uri uri = Uri.parse(url);
      String appPackageName = uri.getQueryParameter("id");
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.activity.startActivity(intent);
    } catch (Exception e) {
    }
  }

  private void showTimedout(WebView webView) {
    // Failures on a page outside the app's URLs leave that page displayed. Only an app URL, no URL
    // or the blank page switches to the timed-out screen and then loads about:blank so the broken
    // page is cleared.
    if (webView.getUrl() == null || Util.isDratafenURL(webView.getUrl()) || webView.getUrl().equals("about:blank")) {
      this.activity.showTimedOut();
      this.activity.hideLoadingIndicator();
      this.activity.webView.loadUrl("about:blank");
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // Writes cookies to persistent storage after every page so a session set by that page survives
    // the process ending.
    CookieManager.getInstance().flush();

    injectPostmessageScript(view);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    DratafenLog.d("DratafenWebViewClient::onPageStarted " + url);
    super.onPageStarted(view, url, favicon);
    this.lastStartedPageUrl = url;
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    // WebViewClient's base version forwards main-frame errors to the four-argument overload below,
    // which shows the timed-out screen without the font filter.
    super.onReceivedError(webView, request, error);

    // Failed web font loads (.woff, .woff2, .ttf) reported as ERROR_UNKNOWN with
    // net::ERR_CACHE_MISS are ignored; any other error on an app URL counts, even one for a
    // subresource.
    boolean isFontCacheMissError =
        error.getErrorCode() == ERROR_UNKNOWN &&
        error.getDescription().toString().compareTo("net::ERR_CACHE_MISS") == 0 &&
        (
            request.getUrl().toString().endsWith(".woff") ||
            request.getUrl().toString().endsWith(".woff2") ||
            request.getUrl().toString().endsWith(".ttf")
        );

    if (!isFontCacheMissError && Util.isDratafenURL(request.getUrl().toString())) {
      DratafenLog.d("DratafenWebViewClient::onReceivedError url:" + request.getUrl().toString() + " error:" + error.getDescription().toString() + " errorCode:" + error.getErrorCode());
      this.showTimedout(webView);
    }
  }

  @Override
  public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
    super.onReceivedHttpError(webView, request, error);
    // Only the main document counts: the request URL must equal the view's current URL, so an HTTP
    // error on an image or script is ignored.
    if (request.getUrl().toString().equals(webView.getUrl())) {
      DratafenLog.d("DratafenWebViewClient::onReceivedHttpError url:" + request.getUrl().toString() + " error:" + error.getReasonPhrase() + " errorCode:" + error.getStatusCode());
      this.showTimedout(webView);
    }
  }

  @Override
  public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    // super applies WebViewClient's default handling, which cancels the load.
    super.onReceivedSslError(webView, handler, error);
    DratafenLog.d("DratafenWebViewClient::onReceivedSslError url:" + error.getUrl() + " errorCode:" + error.getPrimaryError() + " certificate:" + error.getCertificate().toString());
    this.showTimedout(webView);
  }

  @Override
  public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
    super.onTooManyRedirects(webView, cancelMsg, continueMsg);
    DratafenLog.d("DratafenWebViewClient::onTooManyRedirects url:" + webView.getUrl() + " cancelMsg:" + cancelMsg.toString() + " continueMsg:" + continueMsg.toString());
    this.showTimedout(webView);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    String uri = request.getUrl().toString();

    // Returning true keeps the WebView from loading the link; a mailto link is consumed even when
    // no mail app exists.
    if (uri.startsWith("mailto:")) {
      Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
      try {
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        DratafenLog.d("no app for " + uri, e);
      }
      return true;
    }

    if (isPlayStoreUrl(uri)) {
      openPlayStore(uri);
      return true;
    }

    return false;
  }

  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    super.onReceivedError(webView, errorCode, description, failingUrl);
    DratafenLog.d("DratafenWebViewClient::onReceivedError url:" + failingUrl + " error:" + description + " errorCode:" + errorCode);
    this.showTimedout(webView);
  }

  public String getLastStartedPageUrl() {
    return this.lastStartedPageUrl;
  }

}
