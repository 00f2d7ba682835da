/*
 * Draws a car's four windows, its sunroof and a lock icon from a ResVehicleControlPoll, working
 * the same way as the door page. The state passes through the arguments under "vehicle_info" and
 * is read in onCreate. onCreateView binds the views, decodes the open and closed bitmaps, and then
 * draws that state. updateStatus stores each new state but draws it only once the views exist. The
 * activity can therefore call it even when this page was never added to the pager.
 */
package com.evberex.telematic.R01.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.R;
import com.evberex.telematic.bean.ResVehicleControlPoll;

import java.io.InputStream;

public class R01WindowStutusFragment extends Fragment {

	/**
	 * 车辆信息
	 */
	private ResVehicleControlPoll vehicleControl;
	/**
	 * 视图
	 */
	private ImageView leftFrontWindowImage;
	private ImageView rightFrontWindowImage;
	private ImageView leftRearWindowImage;
	private ImageView rightRearWindowImage;
	private ImageView skyWindowImage;
	private ImageView lockImage;
	private View rootView;

	private TextView leftFrontWindowText;
	private TextView rightFrontWindowText;
	private TextView leftRearWindowText;
	private TextView rightRearWindowText;
	private TextView skyWindowText;
	/**
	 * 图片
	 */
	private Bitmap leftFrontOpenBitmap;
	private Bitmap leftFrontClosedBitmap;
	private Bitmap rightFrontOpenBitmap;
	private Bitmap rightFrontClosedBitmap;
	private Bitmap leftRearOpenBitmap;
	private Bitmap leftRearClosedBitmap;
	private Bitmap rightRearOpenBitmap;
	private Bitmap rightRearClosedBitmap;
	private Bitmap skyWindowOpenBitmap;
	private Bitmap skyWindowClosedBitmap;
	private Bitmap lockLockedBitmap;
	private Bitmap lockUnlockedBitmap;

	public R01WindowStutusFragment() {

	}

