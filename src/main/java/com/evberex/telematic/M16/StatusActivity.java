/*
 * Shows a vehicle's door and trunk state as open or closed images and labels, inside a parent
 * M16MainActivity that owns the wait dialog, the network check and status polling. A refresh, from
 * the button or a pull on the scroll view, sends a status request. responseListener parses the
 * reply into commonResult and posts message 1 to handler, which on code 0200 asks the parent to
 * start polling. Message 2 reads the public vehicleControlPoll, which this class never assigns,
 * and either counts another empty poll or stops polling and redraws all five indicators. Message
 * -1 reports an empty reply.
 */
package com.evberex.telematic.M16;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evberex.telematic.LoginActivity;
import com.evberex.telematic.MainActivity;
import com.evberex.telematic.MapActivity;
import com.evberex.telematic.R;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ToastDialogHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.UUID;

public class StatusActivity extends Activity {

    private PullToRefreshScrollView scrollView;
    private ToastDialogHelper toaster;
    /**
     * Id returned for the latest status request. responseListener ignores non-empty replies that
     * carry any other id, so an older request's reply is dropped once refresh runs again.
     */
    private int requestId;
    /**
     * Number of consecutive polls whose trunk result was null. Message 2 compares it with
     * MainActivity.maxRetries, and it is reset only on a 0200 reply or when that limit is passed.
     */
    private int retryCount;
    /**
     * Passed to every showWait/hideWait in this class, so that the same dialog is shown and hidden.
     */
    private final int waitId = 6;
    /**
     * Request code for MapActivity. onActivityResult checks the result code against 100, not this
     * value.
     */
    private final int loginRequestCode = 100;

