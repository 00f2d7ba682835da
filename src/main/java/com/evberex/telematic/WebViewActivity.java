/*
 * Shows a page title and a web page, both passed in as intent extras by start(). onCreate wires
 * the return button to finish and gives the confirm button press-state backgrounds, with an empty
 * click handler. When a URL is present, JavaScript is enabled. For https URLs the WebViewClient is
 * replaced by one that cancels loading on any SSL error, and wide-viewport and DOM storage
 * settings are added before the page loads. A null or empty URL leaves the WebView blank.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    public String url;
    /**
     * content is stored under "url" and message under "title", which onCreate reads back.
     */
    public static void start(Activity context,Class<WebViewActivity> clazz,String message,String content){
        Intent intent=new Intent(context,clazz);
        intent.putExtra("url",content);
        intent.putExtra("message",message);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        url=getIntent().getStringExtra("url");
        String mTitle=getIntent().getStringExtra("message");
        TextView title=(TextView) findViewById(R.id.tv_Title);
        Button btnReturn=(Button) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        title.setText(mTitle);
        Button btnConfirm=(Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText("确认");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Swaps only the background. Returning false lets normal click handling continue.
        btnConfirm.setOnTouchListener(new Button.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {  
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                     v.setBackgroundResource(R.drawable.button_blue_press);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                     v.setBackgroundResource(R.drawable.button_blue);
                 }             
                return false;
            }
        });

        WebView webview = (WebView) findViewById(R.id.webview);
        // TextUtils.isEmpty treats null and "" alike, and both skip all WebView setup.
        if (!TextUtils.isEmpty(url)) {
            // Having any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to an external app.
            webview.setWebViewClient(new WebViewClient());
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            if(url.toLowerCase().startsWith("https")){
                // Replaces the client set just above, since a WebView holds only one client.
                webview.setWebViewClient(new  WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Cancelling aborts the load on any certificate error, leaving the page
                        // unloaded.
                        handler.cancel();
                    }
                });
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBlockNetworkImage(false);
                webSettings.setUseWideViewPort(true);


            }
            webSettings.setSupportZoom(true);

            // Applies to every URL. For https it repeats the setting made above.
            webSettings.setUseWideViewPort(true);
            webview.loadUrl(url);
        }
    }
}
