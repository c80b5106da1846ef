/*
 * Builds a WebView in code, turns JavaScript on before loading so the page's scripts run from the
 * first load, and makes that view the whole screen.
 */
package pl.lornelor.a9hf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The festival's website.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://www.festival.example/");
        setContentView(web);
    }
}
