/*
 * Shows the user's name, VIN and email from the launching intent and lets the user change the
 * email through a dialog. The edit button builds the dialog lazily. Its OK button checks for empty
 * input, the address format and the network, then records newEmail, shows the wait overlay, sends
 * updateEmail and closes the dialog. responseCallback parses the reply into result and posts
 * message 0. handler then hides the overlay and acts on the result code. The return button hands
 * newEmail back to the caller when an update was not cleared. While alive, the activity is
 * published in MainActivity.appContext.
 */
package com.evberex.telematic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResCommon;
import com.google.gson.Gson;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInforActivity extends WaitActivity{

    /**
     * Set when a request is sent, cleared to null on any failure and kept on success. The return
     * button reports it.
     */
    private String newEmail;
    private TextView mailView;
    /**
     * Written on the callback's thread and read afterwards in handler.
     */
    private ResCommon result;
    /**
     * Runs on whatever thread RequestManager calls back on, so it only parses and posts, leaving
     * UI work to handler. The bytes are decoded with the platform default charset.
     */
    private ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onResponse(int requestId, int code, byte[] data) {
            super.onResponse(requestId, code, data);
            Gson gson = new Gson();
            result = gson.fromJson(new String(data), ResCommon.class);
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage can touch views.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                hideWait();
                // Code "0200" shows the new address. "0402" and any unmatched code, including a
                // null result, show a toast and clear newEmail.
                if (result != null && "0200".equals(result.getResultCode())) {
                    showToast("个人信息修改成功！");
                    mailView.setText(newEmail);
                }else if (result != null && "0402".equals(result.getResultCode())) {
                    showToast("用户身份验证错误！");
                    newEmail = null;
                }else if (result != null && "0406".equals(result.getResultCode())) {
                    // Code "0406" ends the screen with result 100, without a toast and without
                    // returning the email.
                    setResult(100);
                    UserInforActivity.this.finish();
                }else {
                    showToast("个人信息修改失败！");
                    newEmail = null;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfor);
        // Cleared again in onDestroy.
        MainActivity.appContext = UserInforActivity.this;
        Intent intent = getIntent();
        
        Button returnBtn = (Button)findViewById(R.id.btn_return);
        // Only swaps the pressed background. Returning false lets the click listener still fire.
        returnBtn.setOnTouchListener(new Button.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundResource(R.drawable.button_return_press);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.button_return);
                }				
                return false;
            }
        });
        returnBtn.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // When no successful update is pending, the activity finishes without setting a
                // result.
                if (newEmail != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("email", newEmail);
                    setResult(10, resultIntent);
                }
                UserInforActivity.this.finish();
            }    
        }
        );
        
        TextView tvUserName = (TextView)findViewById(R.id.tv_userInforName);
        tvUserName.setText(intent.getStringExtra("username"));
        TextView tvUserVin = (TextView)findViewById(R.id.tv_userInforVin);
        tvUserVin.setText(intent.getStringExtra("vin"));
        mailView = (TextView)findViewById(R.id.tv_userInforMail);
        mailView.setText(intent.getStringExtra("email"));
        
        
        Button btnEdit = (Button)findViewById(R.id.btn_userInforEdit);
        btnEdit.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The null check stops a second dialog from opening. The field returns to null on
                // cancel or after a request is sent.
                if ((UserInforActivity.this.popupDialog) == null) {
                    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                    UserInforActivity.this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                    
                    LinearLayout mLinearLayout = new LinearLayout(UserInforActivity.this);
                    mLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    // Sizes are in dp and converted with the screen density, so 240 dp at density
                    // 2.0 becomes 480 px.
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams((int)(240 * mDisplayMetrics.density), LinearLayout.LayoutParams.MATCH_PARENT);
                    mLayoutParams.setMargins((int)(32 * mDisplayMetrics.density), (int)(16 * mDisplayMetrics.density), (int)(32 * mDisplayMetrics.density), (int)(16 * mDisplayMetrics.density));
                    
                    TextView dialogTextView = new TextView(UserInforActivity.this);
                    dialogTextView.setText("新邮箱地址");
                    dialogTextView.setGravity(Gravity.CENTER);
                    dialogTextView.setTextSize(19);
                    dialogTextView.setTextColor(Color.WHITE);
                    mLinearLayout.addView(dialogTextView, mLayoutParams);
                    
                    ImageView mImageView = new ImageView(UserInforActivity.this);
                    mImageView.setBackgroundResource(R.drawable.pop_bg2_line);
                    
                    mLinearLayout.addView(mImageView);
                    EditText emailEditText = new EditText(UserInforActivity.this);
                    mLinearLayout.addView(emailEditText, mLayoutParams);
                    
                    Button okButton = new Button(UserInforActivity.this);
                    okButton.setBackgroundResource(R.drawable.button_long);
                    okButton.setText("确定");
                    okButton.setTextSize(22);
                    okButton.setTextColor(Color.WHITE);
                    okButton.setOnClickListener(new Button.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (emailEditText.getText().toString().length() == 0) {
                                showToast("请填写新邮箱地址!");
                            }else{
                                Pattern pattern = Pattern.compile("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
                                Matcher mc = pattern.matcher(emailEditText.getText().toString());
                                boolean isValidate = mc.matches();// 验证输入邮箱格式是否正确
                                if (isValidate == false) {
                                    showToast("邮箱地址格式错误!");
                                }else {
                                    // Checking the connection before anything else keeps the
                                    // dialog open with the user's input when there is no network.
                                    if (!isNetworkAvailable()) {
                                        showToast("请开启网络后再试");
                                    } else {
                                        showWait();
                                        // Recorded before the request so the handler can display
                                        // it on success.
                                        newEmail = emailEditText.getText().toString();
                                        // A fresh random UUID string is passed with every request.
                                        RequestManager.getInstance().updateEmail(responseCallback, UUID.randomUUID().toString(),newEmail);
                                        popupDialog.cancel();
                                        popupDialog = null;
                                    }
                                }
                            }
                        }}
                    );
                    okButton.setOnTouchListener(new Button.OnTouchListener(){
                        
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                v.setBackgroundResource(R.drawable.button_long_press);
                            }else if (event.getAction() == MotionEvent.ACTION_UP){
                                v.setBackgroundResource(R.drawable.button_long);
                            }				
                            return false;
                        }
                    });
                    
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int)(240 * mDisplayMetrics.density), (int)(49 * mDisplayMetrics.density));
                    buttonParams.setMargins((int)(32 * mDisplayMetrics.density), (int)(16 * mDisplayMetrics.density), (int)(32 * mDisplayMetrics.density), (int)(16 * mDisplayMetrics.density));
                    mLinearLayout.addView(okButton, buttonParams);
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInforActivity.this);
                    popupDialog = builder.create();
                    
                    popupDialog.setView(mLinearLayout, 0, 0, 0, 0);
                    // Touching outside cancels the dialog, and the cancel listener below resets
                    // popupDialog so the edit button can build a new one.
                    popupDialog.setCanceledOnTouchOutside(true);
                    popupDialog.show();
                    // Attached after show(), yet it still fires on any later cancel, including the
                    // one called after a request is sent.
                    popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            popupDialog = null;
                        }
                    });
                }
            }         
        }
        );
        btnEdit.setOnTouchListener(new Button.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundResource(R.drawable.button_edit_press);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.button_edit);
                }				
                return false;
            }
        });
        
    }
    
    /**
     * Drops the static reference set in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appContext = null;
    };
    
    //判断是否有网络连接
    private boolean isNetworkAvailable() {
        // Counts as available only when an active network exists and is connected. No active
        // network gives false.
        NetworkInfo activeInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeInfo != null) {
            return activeInfo.isConnected();
        }
        return false;
    }
}