	/**
	 * The arguments Bundle keeps the state when the fragment manager recreates the fragment; a
	 * null state is accepted.
	 */
	public static R01WindowStutusFragment newInstance(
			ResVehicleControlPoll vehicleControl) {
		R01WindowStutusFragment fragment = new R01WindowStutusFragment();
		Bundle args = new Bundle();
		args.putSerializable("vehicle_info", vehicleControl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent after the no-argument constructor, which leaves vehicleControl
		// null.
		if (getArguments() != null) {
			vehicleControl = (ResVehicleControlPoll) getArguments()
					.getSerializable("vehicle_info");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_r01_window_stutus,
				container, false);

		leftFrontWindowImage = (ImageView) rootView
				.findViewById(R.id.iv_leftfrontWindow);
		rightFrontWindowImage = (ImageView) rootView
				.findViewById(R.id.iv_rightfrontWindow);
		leftRearWindowImage = (ImageView) rootView
				.findViewById(R.id.iv_lefttailWindow);
		rightRearWindowImage = (ImageView) rootView
				.findViewById(R.id.iv_righttailWindow);
		skyWindowImage = (ImageView) rootView.findViewById(R.id.iv_sky_window);

		leftFrontWindowText = (TextView) rootView
				.findViewById(R.id.tv_leftfrontWindow);
		rightFrontWindowText = (TextView) rootView
				.findViewById(R.id.tv_rightfrontWindow);
		leftRearWindowText = (TextView) rootView
				.findViewById(R.id.tv_lefttailWindow);
		rightRearWindowText = (TextView) rootView
				.findViewById(R.id.tv_righttailWindow);
		skyWindowText = (TextView) rootView.findViewById(R.id.tv_sky_window);
		lockImage = (ImageView) rootView.findViewById(R.id.iv_lock);

		// 初始化图片
		Bitmap carBitmap = loadBitmap(getActivity(), R.drawable.center_car);
		// All bitmaps are decoded here, before updateStatus needs them for drawing.
		leftFrontOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_window_topl);
		leftFrontClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_window_topl);
		rightFrontOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_window_topr);
		rightFrontClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_window_topr);
		leftRearOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_window_botl);
		leftRearClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_window_botl);
		rightRearOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_window_botr);
		rightRearClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_window_botr);
		skyWindowOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_sky_window);
		skyWindowClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_sky_window);
		lockLockedBitmap = loadBitmap(getActivity(),
				R.drawable.tsp_icon_lock_lock);
		lockUnlockedBitmap = loadBitmap(getActivity(),
				R.drawable.tsp_icon_lock_unlock);

		ImageView carImage = (ImageView) rootView
				.findViewById(R.id.iv_vehicle_window);
		// The car body image is fixed; updateStatus never replaces it.
		carImage.setImageBitmap(carBitmap);

		// The state from the arguments is shown once the views are bound.
		updateStatus(vehicleControl);
		return rootView;
	}

	public Bitmap loadBitmap(Context context, int resId) {
		// Same decoding as the door page: purgeable and shareable options on the raw resource
		// stream.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream stream = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(stream, null, options);
	}

	public void adjustLayout() {
		// Returns without any change until onCreateView has run.
		if (rootView != null) {

			RelativeLayout rl = (RelativeLayout) rootView
					.findViewById(R.id.rl_windowInfor);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl
					.getLayoutParams();
			// setMargins takes pixels, while setTextSize below takes scaled pixels.
			lp.setMargins(2, 0, 2, 0);
			rl.setLayoutParams(lp);

			leftFrontWindowText.setTextSize(12);
			rightFrontWindowText.setTextSize(12);
			leftRearWindowText.setTextSize(12);
			rightRearWindowText.setTextSize(12);
			skyWindowText.setTextSize(12);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skyWindowText
					.getLayoutParams();
			// This margin is set on the sunroof caption's existing params, which are not
			// reassigned to the view.
			layoutParams.setMargins(0, 0, 0, 56);
		}
	}

	/**
	 * The state is stored first, so a call made before the views are bound keeps the data, which
	 * onCreateView then shows.
	 */
	public void updateStatus(ResVehicleControlPoll vehicleControl) {
		this.vehicleControl = vehicleControl;

		// Only leftFrontWindowImage is checked, because onCreateView binds it together with every
		// other view used below. Each window shows open only for "1"; null or any other value
		// counts as closed. getInsResult() must not be null.
		if (leftFrontWindowImage != null && vehicleControl != null) {
			if ("1".equals(vehicleControl.getInsResult().getCarWindowLFResult())) {
				leftFrontWindowImage.setImageBitmap(leftFrontOpenBitmap);
				leftFrontWindowText.setText("左前窗开启●");
			} else {
				leftFrontWindowImage.setImageBitmap(leftFrontClosedBitmap);
				leftFrontWindowText.setText("左前窗关闭●");
			}

			if ("1".equals(vehicleControl.getInsResult().getCarWindowRFResult())) {
				rightFrontWindowImage.setImageBitmap(rightFrontOpenBitmap);
				rightFrontWindowText.setText("●右前窗开启");
			} else {
				rightFrontWindowImage.setImageBitmap(rightFrontClosedBitmap);
				rightFrontWindowText.setText("●右前窗关闭");
			}

			if ("1".equals(vehicleControl.getInsResult().getCarWindowLBResult())) {
				leftRearWindowImage.setImageBitmap(leftRearOpenBitmap);
				leftRearWindowText.setText("左后窗开启●");
			} else {
				leftRearWindowImage.setImageBitmap(leftRearClosedBitmap);
				leftRearWindowText.setText("左后窗关闭●");
			}

			if ("1".equals(vehicleControl.getInsResult().getCarWindowRBResult())) {
				rightRearWindowImage.setImageBitmap(rightRearOpenBitmap);
				rightRearWindowText.setText("●右后窗开启");
			} else {
				rightRearWindowImage.setImageBitmap(rightRearClosedBitmap);
				rightRearWindowText.setText("●右后窗关闭");
			}

			// The lock bitmap follows the state, with any value other than "1" counted as locked,
			// but the icon is set invisible in both branches.
			if (!"1".equals(vehicleControl.getInsResult().getCarWindowLFLockResult())) {
				lockImage.setImageBitmap(lockLockedBitmap);
				lockImage.setVisibility(View.INVISIBLE);
			} else {
				lockImage.setImageBitmap(lockUnlockedBitmap);
				lockImage.setVisibility(View.INVISIBLE);
			}

			// The sunroof uses "1" for open, as the windows do, unlike the trunk code on the door
			// page.
			if ("1".equals(vehicleControl.getInsResult().getCarSunroofResult())) {
				skyWindowImage.setImageBitmap(skyWindowOpenBitmap);
				skyWindowText.setText("天窗开启");
			} else {
				skyWindowImage.setImageBitmap(skyWindowClosedBitmap);
				skyWindowText.setText("天窗关闭");
			}

		}
	}
}