    private ImageView leftFrontDoorImage, rightFrontDoorImage;
    private ImageView leftTailDoorImage, rightTailDoorImage, trunkImage;
    private TextView leftFrontDoorText, rightFrontDoorText;
    private TextView leftTailDoorText, rightTailDoorText, trunkText;
    /**
     * Each door and the trunk has an open and a closed bitmap. All are decoded once in onCreate
     * and swapped into the image views by message 2.
     */
    private Bitmap leftFrontOpenBitmap, leftFrontClosedBitmap, rightFrontOpenBitmap, rightFrontClosedBitmap;
    private Bitmap leftTailOpenBitmap, leftTailClosedBitmap, rightTailOpenBitmap, rightTailClosedBitmap, trunkOpenBitmap, trunkClosedBitmap;
    /**
     * Set from outside this class. Message 2 calls getInsResult() on it directly, so it must be
     * filled before that message is sent.
     */
    public ResVehicleControlPoll vehicleControlPoll;
    /**
     * Written by responseListener before it posts message 1, which reads it.
     */
    private ResCommon commonResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status);

        toaster = new ToastDialogHelper(this);

        Button refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(clickListener);
        // Swaps the pressed and normal backgrounds. Returning false lets the click listener still
        // receive the tap.
        refreshButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.btn_refresh_pre);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.btn_refresh);
                }
                return false;
            }
        });

        final Button getLocationButton = (Button) findViewById(R.id.btn_getLocation);
        getLocationButton.setOnClickListener(clickListener);
        // Same pressed-state swap as the refresh button, using the location images.
        getLocationButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.button_location_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_location);
                }
                return false;
            }
        });

        Bitmap vehicleBitmap = loadBitmap(this, R.drawable.center_car);
        ((ImageView) findViewById(R.id.iv_vehicle_door)).setImageBitmap(vehicleBitmap);

        this.leftFrontDoorImage = (ImageView) findViewById(R.id.iv_leftfrontDoor);
        this.rightFrontDoorImage = (ImageView) findViewById(R.id.iv_rightfrontDoor);
        this.leftTailDoorImage = (ImageView) findViewById(R.id.iv_lefttailDoor);
        this.rightTailDoorImage = (ImageView) findViewById(R.id.iv_righttailDoor);
        this.trunkImage = (ImageView) findViewById(R.id.iv_trunk);

        this.leftFrontDoorText = (TextView) findViewById(R.id.tv_leftfrontDoor);
        this.rightFrontDoorText = (TextView) findViewById(R.id.tv_rightfrontDoor);
        this.leftTailDoorText = (TextView) findViewById(R.id.tv_lefttailDoor);
        this.rightTailDoorText = (TextView) findViewById(R.id.tv_righttailDoor);
        this.trunkText = (TextView) findViewById(R.id.tv_trunk);

        leftFrontOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_topl);
        leftFrontClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_topl);
        rightFrontOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_topr);
        rightFrontClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_topr);
        leftTailOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_botl);
        leftTailClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_botl);
        rightTailOpenBitmap = loadBitmap(this, R.drawable.center_car_red_door_botr);
        rightTailClosedBitmap = loadBitmap(this, R.drawable.center_car_green_door_botr);
        trunkOpenBitmap = loadBitmap(this, R.drawable.center_car_red_trunk);
        trunkClosedBitmap = loadBitmap(this, R.drawable.center_car_green_trunk);

        DisplayMetrics dispaly = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dispaly);
        // These layout changes apply only on a 480x854 screen: smaller text for the location label
        // and the door labels, and 2-pixel side margins on the door panel. Other screen sizes keep
        // the layout file's values.
        if (dispaly.heightPixels == 854 && dispaly.widthPixels == 480) {
            //定位按钮
            TextView getLocation = (TextView) findViewById(R.id.tv_getLocation);
            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) getLocation.getLayoutParams();
            getLocation.setTextSize(15);
            RelativeLayout doorInfor = (RelativeLayout) findViewById(R.id.rl_doorInfor);
            rllp = (RelativeLayout.LayoutParams) doorInfor.getLayoutParams();
            rllp.setMargins(2, 0, 2, 0);
            doorInfor.setLayoutParams(rllp);

            this.leftFrontDoorText.setTextSize(12);
            this.rightFrontDoorText.setTextSize(12);
            this.leftTailDoorText.setTextSize(12);
            this.rightTailDoorText.setTextSize(12);
            this.trunkText.setTextSize(12);

            rllp = (RelativeLayout.LayoutParams) this.trunkText.getLayoutParams();
            rllp.setMargins(0, 0, 0, 56);
        }

        scrollView = (PullToRefreshScrollView) findViewById(R.id.mscroll);
        // A pull gesture runs the same refresh as the button.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 发送刷新请求
     */
    public void refresh() {
        // Ends the pull animation at once, before the reply arrives, so the header does not wait
        // on the network.
        scrollView.onRefreshComplete();
        // getParent() must be an M16MainActivity. When the activity is not embedded, getParent()
        // is null and this cast-and-call throws.
        if (((M16MainActivity) getParent()).isNetworkConnected()) {
            ((M16MainActivity) getParent()).showWait(waitId);
            // The wait dialog stays up until handler hides it: on a failure, when the retry limit
            // is passed, or when a poll carries a trunk result.
            requestId = RequestManager.getInstance().requestVehicleStatus(responseListener, UUID.randomUUID().toString());
        } else {
            showToast("请开启网络后再试");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            // Both buttons share this listener and are told apart by view id.
            switch (v.getId()) {
                case R.id.btn_refresh:
                    refresh();
                    break;
                case R.id.btn_getLocation:
                    mIntent.setClass(getParent(), MapActivity.class);
                    // Started from this activity, so the result returns to onActivityResult below.
                    startActivityForResult(mIntent, loginRequestCode);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 刷新的response处理
     */
    ResponseCallback responseListener = new ResponseCallback() {
        // Called with the server's response to a request
        @Override
        public void onResponse(int id, int code, byte[] data) {
            super.onResponse(id, code, data);
            // Empty or null data posts -1 without checking the id, so even an empty reply to an
            // older request hides the wait dialog.
            if (data == null || data.length == 0) {
                handler.sendEmptyMessage(-1);
            } else {
                if (id == requestId) {
                    Gson gson = new Gson();
                    // The bytes are decoded with the platform's default charset before Gson maps
                    // them. commonResult is assigned before message 1 is posted, so handleMessage
                    // sees it.
                    commonResult = gson.fromJson(new String(data), ResCommon.class);
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    /**
     * Handler for the request results and the door status updates.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the activity, so view changes happen
            // there whatever thread onResponse used.
            switch (msg.what) {
                case 1:
                    // Only 0200 starts polling, and the wait dialog stays shown until message 2
                    // hides it. Code 0406 sends the user to LoginActivity with an info extra and
                    // finishes the parent. Any other code shows a generic failure toast.
                    if (commonResult.getResultCode().equals("0200")) {
                        ((M16MainActivity) getParent()).startStatusPolling();
                        // Clears any count left over from an earlier round of polling.
                        retryCount = 0;
                    } else {
                        ((M16MainActivity) getParent()).hideWait(waitId);
                        if (commonResult.getResultCode().equals("0406")) {
                            showToast("账号登陆失效，请重新登录！");
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(getParent(), LoginActivity.class);
                            loginIntent.putExtra("info", "账号登录失效，请重新登录！");
                            getParent().startActivity(loginIntent);
                            getParent().finish();
                        } else
                            showToast("车辆信息获取失败！");
                    }
                    break;
                case 2:
                    // A null trunk result means the poll is not ready yet. Example: with
                    // maxRetries 3, the count goes 1, 2, 3, 4. The fourth null poll passes the
                    // limit and resets the count. Only if the wait dialog is still shown does it
                    // then hide the dialog, stop polling and report failure.
                    if (vehicleControlPoll.getInsResult().getCarTrunkResult() == null) {
                        retryCount++;
                        if (retryCount > MainActivity.maxRetries) {
                            retryCount = 0;
                            if (((M16MainActivity) getParent()).isWaiting()) {
                                ((M16MainActivity) getParent()).hideWait(waitId);
                                ((M16MainActivity) getParent()).stopStatusPolling();
                                showToast("服务器处理失败！");
                            }
                        }
                    } else {
                        ((M16MainActivity) getParent()).stopStatusPolling();
                        if (((M16MainActivity) getParent()).isWaiting()) {
                            ((M16MainActivity) getParent()).hideWait(waitId);
                        }
                        // Only the string 1 counts as an open door; null or any other value shows
                        // the closed image. Left labels end with the dot and right labels start
                        // with it.
                        if ("1".equals(vehicleControlPoll.getInsResult().getCarDoorLFResult())) {
                            leftFrontDoorImage.setImageBitmap(leftFrontOpenBitmap);
                            leftFrontDoorText.setText("左前门开启●");
                        } else {
                            leftFrontDoorImage.setImageBitmap(leftFrontClosedBitmap);
                            leftFrontDoorText.setText("左前门关闭●");
                        }
                        if ("1".equals(vehicleControlPoll.getInsResult().getCarDoorRFResult())) {
                            rightFrontDoorImage.setImageBitmap(rightFrontOpenBitmap);
                            rightFrontDoorText.setText("●右前门开启");
                        } else {
                            rightFrontDoorImage.setImageBitmap(rightFrontClosedBitmap);
                            rightFrontDoorText.setText("●右前门关闭");
                        }
                        if ("1".equals(vehicleControlPoll.getInsResult().getCarDoorLBResult())) {
                            leftTailDoorImage.setImageBitmap(leftTailOpenBitmap);
                            leftTailDoorText.setText("左后门开启●");
                        } else {
                            leftTailDoorImage.setImageBitmap(leftTailClosedBitmap);
                            leftTailDoorText.setText("左后门关闭●");
                        }
                        if ("1".equals(vehicleControlPoll.getInsResult().getCarDoorRBResult())) {
                            rightTailDoorImage.setImageBitmap(rightTailOpenBitmap);
                            rightTailDoorText.setText("●右后门开启");
                        } else {
                            rightTailDoorImage.setImageBitmap(rightTailClosedBitmap);
                            rightTailDoorText.setText("●右后门关闭");
                        }

                        // The trunk uses a different code: only 00 shows it open, and every other
                        // non-null value shows it closed.
                        if ("00".equals(vehicleControlPoll.getInsResult().getCarTrunkResult())) {
                            trunkImage.setImageBitmap(trunkOpenBitmap);
                            trunkText.setText("后备箱开启");
                        } else {
                            trunkImage.setImageBitmap(trunkClosedBitmap);
                            trunkText.setText("后备箱关闭");
                        }
                    }
                    break;
                // Sent only for an empty or null reply.
                case -1:
                    ((M16MainActivity) getParent()).hideWait(waitId);
                    showToast("车辆信息获取失败！");
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode, so any activity returning 100 sends the user to LoginActivity
        // and finishes this activity, whatever requestCode was used.
        switch (resultCode) {
            case 100:
                showToast("账号登陆失效，请重新登录！");
                Intent loginIntent = new Intent();
                loginIntent.setClass(this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
                break;
        }

    }

    /**
     * Decodes the resource's raw file stream with purgeable, input-shareable options. Each call
     * opens a new stream and returns a new bitmap, and the result is null if the stream cannot be
     * decoded.
     */
    public Bitmap loadBitmap(Context context, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);

    }

    /**
     * Toast the message.
     *
     * @param s String to toast
     */
    private void showToast(String s) {
        // Delegates to the ToastDialogHelper made in onCreate, so this must not run before
        // onCreate.
        toaster.showToast(s);
    }

}
