/*
 * Abstract tab-hosting base activity that inflates the layout a subclass names, wires two text
 * views to open a web page, and routes two kinds of network response. onCreate sets the layout
 * from getLayoutId() and then looks up tv_setting_service and tv_setting_privacy, so every
 * subclass layout must contain both views. responseListener parses each body with Gson and posts
 * message 1001 or 1002 to the handler. The handler then stores the policy id and URL, or closes
 * the dialog. onDestroy clears pending messages and nulls the handler, so later responses post
 * nothing.
 */
package com.evberex.telematic.base.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evberex.telematic.R;
import com.evberex.telematic.WebViewActivity;
import com.evberex.telematic.bean.ResPrivacyClause;
import com.evberex.telematic.bean.ResUpdatePrivacyPolicy;
import com.evberex.telematic.network.ResponseCallback;
import com.google.gson.Gson;

/**
 * 父类
 */

public abstract class BaseActivity extends TabActivity{
    /**
     * Assigned by subclasses; cancelled and cleared once an update-policy response reports
     * success.
     */
    protected AlertDialog dialog ;
    private TextView serviceTextView ,privacyTextView;
    /**
     * Compared with the which argument of each response to decide how it is parsed.
     */
    private int privacyClauseRequestId,updatePolicyRequestId;
    private final int defaultFlag = 1;
    private ResPrivacyClause privacyClause ;
    /**
     * Filled from the parsed privacy clause when message 1001 is handled; null until then.
     */
    private String policyId,policyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initClickListeners, because findViewById searches it.
        setContentView(getLayoutId());
        initClickListeners();
    }

    private void initClickListeners() {
        // Both views must exist in the layout from getLayoutId(), or setting the listeners below
        // fails.
        serviceTextView = (TextView) findViewById(R.id.tv_setting_service);
        privacyTextView = (TextView) findViewById(R.id.tv_setting_privacy);
        serviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's text is read at click time, so any later change to it is what gets
                // passed on.
                WebViewActivity.start(BaseActivity.this,
                        WebViewActivity.class,serviceTextView.getText().toString(),"");
            }
        });
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(BaseActivity.this,
                        WebViewActivity.class,privacyTextView.getText().toString(),"https://docs.example/tsp/privacy.html");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Drops queued 1001/1002 messages so none is handled after destroy; nulling the field
            // makes the callback's null checks skip sending.
            handler.removeCallbacksAndMessages(null);
            handler = null ;
        }
    }

    public abstract int getLayoutId();


    /**
     * Matches a response to its request through privacyClauseRequestId or updatePolicyRequestId.
     * Responses with a null body, or that come in after onDestroy, are ignored.
     */
    ResponseCallback responseListener = new ResponseCallback() {
        @Override
        public void onResponse(int which, int responseCode, byte[] responseBody) {
            super.onResponse(which, responseCode, responseBody);
                if(which == privacyClauseRequestId){
                    if(responseBody != null){
                        Gson gson = new Gson();
                        // The body is decoded with the platform default charset; the parsed result
                        // reaches the handler through this shared field, not through the message.
                        privacyClause = gson.fromJson(new String(responseBody), ResPrivacyClause.class);
                        //响应成功
                        if(handler != null){
                            handler.sendEmptyMessage(1001);
                        }
                    }
                }else if(which == updatePolicyRequestId){

                    //更新协议返回
                    if(responseBody != null){
                        Gson gson = new Gson();
                        ResUpdatePrivacyPolicy resUpdatePrivacyPolicy = gson.fromJson(new String(responseBody),ResUpdatePrivacyPolicy.class);
                        if(resUpdatePrivacyPolicy != null){
                            String resultCode = resUpdatePrivacyPolicy.getResultCode();
                            // Only result code "0200" counts as success; any other code, or a null
                            // parse, sends nothing and leaves the dialog open.
                            if(TextUtils.equals(resultCode, "0200")){
                                //请求成功
                                if(handler != null){
                                    handler.sendEmptyMessage(1002);
                                }
                            }
                        }
                    }
                }
        }
    };

    //消息处理
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The codes match those sent from responseListener; any other code is ignored.
            switch (msg.what){
                case 1001:
                    //隐私条款响应解析完成
                    if(privacyClause != null){
                        policyId = privacyClause.getPolicyId();
                        policyUrl = privacyClause.getPolicyUrl();
                    }
                    break;
                case 1002:
                    //更新协议查询成功
                    if(dialog != null){
                        dialog.cancel();
                        // Cleared after cancelling, so a repeated 1002 does nothing.
                        dialog = null ;
                    }
                    break;
            }
        }
    };

}
