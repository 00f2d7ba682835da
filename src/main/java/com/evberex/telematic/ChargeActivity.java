/*
 * Runs the vehicle charge screen: a charge on/off switch, a dial for a daily appointment time, and
 * a countdown to a confirmed appointment. Clicks send commands through RequestManager, and every
 * reply comes back to responseCallback, which stores the parsed body in a field and posts a
 * message code to handler so screen changes happen on the handler's thread. State is shared with
 * the host and other screens through MainActivity statics (charging, chargeState, chargeStarting,
 * appointmentTime). The class never sends codes 2, 210, 211, 212 or 221 itself; they arrive from
 * other classes through the public handler, and code 2 needs vehicleControlPoll set first.
 * onCreate must run before onResume, which starts the battery poll timer and countdown that
 * onPause cancels.
 */
package com.evberex.telematic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.J60.J60MainActivity;
import com.evberex.telematic.M16.M16MainActivity;
import com.evberex.telematic.M1AEV.M1AEVMainActivity;
import com.evberex.telematic.R01.R01MainActivity;
import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.network.RequestManager;
import com.evberex.telematic.network.ResponseCallback;
import com.evberex.telematic.bean.ResBatteryStatus;
import com.evberex.telematic.bean.ResCommon;
import com.evberex.telematic.bean.ResVehicleControlPoll;
import com.evberex.telematic.function.ArcProgressBar;
import com.evberex.telematic.function.YFSwitch;
import com.evberex.telematic.function.ToastDialogHelper;
import com.evberex.telematic.session.ChargePrefs;
import com.evberex.telematic.session.LogUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Charge screen shown inside a model-specific main activity picked by MainActivity.vehicleModel. It
 * offers a charge on/off switch, a dial for the charge appointment time and a countdown to that
 * appointment. Every call that reaches the host goes through getParent() cast to that model's
 * class.
 */
public class ChargeActivity extends Activity {

	private final int retryLimit = 2;

	private YFSwitch chargeSwitch;
	private TextView chargeStateText;
	private TextView orderTimeSignText;
	private Button orderControlButton;
	private ImageView orderControlImage;
	private RelativeLayout orderControlLayout;
	private TextView orderInfoText;
	private TextView orderTimeText;
	private YFSwitch orderSwitch;
	private Button orderButton;

	private ArcProgressBar arcProgressBar;
	/**
	 * Read by message 2, which dereferences getInsResult() without a null check, so any sender of
	 * that message must assign this field first.
	 */
	public ResVehicleControlPoll vehicleControlPoll;
	/**
	 * Dial time: hour 0–23 and minute 0–59. It is restored from prefs in onCreate and from
	 * MainActivity.appointmentTime in onResume, and saved back to prefs on each order button
	 * click.
	 */
	private Time orderTime;
	/**
	 * Appointment time sent with the last order request. It becomes MainActivity.appointmentTime
	 * only once the poll confirms the appointment.
	 */
	private Date pendingDate;
	/**
	 * Counts message-2 polls whose result flag is null while busy is false. Each new charge or
	 * appointment reply resets it to 0, and so does giving up.
	 */
	private int failCount;

	private CountDownTimer countDownTimer;
	/**
	 * Milliseconds left until the appointment, written by startCountDown and each tick and
	 * formatted by message 20.
	 */
	private long remainMillis;

	/**
	 * Id of the latest appointment request; a new click overwrites it, so only the reply to the
	 * most recent click reaches message 4.
	 */
	private int orderRequestId;
	/**
	 * Parsed appointment reply, read by message 4.
	 */
	private ResCommon orderResult;

	/**
	 * Created in onResume and cancelled and set to null in onPause, so a new Timer exists for each
	 * resumed period.
	 */
	private Timer pollTimer;
	/**
	 * Written from the Timer's thread on each poll and compared in onResponse to route battery
	 * replies.
	 */
	private int batteryRequestId;
	/**
	 * Parsed battery reply read by message 1; syncChargingState may rewrite its charging flag
	 * before message 1 reads it.
	 */
	private ResBatteryStatus batteryStatus;

	/**
	 * Id of the latest charge on/off command; replies with other ids do not reach message 3.
	 */
	private int chargeRequestId;
	private ResCommon chargeResult;

	/**
	 * Preference file named after LoginActivity.lastUsername, so each user name gets its own saved
	 * dial time.
	 */
	private SharedPreferences prefs;

	private ToastDialogHelper toastHelper;

	/**
	 * True from an accepted appointment request (message 4) until message 2 sees flag "00" for it.
	 * Only then does pendingDate become the appointment time.
	 */
	private boolean apptPending = false;

	/**
	 * Last charge flag seen in message 2. The chargeState 1 block acts only when the polled flag
	 * differs from this value. Null is stored as "", and message 3 seeds it with "00" or "" so
	 * that a poll repeating the seed counts as no change.
	 */
	private String chargeOpenFlag = "";

	/**
	 * While true, message 2 neither counts failures nor confirms appointments. It starts true, so
	 * polls before any command are ignored. Messages 3 and 4 clear it. It is set again by message
	 * 210, by a confirmed appointment, and by a charge-poll give-up while charging.
	 */
	private boolean busy = true;

