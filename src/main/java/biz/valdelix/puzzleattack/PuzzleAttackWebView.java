/*
 * Shows the game's web page in a WebView with JavaScript enabled and a progress bar in the title.
 * Links whose URL starts with "puzzleattack" are handed to the system as ACTION_VIEW intents, and
 * all other links load inside the same WebView. The back key steps through the WebView history
 * only while the current page is outside the game path.
 */
package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PuzzleAttackWebView extends Activity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.puzzleattackweb);

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
      	webview.setWebViewClient(new HelloWebViewClient());
        
        final Activity activity = this;
        webview.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int progress) {
        	    // Activities and WebViews measure progress with different scales.
        	    // The progress meter will automatically disappear when we reach 100%
        	    activity.setProgress(progress * 100);
        	}
        });

        webview.loadUrl("http://www.game-site.example/puzzleattack/game.jsp");
    }
    
    private class HelloWebViewClient extends WebViewClient {
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		if (url.startsWith("puzzleattack")) {
    			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    			startActivity(i);
    		} else {
    			view.loadUrl(url);
    		}
    		// Returning true for every URL stops the WebView's default handling, because each case
    		// was already handled above.
    		return true;
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On game pages, or with no history, back falls through to the default behaviour and
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            String url = webview.getUrl();
            if (url != null && !url.contains("www.game-site.example/puzzleattack/")) {
                webview.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }    
}
