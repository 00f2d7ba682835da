/*
 * Builds two kinds of dialog view: a message dialog with confirm and cancel buttons, and a
 * terms-and-privacy dialog. Both report button taps through DialogListener, and the privacy dialog
 * also reports taps on its two document links through PrivacyClickListener. In the privacy dialog,
 * confirm goes through only when the scrolledToBottom flag set by the scroll view's touch listener
 * is true or the privacy link's top edge is visible.
 */
package com.evberex.telematic;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evberex.telematic.function.ToastDialogHelper;

public class DialogRelativeLayout extends RelativeLayout {

	private DialogListener listener;

	/**
	 * Passes hideCancel "0", so the cancel button and its divider stay visible.
	 */
	public DialogRelativeLayout(final Context context, String message,
			String ok, String exit, DialogListener listener) {
		this(context, message, ok, exit, listener, "0");
	}



	/**
	 * Fills the message and both button labels from the arguments. Everything after super runs
	 * inside one try, so an exception from inflation or a missing view is printed and the rest of
	 * the setup is skipped, leaving a partly built view.
	 */
	public DialogRelativeLayout(final Context context, String message,
			String ok, String exit, DialogListener listener, String hideCancel) {
		super(context);
		try {
			this.listener=listener;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.dialog, DialogRelativeLayout.this);
	        TextView alertDialogTextView = (TextView) findViewById(R.id.tv_message);
	        alertDialogTextView.setText(message);
			Button buttonOk = (Button) findViewById(R.id.btn_confirm);
	        buttonOk.setText(ok);
	        buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onConfirm();
				}
			});
	        // Swaps to the pressed drawable on down and back on up; returning false lets the click
	        // listener still receive the tap.
	        buttonOk.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						view.setBackgroundResource(R.drawable.button_blue_press);
					}else if (event.getAction() == MotionEvent.ACTION_UP){
						view.setBackgroundResource(R.drawable.button_blue);
					}
					return false;
				}
			});
			Button buttonExit = (Button) findViewById(R.id.btn_cancel);
	        buttonExit.setText(exit);
	        buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCancel();
				}
			});
	        buttonExit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						view.setBackgroundResource(R.drawable.button_diagnosis_press);
					}else if (event.getAction() == MotionEvent.ACTION_UP){
						view.setBackgroundResource(R.drawable.button_diagnosis);
					}
					return false;
				}
			});
			View cancelLine=findViewById(R.id.view_cancel);
			// Only the exact string "1" hides the cancel button and its divider; TextUtils.equals
			// treats null as unequal, so null keeps them visible.
			if (TextUtils.equals(hideCancel, "1")){
				buttonExit.setVisibility(GONE);
				cancelLine.setVisibility(GONE);
			}else {
				buttonExit.setVisibility(VISIBLE);
				cancelLine.setVisibility(VISIBLE);
			}
			WebView webView = (WebView) findViewById(R.id.webview);
			TextView descriptionText = (TextView) findViewById(R.id.tv_decripe);
			webView.setVisibility(GONE);
			descriptionText.setVisibility(GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 隐私弹框内容是否已滑动到底部
	private boolean scrolledToBottom = false;

	/**
	 * 用户协议、隐私政策弹框
	 */
	public DialogRelativeLayout(final Context context, DialogListener listener, final PrivacyClickListener privacyListener) {
		super(context);
		this.listener=listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate with a root returns that root, which is this view, so view.findViewById below
		// searches this dialog's children.
		View view = inflater.inflate(R.layout.dialog_privacy, DialogRelativeLayout.this);

		//查看用户协议、隐私政策中的全文内容
		final ScrollView scrollView = view.findViewById(R.id.sc_privacy_clause_content);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						// The bottom is checked only on ACTION_MOVE, by exact equality of the
						// scroll offset plus the viewport height with the content height. For
						// example, 1200 px of content in a 400 px viewport reaches it at scrollY
						// 800. Once set, the flag is never cleared for this dialog.
						int scrollY = view.getScrollY();
						int height = view.getHeight();
						int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
						if(scrollY == 0){
							System.out.println("滑动到了顶部 scrollY="+scrollY);
						}
						if(scrollY + height == scrollViewMeasuredHeight){
							scrolledToBottom=true;
							System.out.println("滑动到了底部 scrollY="+scrollY);
							System.out.println("滑动到了底部 height="+height);
							System.out.println("滑动到了底部 scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
						}

						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						break;
				}
				return false;
			}
		});

		//点击《服务协议》
		TextView tv_service_agreement = (TextView)view.findViewById(R.id.tv_service_agreement);
		tv_service_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (privacyListener != null){
					privacyListener.onServiceAgreementClick();
				}
			}
		});

		//点击《隐私政策》
		final TextView tv_privacy_clause = (TextView)view.findViewById(R.id.tv_privacy_clause);
		tv_privacy_clause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (privacyListener != null){
					privacyListener.onPrivacyClauseClick();
				}
			}
		});

	    Button buttonOk = (Button) view.findViewById(R.id.btn_confirm);
	    buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, on a screen tall enough to show the privacy link's top edge without
				// scrolling, confirm works at once.
				if (scrolledToBottom == false && isTopVisible(tv_privacy_clause, true) == false){
					// 未滑动到底部且隐私政策入口未完整显示时，不允许确认
					if (context != null){
						ToastDialogHelper dialogHelper = new ToastDialogHelper(context);
						dialogHelper.showToast("请滑动查看全部内容");
					}
					return;
				}
				listener.onConfirm();
			}
		});
	    buttonOk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					view.setBackgroundResource(R.drawable.button_blue_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					view.setBackgroundResource(R.drawable.button_blue);
				}
				return false;
			}
		});


	    // Cancel has no pressed-background swap and passes the tap straight to the listener.
	    Button buttonExit = (Button) view.findViewById(R.id.btn_cancel);
	    buttonExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});
	}


	/**
	 * getLocalVisibleRect fills the visible part in the view's own coordinates, so a top of 0
	 * means the top edge is not clipped. With state_visible true that exact value is required;
	 * otherwise any top of 0 or more passes.
	 */
	public static boolean isTopVisible(View view, boolean state_visible) {
		Rect scrollBounds = new Rect();
		view.getLocalVisibleRect(scrollBounds);

		if (state_visible){
			return scrollBounds.top == 0? true : false;
		}else {
			return scrollBounds.top >= 0 ? true : false;
		}

	}


	/**
	 * Confirm and cancel callbacks for both kinds of dialog; the privacy dialog calls onConfirm
	 * only after its scroll check passes.
	 */
	public interface DialogListener {
		public void onConfirm();
		public void onCancel();
	}


	public interface PrivacyClickListener {
		public void onPrivacyClauseClick();
		public void onServiceAgreementClick();
	}
}