	// 响应并处理函数
	ResponseCallback responseCallback = new ResponseCallback() {

		// Routes each reply by matching requestId against the three stored ids. Ids that match
		// none are dropped.
		@Override
		public void onResponse(int requestId, int resultCode, byte[] response) {
			super.onResponse(requestId, resultCode, response);

			// A null or empty reply turns into failure message -1 only for charge and appointment
			// requests. An empty battery reply is dropped with no message, so the screen keeps its
			// last state.
			if (response == null || response.length == 0) {
				if (chargeRequestId == requestId || orderRequestId == requestId) {
					handler.sendEmptyMessage(-1);
				}
				return;
			}
			if (batteryRequestId == requestId) {
				Gson gson = new Gson();
				// Decodes the bytes with the platform default charset before Gson parses them.
				// Malformed JSON throws here, on the caller's thread, before any message is
				// posted.
				batteryStatus = gson.fromJson(new String(response), ResBatteryStatus.class);

				handler.sendEmptyMessage(1);
			} else if (chargeRequestId == requestId) {
				Gson gson = new Gson();
				chargeResult = gson.fromJson(new String(response), ResCommon.class);
				handler.sendEmptyMessage(3);
			} else if (orderRequestId == requestId) {
				Gson gson = new Gson();
				orderResult = gson.fromJson(new String(response), ResCommon.class);
				handler.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * Message codes: -1 command not delivered, 1 battery status, 2 vehicle control poll, 3 charge
	 * command reply, 4 appointment reply, 20/21 countdown text, 210 switch shown on, 211/212
	 * switch shown off, 221 end of countdown. The handler is bound to the thread that built the
	 * activity.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1: {
				// getParent() must be the class named by vehicleModel, or the cast throws
				// ClassCastException. An unknown vehicleModel hides no wait dialog.
				if (MainActivity.vehicleModel.equals("S15")) {
					((S15MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M16")) {
					((M16MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M1AEV")) {
					((M1AEVMainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("J60")) {
					((J60MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("S61")) {
					((S61MainActivity) getParent()).hideWaiting(2);
				} else if (MainActivity.vehicleModel.equals("R01")) {
					((R01MainActivity) getParent()).hideWaitOverlay(2);
				}
				// Clears the starting flag set by the on click, so other code reading it no longer
				// sees a start in progress.
				MainActivity.chargeStarting = false;
				showToast("指令下发失败！");
			}
				break;
			case 1: {
				// Only result "0200" updates anything. Any other code leaves the switch, label and
				// batteryLevel unchanged.
				if (batteryStatus.getResultCode().equals("0200")) {
					// Must run before the flag is read below, because for a repeated collect time
					// it overwrites the charging flag with the one stored in ChargePrefs.
					syncChargingState();
					if (batteryStatus.getChargingFlag().equals("1")) {
						// The switch is set only when MainActivity.charging actually flips, so
						// repeated polls with the same flag leave it untouched.
						if (MainActivity.charging == false) {
							MainActivity.charging = true;
							chargeSwitch.setChecked(true);
							Log.e("----m_yfsCharge-", " 正在充电 执行  reqhandler 1 " + MainActivity.charging);
						}
					} else {
						if (MainActivity.charging == true) {
							MainActivity.charging = false;
							chargeSwitch.setChecked(false);
							Log.e("----m_yfsCharge-", " 未充电 执行  reqhandler 1 " + MainActivity.charging);
						}
					}
					// A null or empty remaining charge gives 0. Otherwise the float is parsed and
					// truncated, e.g. "57.8" becomes 57. Text that is not a number throws
					// NumberFormatException.
					MainActivity.batteryLevel = (batteryStatus.getElectricitySurplus() == null || "".equals(batteryStatus
							.getElectricitySurplus())) ? 0 : (int) Float.parseFloat(batteryStatus
							.getElectricitySurplus());

					// The label is refreshed on every successful poll, even when charging did not
					// change.
					if (MainActivity.charging) {
						chargeStateText.setText("充电开关(已开启)");
						chargeStateText.setTextColor(Color.parseColor("#ffffff"));
					} else {
						chargeStateText.setText("充电开关(已关闭)");
						chargeStateText.setTextColor(Color.parseColor("#838383"));
					}
				}
			}
				break;
			case 2:
				// chargeState selects which poll is awaited: 1 is the charge switch, 2 is the
				// appointment and 0 is neither. The value-1 block runs first, so a change from 2
				// to 1 below is not handled again for the same message.
				if (MainActivity.chargeState == 1) {
					// A null poll flag is stored as "", and "" never equals null, so every later
					// null poll passes this test again and reaches the failure count.
					if (!chargeOpenFlag.equals(vehicleControlPoll.getInsResult().getChargeOpenFlag())) {
						chargeOpenFlag = vehicleControlPoll.getInsResult().getChargeOpenFlag();
						if (chargeOpenFlag == null) {
							chargeOpenFlag = "";
							// Failures are counted only after a charge command reply (message 3)
							// has cleared busy.
							if (!busy) {
								// The increment sits in the first operand, which is evaluated on
								// every pass whatever the model, so it counts once per null poll
								// for all models. With maxRetries 3, the fourth null poll gives
								// up, but only if the host's wait dialog is still showing.
								// Otherwise failCount keeps growing until the next reset.
								if (++failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("S15")
										&& ((S15MainActivity) getParent()).isWaitShowing()) {
									failCount = 0;
									((S15MainActivity) getParent()).hideWait(2);
									showToast("服务器处理失败！");
									MainActivity.chargeState = 0;
									// When not charging, the host's charge polling is stopped.
									// When charging, polling continues, but busy=true stops
									// further counting.
									if (MainActivity.charging == false) {
										((S15MainActivity) getParent()).disableChargePolling();
									} else {
										busy = true;
									}
								} else if ((failCount > MainActivity.maxRetries) && MainActivity.vehicleModel.equals("M16")
										&& ((M16MainActivity) getParent()).isWaiting()) {
									failCount = 0;
									((M16MainActivity) getParent()).hideWait(2);
									showToast("服务器处理失败！");
									MainActivity.chargeState = 0;
									if (MainActivity.charging == false) {
										((M16MainActivity) getParent()).stopChargePolling();
									} else {
										busy = true;
									}
								} else if ((failCount > MainActivity.maxRetries) && MainActivity.vehicleModel.equals("M1AEV")
										&& ((M1AEVMainActivity) getParent()).isWaitShowing()) {
									failCount = 0;
									((M1AEVMainActivity) getParent()).hideWait(2);
									showToast("服务器处理失败！");
									MainActivity.chargeState = 0;
									if (MainActivity.charging == false) {
										((M1AEVMainActivity) getParent()).deactivateCharge();
									} else {
										busy = true;
									}
								} else if ((failCount > MainActivity.maxRetries) && MainActivity.vehicleModel.equals("J60")
										&& ((J60MainActivity) getParent()).isWaiting()) {
									failCount = 0;
									((J60MainActivity) getParent()).hideWait(2);
									showToast("服务器处理失败！");
									MainActivity.chargeState = 0;
									if (MainActivity.charging == false) {
										((J60MainActivity) getParent()).stopChargePolling();
									} else {
										busy = true;
									}
								} else if ((failCount > MainActivity.maxRetries) && MainActivity.vehicleModel.equals("S61")
										&& ((S61MainActivity) getParent()).isWaiting()) {
									failCount = 0;
									((S61MainActivity) getParent()).hideWaiting(2);
									showToast("服务器处理失败！");
									MainActivity.chargeState = 0;
									if (MainActivity.charging == false) {
										((S61MainActivity) getParent()).stopChargePolling();
									} else {
										busy = true;
									}
								} else if (failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("R01")
										&& ((R01MainActivity) getParent()).isWaitShowing()) {
									failCount = 0;
									((R01MainActivity) getParent()).hideWaitOverlay(2);
									showToast("服务器处理失败！");
									MainActivity.chargeState = 0;
									if (MainActivity.charging == false) {
										((R01MainActivity) getParent()).stopChargePolling();
									} else {
										busy = true;
									}
								}
							}
						} else if (chargeOpenFlag.equals("03")) {
							// Flag "03" ends the wait with a fault message. It does not change
							// chargeState.
							if (MainActivity.vehicleModel.equals("S15")) {
								((S15MainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("M16")) {
								((M16MainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("M1AEV")) {
								((M1AEVMainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("J60")) {
								((J60MainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("S61")) {
								((S61MainActivity) getParent()).hideWaiting(2);
							} else if (MainActivity.vehicleModel.equals("R01")) {
								((R01MainActivity) getParent()).hideWaitOverlay(2);
							}
							showToast("充电系统故障");
							MainActivity.chargeStarting = false;
						}
					}
				}
				// The failure count is shared with the charge block and is reset when message 4
				// succeeds.
				if (MainActivity.chargeState == 2) {
					// This unbraced if covers the whole if/else below, so while busy is true no
					// appointment poll is examined.
					if (!busy)
						if (vehicleControlPoll.getInsResult().getApptTimeFlag() == null) {
							// Same counting rule as the charge block: the increment is in the
							// first condition, and giving up also needs the host's wait dialog to
							// be showing. On giving up, the host's appointment polling is stopped.
							if (++failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("S15")
									&& ((S15MainActivity) getParent()).isWaitShowing()) {
								failCount = 0;
								((S15MainActivity) getParent()).hideWait(2);
								showToast("服务器处理失败！");
								MainActivity.chargeState = 0;
								((S15MainActivity) getParent()).disableAppointmentPolling();
							} else if (failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("M16")
									&& ((M16MainActivity) getParent()).isWaiting()) {
								failCount = 0;
								((M16MainActivity) getParent()).hideWait(2);
								showToast("服务器处理失败！");
								MainActivity.chargeState = 0;
								((M16MainActivity) getParent()).stopAppointmentPolling();
							} else if (failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("M1AEV")
									&& ((M1AEVMainActivity) getParent()).isWaitShowing()) {
								failCount = 0;
								((M1AEVMainActivity) getParent()).hideWait(2);
								showToast("服务器处理失败！");
								MainActivity.chargeState = 0;
								((M1AEVMainActivity) getParent()).deactivateAppointment();
							} else if (failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("J60")
									&& ((J60MainActivity) getParent()).isWaiting()) {
								failCount = 0;
								((J60MainActivity) getParent()).hideWait(2);
								showToast("服务器处理失败！");
								MainActivity.chargeState = 0;
								((J60MainActivity) getParent()).stopAppointmentPolling();
							} else if (failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("S61")
									&& ((S61MainActivity) getParent()).isWaiting()) {
								failCount = 0;
								((S61MainActivity) getParent()).hideWaiting(2);
								showToast("服务器处理失败！");
								MainActivity.chargeState = 0;
								((S61MainActivity) getParent()).stopAppointmentPolling();
							} else if (failCount > MainActivity.maxRetries && MainActivity.vehicleModel.equals("R01")
									&& ((R01MainActivity) getParent()).isWaitShowing()) {
								failCount = 0;
								((R01MainActivity) getParent()).hideWaitOverlay(2);
								showToast("服务器处理失败！");
								MainActivity.chargeState = 0;
								((R01MainActivity) getParent()).stopAppointmentPolling();
							}
						} else {
							// Any non-null appointment flag hides the wait dialog, whether or not
							// it confirms the appointment.
							if (MainActivity.vehicleModel.equals("S15")) {
								((S15MainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("M16")) {
								((M16MainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("M1AEV")) {
								((M1AEVMainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("J60")) {
								((J60MainActivity) getParent()).hideWait(2);
							} else if (MainActivity.vehicleModel.equals("S61")) {
								((S61MainActivity) getParent()).hideWaiting(2);
							} else if (MainActivity.vehicleModel.equals("R01")) {
								((R01MainActivity) getParent()).hideWaitOverlay(2);
							}
							// Confirmation needs flag "00" and a pending request. Other flags only
							// hide the dialog and keep chargeState at 2.
							if ("00".equals(vehicleControlPoll.getInsResult().getApptTimeFlag()) && apptPending) {
								showToast("预约充电设定成功！");
								// Switching to 1 with busy true hands later polls to the charge
								// block without failure counting. pendingDate then becomes the
								// stored appointment, and the countdown starts from it.
								MainActivity.chargeState = 1;

								busy = true;

								apptPending = false;
								MainActivity.appointmentTime = pendingDate;
								startCountDown();
							}
						}
				}
				break;
			case 3:
				// On success the wait dialog stays up. It is hidden later by a poll result: flag
				// "03", a give-up, or messages 210/211/212.
				if (chargeResult.getResultCode().equals("0200")) {
					MainActivity.chargeState = 1;
					// A charge command replaces any appointment, so the stored time and its
					// countdown are cleared first.
					MainActivity.appointmentTime = null;
					stopCountDown();
					busy = false;
					failCount = 0;
					// Seeds the last-seen flag from the current state, so a poll repeating that
					// seed is not treated as a change.
					if (MainActivity.charging) {
						chargeOpenFlag = "00";
					} else {
						chargeOpenFlag = "";
					}

					if (MainActivity.vehicleModel.equals("S15")) {
						((S15MainActivity) getParent()).enableChargePolling();
					} else if (MainActivity.vehicleModel.equals("M16")) {
						((M16MainActivity) getParent()).startChargePolling();
					} else if (MainActivity.vehicleModel.equals("M1AEV")) {
						((M1AEVMainActivity) getParent()).activateCharge();
					} else if (MainActivity.vehicleModel.equals("J60")) {
						((J60MainActivity) getParent()).enableChargePolling();
					} else if (MainActivity.vehicleModel.equals("S61")) {
						((S61MainActivity) getParent()).startChargePolling();
					} else if (MainActivity.vehicleModel.equals("R01")) {
						((R01MainActivity) getParent()).startChargePolling();
					}
				} else {
					if (MainActivity.vehicleModel.equals("S15")) {
						((S15MainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("M16")) {
						((M16MainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("M1AEV")) {
						((M1AEVMainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("J60")) {
						((J60MainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("S61")) {
						((S61MainActivity) getParent()).hideWaiting(2);
					} else if (MainActivity.vehicleModel.equals("R01")) {
						((R01MainActivity) getParent()).hideWaitOverlay(2);
					}
					// Code "0406" opens LoginActivity and finishes the host activity, not only
					// this screen.
					if (chargeResult.getResultCode().equals("0406")) {
						showToast("账号登陆失效，请重新登录！");
						Intent intent = new Intent();
						intent.setClass(getParent(), LoginActivity.class);
						getParent().startActivity(intent);
						getParent().finish();
					} else if (chargeResult.getResultCode().equals("0705")) {
						MainActivity.chargeStarting = false;
						showToast("充电条件不满足");
					} else {
						MainActivity.chargeStarting = false;
						showToast("指令下发失败！");
					}
				}
				break;
			case 4:
				// An accepted appointment marks charging as off locally and starts the appointment
				// poll with chargeState 2.
				if (orderResult.getResultCode().equals("0200")) {
					// chargeState 2 makes message 2 run its appointment block. apptPending allows
					// that block to accept the "00" flag.
					MainActivity.chargeState = 2;
					apptPending = true;

					// The local charging state is forced off and the switch and label are updated
					// directly, without waiting for a battery poll.
					MainActivity.charging = false;
					chargeSwitch.setChecked(false);
					Log.e("----m_yfsCharge-", " 执行  reqhandler 4  " + MainActivity.charging);
					chargeStateText.setText("充电开关(已关闭)");
					chargeStateText.setTextColor(Color.parseColor("#838383"));

					// Clearing busy and failCount starts a fresh failure count for the appointment
					// poll.
					busy = false;
					failCount = 0;
					if (MainActivity.vehicleModel.equals("S15")) {
						((S15MainActivity) getParent()).enableAppointmentPolling();
					} else if (MainActivity.vehicleModel.equals("M16")) {
						((M16MainActivity) getParent()).startAppointmentPolling();
					} else if (MainActivity.vehicleModel.equals("M1AEV")) {
						((M1AEVMainActivity) getParent()).activateAppointment();
					} else if (MainActivity.vehicleModel.equals("J60")) {
						((J60MainActivity) getParent()).enableAppointmentPolling();
					} else if (MainActivity.vehicleModel.equals("S61")) {
						((S61MainActivity) getParent()).startAppointmentPolling();
					} else if (MainActivity.vehicleModel.equals("R01")) {
						((R01MainActivity) getParent()).startAppointmentPolling();
					}
				} else {
					if (MainActivity.vehicleModel.equals("S15")) {
						((S15MainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("M16")) {
						((M16MainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("M1AEV")) {
						((M1AEVMainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("J60")) {
						((J60MainActivity) getParent()).hideWait(2);
					} else if (MainActivity.vehicleModel.equals("S61")) {
						((S61MainActivity) getParent()).hideWaiting(2);
					} else if (MainActivity.vehicleModel.equals("R01")) {
						((R01MainActivity) getParent()).hideWaitOverlay(2);
					}
					// A session result ("0406") leads to the login screen. Any other failure only
					// shows a toast, and chargeState keeps its previous value.
					if (orderResult.getResultCode().equals("0406")) {
						showToast("账号登陆失效，请重新登录！");
						Intent intent = new Intent();
						intent.setClass(getParent(), LoginActivity.class);
						getParent().startActivity(intent);
						getParent().finish();
					} else {
						showToast("指令下发失败！");
					}
				}
				break;
			case 20:
				// Formats remainMillis as hours, minutes and seconds. 5,025,000 ms gives 1 h, then
				// 1,425,000 / 60,000 = 23 min, then 45,000 / 1000 = 45 s, so "01:23:45". Hours are
				// not wrapped at 24.
				orderTimeText.setText(String.format("%02d:%02d:%02d", remainMillis / 3600000,
						(remainMillis % 3600000) / 60000, (remainMillis % 60000) / 1000));
				break;
			case 21:
				// Sent by stopCountDown, so the text resets even when no timer was running.
				orderTimeText.setText("00:00:00");
				break;
			// 211 and 212 take the same path. They show the switch as off but leave
			// MainActivity.charging unchanged.
			case 211:
			case 212:
				if (MainActivity.vehicleModel.equals("S15")) {
					((S15MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M16")) {
					((M16MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M1AEV")) {
					((M1AEVMainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("J60")) {
					((J60MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("S61")) {
					((S61MainActivity) getParent()).hideWaiting(2);
				} else if (MainActivity.vehicleModel.equals("R01")) {
					((R01MainActivity) getParent()).hideWaitOverlay(2);
				}
				// 充电关闭按钮亮起
				MainActivity.chargeStarting = false;
				chargeSwitch.setChecked(false);
				chargeStateText.setText("充电开关(已关闭)");
				Log.e("----m_yfsCharge-", " 执行  reqhandler 212  " + MainActivity.charging);
				chargeStateText.setTextColor(Color.parseColor("#838383"));

				break;
			// Shows the switch as on without changing MainActivity.charging. busy=true stops
			// the failure count.
			case 210:
				if (MainActivity.vehicleModel.equals("S15")) {
					((S15MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M16")) {
					((M16MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M1AEV")) {
					((M1AEVMainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("J60")) {
					((J60MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("S61")) {
					((S61MainActivity) getParent()).hideWaiting(2);
				} else if (MainActivity.vehicleModel.equals("R01")) {
					((R01MainActivity) getParent()).hideWaitOverlay(2);
				}
				// 充电开启按钮
				busy = true;
				chargeSwitch.setChecked(true);
				Log.e("----m_yfsCharge-", " 执行  reqhandler 210  " + MainActivity.charging);
				chargeStateText.setText("充电开关(已开启)");
				chargeStateText.setTextColor(Color.parseColor("#ffffff"));
				break;
			// Hides the wait dialog and ends the countdown. The stored MainActivity.appointmentTime
			// is kept.
			case 221:
				if (MainActivity.vehicleModel.equals("S15")) {
					((S15MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M16")) {
					((M16MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("M1AEV")) {
					((M1AEVMainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("J60")) {
					((J60MainActivity) getParent()).hideWait(2);
				} else if (MainActivity.vehicleModel.equals("S61")) {
					((S61MainActivity) getParent()).hideWaiting(2);
				} else if (MainActivity.vehicleModel.equals("R01")) {
					((R01MainActivity) getParent()).hideWaitOverlay(2);
				}
				stopCountDown();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);

		// The toast helper must exist before any handler message runs, since almost every failure
		// path calls showToast.
		toastHelper = new ToastDialogHelper(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Charge on/off button
		chargeSwitch = (YFSwitch) findViewById(R.id.switch_charge_onoff);
		// Both switch bitmaps are sized at 30 dp converted to pixels, e.g. density 2.0 gives 60 ×
		// 60 px.
		chargeSwitch.setBitmaps(R.drawable.button_switch_on, R.drawable.button_switch_off,
				(int) (30 * metrics.density), (int) (30 * metrics.density));
		chargeStateText = (TextView) findViewById(R.id.tv_charge_onoff);
		// Each click picks the command from the current MainActivity.charging value, shows the
		// host's wait dialog, and overwrites chargeRequestId so that only the newest reply reaches
		// message 3.
		chargeSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host's network check must return true for the host's model, or only the network
				// toast is shown.
				if (MainActivity.vehicleModel.equals("S15") && ((S15MainActivity) getParent()).isNetworkConnected()) {
					((S15MainActivity) getParent()).showWait(2);
					// The command depends on the current state: "041" while charging and "040"
					// otherwise. chargeStarting is only set for "040".
					if (MainActivity.charging) {
						// Each command carries a freshly generated random UUID string.
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "041");
						LogUtil.log("------用户点击--充电关闭...------");
					} else {
						MainActivity.chargeStarting = true;
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "040");
						LogUtil.log("------用户点击--充电开启...------");
					}
				} else if (MainActivity.vehicleModel.equals("M16")
						&& ((M16MainActivity) getParent()).isNetworkConnected()) {
					((M16MainActivity) getParent()).showWait(2);
					if (MainActivity.charging) {
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "041");
						LogUtil.log("------用户点击--充电关闭...------");
					} else {
						MainActivity.chargeStarting = true;
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "040");
						LogUtil.log("------用户点击--充电开启...------");
					}
				} else if (MainActivity.vehicleModel.equals("M1AEV")
						&& ((M1AEVMainActivity) getParent()).isNetworkConnected()) {
					((M1AEVMainActivity) getParent()).showWait(2);
					if (MainActivity.charging) {
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "041");
						LogUtil.log("------用户点击--充电关闭...------");
					} else {
						MainActivity.chargeStarting = true;
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "040");
						LogUtil.log("------用户点击--充电开启...------");
					}
				} else if (MainActivity.vehicleModel.equals("J60")
						&& ((J60MainActivity) getParent()).isNetworkConnected()) {
					((J60MainActivity) getParent()).showWait(2);
					if (MainActivity.charging) {
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "041");
						LogUtil.log("------用户点击--充电关闭...------");
					} else {
						MainActivity.chargeStarting = true;
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "040");
						LogUtil.log("------用户点击--充电开启...------");
					}
				} else if (MainActivity.vehicleModel.equals("S61")
						&& ((S61MainActivity)getParent()).isNetworkAvailable()) {
					((S61MainActivity) getParent()).showWaiting(2);
					if (MainActivity.charging) {
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "041");
						LogUtil.log("------用户点击--充电关闭...------");
					} else {
						MainActivity.chargeStarting = true;
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "040");
						LogUtil.log("------用户点击--充电开启...------");
					}
				} else if (MainActivity.vehicleModel.equals("R01")
						&& ((R01MainActivity) getParent()).isNetworkConnected()) {
					((R01MainActivity) getParent()).showWaitOverlay(2);
					if (MainActivity.charging) {
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "041");
						LogUtil.log("------用户点击--充电关闭...------");
					} else {
						MainActivity.chargeStarting = true;
						chargeRequestId = RequestManager.getInstance().sendChargeCommand(responseCallback, UUID.randomUUID().toString(), "040");
						LogUtil.log("------用户点击--充电开启...------");
					}
				} else {
					showToast("请开启网络后再试");
				}
			}
		});

		// Order button
		orderTimeSignText = (TextView) findViewById(R.id.tv_charge_ordertimesign);
		orderControlButton = (Button) findViewById(R.id.btn_charge_ordercontrol);
		orderTime = new Time();
		// Defaults give 06:00 when nothing has been saved for this user.
		prefs = getSharedPreferences(LoginActivity.lastUsername, Context.MODE_PRIVATE);
		orderTime.hour = prefs.getInt("hour", 6);
		orderTime.minute = prefs.getInt("minute", 0);
		// The label and button set by refreshOrderTime were looked up just above, so this call
		// cannot move earlier.
		refreshOrderTime();
		orderControlImage = (ImageView) findViewById(R.id.iv_charge_ordercontrol);
		orderControlImage.setImageBitmap(loadBitmap(getApplicationContext(), R.drawable.charge_management_circle));
		orderControlLayout = (RelativeLayout) findViewById(R.id.rl_charge_ordercontrol);
		// The arc view is added after the circle image, so it is drawn above it.
		arcProgressBar = new ArcProgressBar(this);
		arcProgressBar.addSegment(true, R.drawable.charge_management_circle_top);
		orderControlLayout.addView(arcProgressBar);
		ViewTreeObserver viewTreeObserver = orderControlLayout.getViewTreeObserver();
		// Runs once, after the first layout pass: it removes itself, then makes the image and its
		// container a square as wide as the container's height, centred horizontally, and gives
		// the arc the same bounds.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				orderControlLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int orderControlSize = orderControlLayout.getHeight();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(orderControlSize, orderControlSize);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				orderControlImage.setLayoutParams(layoutParams);
				orderControlLayout.setLayoutParams(layoutParams);
				arcProgressBar.setArcBounds(0, 0, orderControlSize, orderControlSize);
			}
		});
		// Initial arc bounds come from the layout parameters and apply only until the layout
		// listener replaces them with the measured size.
		arcProgressBar.setArcBounds(0, 0, orderControlLayout.getLayoutParams().width,
				orderControlLayout.getLayoutParams().height);
		orderControlLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dial reacts only while the order switch is on. Returning false while it is
				// off lets the touch pass to other handlers.
				if (orderSwitch.getChecked()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						float x = event.getX();
						float y = event.getY();
						// The angle in degrees becomes the minute: angle / 6 maps 0–359 to 0–59,
						// e.g. 93 degrees gives minute 15.
						int angle = (int) arcProgressBar.calculateAngle(x, y);

						// 分针跨过整点时调整小时
						int minuteLast = orderTime.minute;
						orderTime.minute = angle / 6;
						// A jump of more than 50 minutes means the hand crossed the hour. Dragging
						// from 58 to 2 gives 56, so the hour goes up (23 wraps to 0). Dragging
						// from 3 to 57 gives 54, so the hour goes down (0 wraps to 23). Smaller
						// jumps never change the hour.
						if ((minuteLast - orderTime.minute) > 50) {
							orderTime.hour++;
							if (orderTime.hour >= 24) {
								orderTime.hour -= 24;
							}
						} else if ((orderTime.minute - minuteLast) > 50) {
							orderTime.hour--;
							if (orderTime.hour < 0) {
								orderTime.hour += 24;
							}
						}

						refreshOrderTime();
					}
					// Touches are consumed while the dial is active, including releases, which
					// change nothing.
					return true;
				} else {
					return false;
				}
			}
		});

		// Order switch
		orderInfoText = (TextView) findViewById(R.id.tv_charge_orderinfor);

		orderTimeText = (TextView) findViewById(R.id.tv_charge_ordertime);
		orderSwitch = (YFSwitch) findViewById(R.id.switch_charge_orderonoff);
		orderSwitch.setBitmaps(R.drawable.button_switch_on, R.drawable.button_switch_off, (int) (30 * metrics.density),
				(int) (30 * metrics.density));
		orderSwitch.setChecked(true);

		orderButton = (Button) findViewById(R.id.btn_charge_order);
		// Each click builds the next moment on the clock that matches the dial time, sends it as
		// an appointment, and keeps it in pendingDate until the poll confirms it.
		orderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MainActivity.vehicleModel.equals("S15") && ((S15MainActivity) getParent()).isNetworkConnected()) {
					Date curDate = new Date();
					// Compares minutes since midnight. At 22:30 (1350) with a dial of 06:00 (360),
					// 1350 ≥ 360, so the date moves to tomorrow. An equal time also moves to
					// tomorrow, so the appointment is never the current minute.
					if (curDate.getHours() * 60 + curDate.getMinutes() >= orderTime.hour * 60 + orderTime.minute) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, 1);
						curDate = calendar.getTime();
					}
					// Only hour and minute are replaced, so the seconds and milliseconds of the
					// click remain in curDate and pendingDate, which shifts the countdown by up to
					// a minute.
					curDate.setHours(orderTime.hour);
					curDate.setMinutes(orderTime.minute);

					((S15MainActivity) getParent()).showWait(2);
					// The time goes out as twelve digits: four-digit year, then two-digit month,
					// day, hour and minute. Date.getYear counts from 1900 and getMonth starts at
					// 0, hence the +1900 and +1.
					orderRequestId = RequestManager.getInstance().sendChargeAppointment(
							responseCallback,
							UUID.randomUUID().toString(),
							String.format("%04d%02d%02d%02d%02d", curDate.getYear() + 1900, curDate.getMonth() + 1,
									curDate.getDate(), curDate.getHours(), curDate.getMinutes()));
					LogUtil.log("------用户点击--设置预约充电...------");

					// Kept only here until message 2 confirms it. A later click replaces it.
					pendingDate = curDate;
				} else if (MainActivity.vehicleModel.equals("M16") && ((M16MainActivity) getParent()).isNetworkConnected()) {
					Date curDate = new Date();
					if (curDate.getHours() * 60 + curDate.getMinutes() >= orderTime.hour * 60 + orderTime.minute) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, 1);
						curDate = calendar.getTime();
					}
					curDate.setHours(orderTime.hour);
					curDate.setMinutes(orderTime.minute);

					((M16MainActivity) getParent()).showWait(2);
					orderRequestId = RequestManager.getInstance().sendChargeAppointment(
							responseCallback,
							UUID.randomUUID().toString(),
							String.format("%04d%02d%02d%02d%02d", curDate.getYear() + 1900, curDate.getMonth() + 1,
									curDate.getDate(), curDate.getHours(), curDate.getMinutes()));
					LogUtil.log("------用户点击--设置预约充电...------");

					pendingDate = curDate;
				} else if (MainActivity.vehicleModel.equals("M1AEV")
						&& ((M1AEVMainActivity) getParent()).isNetworkConnected()) {
					Date curDate = new Date();
					if (curDate.getHours() * 60 + curDate.getMinutes() >= orderTime.hour * 60 + orderTime.minute) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, 1);
						curDate = calendar.getTime();
					}
					curDate.setHours(orderTime.hour);
					curDate.setMinutes(orderTime.minute);

					((M1AEVMainActivity) getParent()).showWait(2);
					orderRequestId = RequestManager.getInstance().sendChargeAppointment(
							responseCallback,
							UUID.randomUUID().toString(),
							String.format("%04d%02d%02d%02d%02d", curDate.getYear() + 1900, curDate.getMonth() + 1,
									curDate.getDate(), curDate.getHours(), curDate.getMinutes()));
					LogUtil.log("------用户点击--设置预约充电...------");

					pendingDate = curDate;
				} else if (MainActivity.vehicleModel.equals("J60")
						&& ((J60MainActivity) getParent()).isNetworkConnected()) {
					Date curDate = new Date();
					if (curDate.getHours() * 60 + curDate.getMinutes() >= orderTime.hour * 60 + orderTime.minute) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, 1);
						curDate = calendar.getTime();
					}
					curDate.setHours(orderTime.hour);
					curDate.setMinutes(orderTime.minute);

					((J60MainActivity) getParent()).showWait(2);
					orderRequestId = RequestManager.getInstance().sendChargeAppointment(
							responseCallback,
							UUID.randomUUID().toString(),
							String.format("%04d%02d%02d%02d%02d", curDate.getYear() + 1900, curDate.getMonth() + 1,
									curDate.getDate(), curDate.getHours(), curDate.getMinutes()));
					LogUtil.log("------用户点击--设置预约充电...------");

					pendingDate = curDate;
				} else if (MainActivity.vehicleModel.equals("S61") && ((S61MainActivity)getParent()).isNetworkAvailable()) {
					Date curDate = new Date();
					if (curDate.getHours() * 60 + curDate.getMinutes() >= orderTime.hour * 60 + orderTime.minute) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, 1);
						curDate = calendar.getTime();
					}
					curDate.setHours(orderTime.hour);
					curDate.setMinutes(orderTime.minute);

					((S61MainActivity) getParent()).showWaiting(2);
					orderRequestId = RequestManager.getInstance().sendChargeAppointment(
							responseCallback,
							UUID.randomUUID().toString(),
							String.format("%04d%02d%02d%02d%02d", curDate.getYear() + 1900, curDate.getMonth() + 1,
									curDate.getDate(), curDate.getHours(), curDate.getMinutes()));
					LogUtil.log("------用户点击--设置预约充电...------");

					pendingDate = curDate;
				} else if (MainActivity.vehicleModel.equals("R01") && ((R01MainActivity) getParent()).isNetworkConnected()) {
					Date curDate = new Date();
					if (curDate.getHours() * 60 + curDate.getMinutes() >= orderTime.hour * 60 + orderTime.minute) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						calendar.add(Calendar.DATE, 1);
						curDate = calendar.getTime();
					}
					curDate.setHours(orderTime.hour);
					curDate.setMinutes(orderTime.minute);

					((R01MainActivity) getParent()).showWaitOverlay(2);
					orderRequestId = RequestManager.getInstance().sendChargeAppointment(
							responseCallback,
							UUID.randomUUID().toString(),
							String.format("%04d%02d%02d%02d%02d", curDate.getYear() + 1900, curDate.getMonth() + 1,
									curDate.getDate(), curDate.getHours(), curDate.getMinutes()));
					LogUtil.log("------用户点击--设置预约充电...------");

					pendingDate = curDate;
				} else {
					// Also reached for an unknown vehicleModel. The dial time below is still
					// saved.
					showToast("请开启网络后再试");
				}

				// 记忆时间
				SharedPreferences.Editor editor = prefs.edit();
				// Saves the dial time on every click, even when no request was sent.
				editor.putInt("hour", orderTime.hour);
				editor.putInt("minute", orderTime.minute);
				// commit writes synchronously on this thread before the click returns.
				editor.commit();
			}
		});

		orderSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking toggles the switch; the change listener then updates colours and the
				// order button.
				orderSwitch.setChecked(!orderSwitch.getChecked());
			}
		});
		orderSwitch.setOnChangedListener(new YFSwitch.ChangeListener() {

			@Override
			public void onChanged(YFSwitch yfSwitch, boolean checkState) {
				if (checkState) {
					LogUtil.log("------用户点击--充电预约开启按钮...------");
					orderInfoText.setText("充电预约时间(已开启)");
					orderInfoText.setTextColor(Color.parseColor("#ffffff"));
					orderControlButton.setTextColor(Color.parseColor("#ffffff"));
					orderTimeSignText.setTextColor(Color.parseColor("#ffffff"));
					orderButton.setTextColor(Color.parseColor("#ffffff"));
				} else {
					LogUtil.log("------用户点击--充电预约已关闭按钮...------");
					orderInfoText.setText("充电预约时间(已关闭)");
					orderInfoText.setTextColor(Color.parseColor("#838383"));
					orderControlButton.setTextColor(Color.parseColor("#838383"));
					orderTimeSignText.setTextColor(Color.parseColor("#838383"));
					orderButton.setTextColor(Color.parseColor("#838383"));
				}
				// Disabling the button blocks new appointment requests. The dial is blocked
				// separately by the touch listener's getChecked check.
				orderButton.setEnabled(checkState);
			}
		});

		// Background
		ImageView topbg = (ImageView) findViewById(R.id.iv_charge_topbg);
		topbg.setImageBitmap(loadBitmap(getApplicationContext(), R.drawable.charge_management_topbg));
		ImageView bottombg = (ImageView) findViewById(R.id.iv_charge_bottombg);
		bottombg.setScaleType(ImageView.ScaleType.FIT_XY);
		bottombg.setImageBitmap(loadBitmap(getApplicationContext(), R.drawable.charge_management_bottombg));
	}

	/**
	 * Decodes a raw resource into a bitmap. Purgeable, input-shareable decoding lets older
	 * platforms reclaim the pixel memory. decodeStream returns null if the data cannot be decoded.
	 */
	public Bitmap loadBitmap(Context context, int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		return bitmap;
	}

	/**
	 * Re-syncs the switch and label with the shared charging state, restarts battery polling, and
	 * restores the dial and countdown from any stored appointment.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		chargeSwitch.setChecked(MainActivity.charging);
		Log.e("----m_yfsCharge-", "m_yfsCharge 执行 onResume " + MainActivity.charging);

		// 定时查询电池状态
		pollTimer = new Timer();
		// The first poll runs after 1 ms and then every MainActivity.pollInterval ms, on the
		// Timer's own thread. Replies reach the UI only through responseCallback and handler.
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				batteryRequestId = RequestManager.getInstance().requestBatteryStatus(responseCallback);
			}
		}, 1, MainActivity.pollInterval);

		if (MainActivity.charging) {
			chargeStateText.setText("充电开关(已开启)");
			chargeStateText.setTextColor(Color.parseColor("#ffffff"));
		} else {
			chargeStateText.setText("充电开关(已关闭)");
			chargeStateText.setTextColor(Color.parseColor("#838383"));
		}

		// A stored appointment takes precedence over the dial time loaded from prefs in onCreate.
		if (MainActivity.appointmentTime != null) {
			orderTime = new Time();
			orderTime.hour = MainActivity.appointmentTime.getHours();
			orderTime.minute = MainActivity.appointmentTime.getMinutes();
			// The arc angle is set from the minute, e.g. minute 45 gives 270 degrees, the reverse
			// of the touch mapping.
			arcProgressBar.setAngle(MainActivity.appointmentTime.getMinutes() * 6);
			refreshOrderTime();

			// If the stored time has already passed, startCountDown clears it and starts nothing.
			startCountDown();
		}
	}

	// 离开
	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling stops further battery requests. onPause always follows onResume, so the timer
		// is non-null here.
		pollTimer.cancel();
		pollTimer = null;

		stopCountDown();
	}

	// 设置时间刷新
	private void refreshOrderTime() {
		// Shows a 12-hour clock with a morning or afternoon sign: hour 0 shows "00:mm" in the
		// morning, hour 12 shows "00:mm" in the afternoon, and 15:05 shows "03:05" in the
		// afternoon.
		if (orderTime.hour < 12) {
			orderTimeSignText.setText("上午");
			orderControlButton.setText(String.format("%02d:%02d", orderTime.hour, orderTime.minute));
		} else {
			orderTimeSignText.setText("下午");
			orderControlButton.setText(String.format("%02d:%02d", orderTime.hour - 12, orderTime.minute));
		}
	}

	// 预约充电时间设定
	private void startCountDown() {
		// Requires MainActivity.appointmentTime to be non-null. A time already past clears it and
		// starts nothing.
		Date curTimeDate = new Date();
		long curTime = curTimeDate.getTime();
		// This local variable hides the orderTime field inside this method.
		long orderTime = MainActivity.appointmentTime.getTime();
		// MainActivity.appointmentTime must be non-null here, otherwise getTime throws
		// NullPointerException.
		remainMillis = orderTime - curTime;
		LogUtil.recordFileDelete("充电时间：ordertime=" + orderTime + "   curtime=" + curTime);
		// A time already past (remaining 0 or less) is cleared and ends the method, so no timer
		// runs for a stale appointment.
		if (remainMillis <= 0) {
			MainActivity.appointmentTime = null;
			return;
		}

		// Cancels any earlier timer, so only one countdown ever updates the text.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Shows the full remaining time at once, before the first tick arrives.
		handler.sendEmptyMessage(20);
		// Ticks once per second. Each tick stores the remaining time and posts message 20.
		countDownTimer = new CountDownTimer(remainMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				remainMillis = millisUntilFinished;
				handler.sendEmptyMessage(20);
			}

			@Override
			public void onFinish() {
				// When the appointment is reached, it is cleared and the screen is marked as
				// starting a charge in state 1. stopCountDown then resets the text.
				MainActivity.appointmentTime = null;
				MainActivity.chargeState = 1;
				MainActivity.chargeStarting = true;
				stopCountDown();
			}
		};
		countDownTimer.start();
	}

	/**
	 * Safe to call with no timer running: it then only resets the countdown text.
	 */
	public void stopCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Posted rather than set directly, so the reset also works when called from a
		// CountDownTimer callback.
		handler.sendEmptyMessage(21);
	}

	private void showToast(String content) {
		toastHelper.showToast(content);
	}

	/**
	 * 同步充电状态
	 */
	public void syncChargingState() {
		// Does nothing until a battery reply has been parsed. It records the charge flag in
		// ChargePrefs for each new collect time, and a repeated collect time takes its flag from
		// ChargePrefs instead of the reply.
		if (batteryStatus != null) {
			String currentTime = batteryStatus.getCollectTime();
			// TextUtils.equals accepts nulls, so a null collect time equals a null stored time,
			// and such replies count as repeats.
			if (!TextUtils.equals(currentTime, ChargePrefs.getInstance().getCollectionTime())) {
				ChargePrefs.getInstance().setCollectionTime(currentTime);
				// Charging "1" is stored as "00" and anything else as "01".
				if (TextUtils.equals("1", batteryStatus.getChargingFlag())) {
					ChargePrefs.getInstance().setChargeFlag("00");
				} else {
					ChargePrefs.getInstance().setChargeFlag("01");
				}
			} else {
				// For a repeated sample the reply's flag is overwritten: a stored "00" gives "1",
				// anything else gives "0". Message 1 then reads that overwritten value.
				if (TextUtils.equals("00", ChargePrefs.getInstance().getChargeFlag())) {
					batteryStatus.setChargingFlag("1");
				} else {
					batteryStatus.setChargingFlag("0");
				}
			}

		}
	}
}
