/*
 * Draws a car's four doors, its trunk and a lock as images and captions taken from a
 * ResVehicleControlPoll. The initial state travels in the fragment arguments under "vehicle_info",
 * and onCreate reads it back. onCreateView binds the views and decodes one open and one closed
 * bitmap per part plus the lock pair, then calls updateStatus to draw that state. Later states
 * arrive through updateStatus from the hosting activity. adjustLayout shrinks margins and text for
 * small screens once the view exists.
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

public class R01DoorStatusFragment extends Fragment {

	/**
	 * 状态
	 */
	private ResVehicleControlPoll vehicleControl;
	/**
	 * 视图
	 */
	private ImageView leftFrontDoorImage;
	private ImageView rightFrontDoorImage;
	private ImageView leftRearDoorImage;
	private ImageView rightRearDoorImage;
	private ImageView trunkImage;
	private ImageView lockImage;
	private View rootView;

	private TextView leftFrontDoorText;
	private TextView rightFrontDoorText;
	private TextView leftRearDoorText;
	private TextView rightRearDoorText;
	private TextView trunkText;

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
	private Bitmap trunkOpenBitmap;
	private Bitmap trunkClosedBitmap;
	private Bitmap lockLockedBitmap;
	private Bitmap lockUnlockedBitmap;

	public R01DoorStatusFragment() {

	}

	/**
	 * The state is stored in a Bundle so the fragment manager can recreate the fragment with the
	 * same arguments. A null state is allowed and later draws nothing.
	 */
	public static R01DoorStatusFragment newInstance(
			ResVehicleControlPoll vehicleControl) {
		R01DoorStatusFragment fragment = new R01DoorStatusFragment();
		Bundle args = new Bundle();
		args.putSerializable("vehicle_info", vehicleControl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment is built with the no-argument constructor, which
		// leaves vehicleControl null.
		if (getArguments() != null) {
			vehicleControl = (ResVehicleControlPoll) getArguments()
					.getSerializable("vehicle_info");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_r01_door_status,
				container, false);

		leftFrontDoorImage = (ImageView) rootView
				.findViewById(R.id.iv_leftfrontDoor);
		rightFrontDoorImage = (ImageView) rootView
				.findViewById(R.id.iv_rightfrontDoor);
		leftRearDoorImage = (ImageView) rootView
				.findViewById(R.id.iv_lefttailDoor);
		rightRearDoorImage = (ImageView) rootView
				.findViewById(R.id.iv_righttailDoor);
		trunkImage = (ImageView) rootView.findViewById(R.id.iv_trunk);

		leftFrontDoorText = (TextView) rootView
				.findViewById(R.id.tv_leftfrontDoor);
		rightFrontDoorText = (TextView) rootView
				.findViewById(R.id.tv_rightfrontDoor);
		leftRearDoorText = (TextView) rootView
				.findViewById(R.id.tv_lefttailDoor);
		rightRearDoorText = (TextView) rootView
				.findViewById(R.id.tv_righttailDoor);
		trunkText = (TextView) rootView.findViewById(R.id.tv_trunk);
		lockImage = (ImageView) rootView.findViewById(R.id.iv_lock);

		// 初始化图片
		Bitmap carBitmap = loadBitmap(getActivity(), R.drawable.center_car);
		// Every bitmap is decoded before updateStatus runs, because updateStatus only swaps
		// already loaded bitmaps into the views.
		leftFrontOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_door_topl);
		leftFrontClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_door_topl);
		rightFrontOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_door_topr);
		rightFrontClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_door_topr);
		leftRearOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_door_botl);
		leftRearClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_door_botl);
		rightRearOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_door_botr);
		rightRearClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_door_botr);
		trunkOpenBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_red_trunk);
		trunkClosedBitmap = loadBitmap(getActivity(),
				R.drawable.center_car_green_trunk);
		lockLockedBitmap = loadBitmap(getActivity(),
				R.drawable.tsp_icon_lock_lock);
		lockUnlockedBitmap = loadBitmap(getActivity(),
				R.drawable.tsp_icon_lock_unlock);
		ImageView carImage = (ImageView) rootView
				.findViewById(R.id.iv_vehicle_door);
		// The car body image is set once; updateStatus never changes it.
		carImage.setImageBitmap(carBitmap);

		// The state from the arguments is shown once the views are bound.
		updateStatus(vehicleControl);
		return rootView;
	}

	public Bitmap loadBitmap(Context context, int resId) {
		// Decodes the resource through its raw stream with purgeable and shareable options.
		// Reading the stream directly skips the density scaling that BitmapFactory.decodeResource
		// would apply.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream stream = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(stream, null, options);
	}

	public void adjustLayout() {
		// Does nothing before onCreateView has set rootView.
		if (rootView != null) {
			RelativeLayout rl = (RelativeLayout) rootView
					.findViewById(R.id.rl_doorInfor);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl
					.getLayoutParams();
			// setMargins takes pixels, while setTextSize below takes scaled pixels.
			lp.setMargins(2, 0, 2, 0);
			rl.setLayoutParams(lp);

			leftFrontDoorText.setTextSize(12);
			rightFrontDoorText.setTextSize(12);
			leftRearDoorText.setTextSize(12);
			rightRearDoorText.setTextSize(12);
			trunkText.setTextSize(12);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trunkText
					.getLayoutParams();
			// This margin is changed in place on the trunk caption's existing layout params.
			layoutParams.setMargins(0, 0, 0, 56);
		}
	}

	/**
	 * Call this only after onCreateView, since the image and text fields are used without a null
	 * check. A null vehicleControl is stored and leaves the views unchanged.
	 */
	public void updateStatus(ResVehicleControlPoll vehicleControl) {
		// The state is stored even when it is null.
		this.vehicleControl = vehicleControl;

		if (vehicleControl != null) {
			// Each door shows open only for the exact string "1"; any other value, including null,
			// shows the closed image and caption. getInsResult() is used without a check, so it
			// must not be null.
			if ("1".equals(vehicleControl.getInsResult().getCarDoorLFResult())) {
				leftFrontDoorImage.setImageBitmap(leftFrontOpenBitmap);
				leftFrontDoorText.setText("左前门开启●");
			} else {
				leftFrontDoorImage.setImageBitmap(leftFrontClosedBitmap);
				leftFrontDoorText.setText("左前门关闭●");
			}
			if ("1".equals(vehicleControl.getInsResult().getCarDoorRFResult())) {
				rightFrontDoorImage.setImageBitmap(rightFrontOpenBitmap);
				rightFrontDoorText.setText("●右前门开启");
			} else {
				rightFrontDoorImage.setImageBitmap(rightFrontClosedBitmap);
				rightFrontDoorText.setText("●右前门关闭");
			}
			if ("1".equals(vehicleControl.getInsResult().getCarDoorLBResult())) {
				leftRearDoorImage.setImageBitmap(leftRearOpenBitmap);
				leftRearDoorText.setText("左后门开启●");
			} else {
				leftRearDoorImage.setImageBitmap(leftRearClosedBitmap);
				leftRearDoorText.setText("左后门关闭●");
			}
			if ("1".equals(vehicleControl.getInsResult().getCarDoorRBResult())) {
				rightRearDoorImage.setImageBitmap(rightRearOpenBitmap);
				rightRearDoorText.setText("●右后门开启");
			} else {
				rightRearDoorImage.setImageBitmap(rightRearClosedBitmap);
				rightRearDoorText.setText("●右后门关闭");
			}
			// The lock test is reversed: any value other than "1" shows the locked icon. The icon
			// is made visible in both branches.
			if (!"1".equals(vehicleControl.getInsResult().getCarDoorLFLockResult())) {
				lockImage.setImageBitmap(lockLockedBitmap);
				lockImage.setVisibility(View.VISIBLE);
			} else {
				lockImage.setImageBitmap(lockUnlockedBitmap);
				lockImage.setVisibility(View.VISIBLE);
			}

			// The trunk shows open only for "00", unlike the doors' "1". For example, a trunk
			// value of "1" shows the trunk as closed.
			if ("00".equals(vehicleControl.getInsResult().getCarTrunkResult())) {
				trunkImage.setImageBitmap(trunkOpenBitmap);
				trunkText.setText("后备箱开启");
			} else {
				trunkImage.setImageBitmap(trunkClosedBitmap);
				trunkText.setText("后备箱关闭");
			}
		}
	}
}
