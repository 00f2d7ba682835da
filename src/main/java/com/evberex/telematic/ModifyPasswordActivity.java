/*
 * Changes either the login password or the car-control password, chosen by the integer "type"
 * extra. The submit button checks the three fields locally, shows the wait dialog and sends the
 * old, new and confirmed passwords through RequestManager. callback parses the reply into response
 * and signals handler. handler then hides the wait dialog, clears the fields and shows a message
 * for the result code.
 */
package com.evberex.telematic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResCommon;
import com.google.gson.Gson;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPasswordActivity extends WaitActivity {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    /**
     * Values of the "type" extra: 1 selects the login password and 2 the car-control password.
     */
    private final int loginType = 1;
    private final int carControlType = 2;

    private int passwordType;

    private ResCommon response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);

        MainActivity.appContext = ModifyPasswordActivity.this;

        Intent intent = getIntent();

        // A missing extra gives -1, which matches neither type: the title stays as the layout sets
        // it, and submit sends no request.
        passwordType = intent.getIntExtra("type", -1);

        TextView textView = (TextView)findViewById(R.id.tv_Title);

        switch (passwordType) {
            case loginType:
                textView.setText("登录密码修改");
                break;
            case carControlType:
                textView.setText("车控密码修改");
                break;
            default:
                break;
        }

        Button returnButton = (Button) findViewById(R.id.btn_return);

        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the screen without sending anything.
                ModifyPasswordActivity.this.finish();

            }
        });

        returnButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Swaps the drawable for a pressed look; returning false lets the click
                    // listener still run.
                    v.setBackgroundResource(R.drawable.button_return_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_return);
                }
                return false;
            }
        });

        oldPasswordEdit = (EditText)findViewById(R.id.et_oldPassword);
        newPasswordEdit = (EditText)findViewById(R.id.et_newPassword);
        confirmPasswordEdit = (EditText)findViewById(R.id.et_confirmPassword);

        Button modifyPassword = (Button) findViewById(R.id.btn_modifyPassword);

        modifyPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, each with its own toast:
                // empty old password, empty new, empty confirmation, mismatch, then format.
                if (oldPasswordEdit.getText().toString().length() == 0) {
                    showToast("请填写原密码！");
                    return;
                }

                if (newPasswordEdit.getText().toString().length() == 0) {
                    showToast("请填写新密码！");
                    return;
                }

                if (confirmPasswordEdit.getText().toString().length() == 0) {
                    showToast("请确认新密码！");
                    return;
                }

                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    showToast("两次密码输入不一致，请重新输入!");
                    return;
                }

                // The new password must be 6 to 16 characters; isValidPassword holds the full
                // rule.
                if (!isValidPassword(newPasswordEdit.getText().toString(), 6, 16)) {
                    showToast("密码由6至16位的数字和字母组成，请重新输入");
                    return;
                }

                if (isNetworkConnected()) {
                    // The wait dialog stays up until handler hides it when a reply arrives.
                    showWait();
                    // Both types share callback, so replies are handled the same way apart from
                    // the success message.
                    switch (passwordType) {
                        case loginType:

                            RequestManager.getInstance().modifyLoginPassword(callback, UUID.randomUUID().toString(),
                                                oldPasswordEdit.getText().toString(),
                                                newPasswordEdit.getText().toString(),
                                                confirmPasswordEdit.getText().toString());
                            break;
                        case carControlType:

                            RequestManager.getInstance().modifyControlPassword(callback, UUID.randomUUID().toString(),
                                                oldPasswordEdit.getText().toString(),
                                                newPasswordEdit.getText().toString(),
                                                confirmPasswordEdit.getText().toString());
                            break;
                        default:
                            break;
                    }
                }
                else {
                    showToast("请开启网络后再试");
                }
            }
        });

        modifyPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.button_long_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_long);
                }
                return false;
            }
        });
    }

    /**
     * Scans every character and needs at least one digit and one letter anywhere. "abc123" passes;
     * "abcdef", "123456" and an empty string fail. Character.isLetter also counts CJK ideographs
     * as letters.
     */
    public boolean containsDigitAndLetter(String str) {
        boolean containsDigit = false;
        boolean containsLetter = false;

        for (int n = 0; n < str.length(); n++) {
            if (Character.isDigit(str.charAt(n)))
                containsDigit = true;

            if (Character.isLetter(str.charAt(n)))
                containsLetter = true;
        }

        return containsDigit && containsLetter;
    }

    /**
     * Compiles the pattern on each call; matches() requires the whole string to match, not only a
     * part of it.
     */
    public boolean matchesPattern(String pattern, String str){
        Pattern patt = Pattern.compile(pattern);
        Matcher matcher = patt.matcher(str);
        return matcher.matches();

    }

    /**
     * Passes only if the whole password is minLength to maxLength characters, each an ASCII
     * letter, digit, underscore (what \w means here) or a CJK ideograph from U+4E00 to U+9FA5. The
     * lookbehind rejects a trailing underscore, and containsDigitAndLetter must also hold. With 6
     * and 16, "ab_c12" passes, "abc12_" fails on the trailing underscore, and "abc1" fails on
     * length.
     */
    public boolean isValidPassword(String password, int minLength, int maxLength) {
        return  matchesPattern("[\\w\u4E00-\u9FA5]{" + minLength + "," + maxLength + "}(?<!_)", password)
                && containsDigitAndLetter(password);
    }

    ResponseCallback callback = new ResponseCallback() {

        @Override
        public void onResponse(
                int id, int code, byte[] content) {
            super.onResponse(id, code, content);

            // A null or empty body signals -1, which gives the server-failure toast; any other
            // body is parsed and signals 0.
            if (content != null && content.length != 0) {
                Gson jsonParser = new Gson();
                response = jsonParser.fromJson(new String(content), ResCommon.class);
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(-1);
            }
        }

    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == -1) {
                hideWait();
                showToast("服务器处理失败!");
            } else if (msg.what == 0) {
                // The fields are cleared on every parsed reply, whatever its code, so a failed
                // attempt needs everything typed again.
                oldPasswordEdit.setText("");
                newPasswordEdit.setText("");
                confirmPasswordEdit.setText("");

                hideWait();
                // 0200 shows a success message for the current type. 0804, 0805 and 0402 show the
                // format, mismatch and wrong-old-password toasts. 0406 returns result 100 to the
                // caller and closes, and any other code shows a generic failure toast.
                if (response.getResultCode().equals("0200")) {
                    if (passwordType == loginType)
                        showToast("登录密码修改成功!");
                    else if (passwordType == carControlType)
                        showToast("车控密码修改成功!");
                }
                else if(response.getResultCode().equals("0804")){
                    showToast("密码格式不正确!");

                }
                else if(response.getResultCode().equals("0805")){
                    showToast("两次密码输入不一致，请重新输入!");
                }
                else if(response.getResultCode().equals("0402")) {

                    showToast("原密码不正确！");
                }
                else if(response.getResultCode().equals("0406")) {

                    setResult(100);
                    ModifyPasswordActivity.this.finish();
                }
                else {
                    showToast("密码修改失败!");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appContext = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch that no child view handles hides the soft keyboard.
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        return super.onTouchEvent(event);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // With no active network this is null, which counts as not connected.
        if (networkInfo != null)
        {
            return networkInfo.isConnected();
        }

        return false;
    }


}
