/*
 * Draws a car's door, trunk and lock state as red or green overlay images with matching labels.
 * newInstance stores the initial state in the arguments, and onCreate reads it back. onCreateView
 * binds the views, decodes every overlay bitmap once and then calls updateStatus to paint that
 * state. Later updates from the hosting activity also go through updateStatus, which swaps the
 * cached bitmaps and texts without decoding again. setCompactLayout shrinks margins and text for
 * small screens once the view exists.
 */
package com.evberex.telematic.S61.fragment;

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

public class S61DoorStatusFragment extends Fragment {

	private ImageView leftFrontDoorImage ;
	private ImageView rightFrontDoorImage ;
	private ImageView leftRearDoorImage ;
	private ImageView rightRearDoorImage ;
	private ImageView trunkImage ;
	private TextView leftFrontDoorText ;
	private TextView rightFrontDoorText ;
	private TextView leftRearDoorText ;
	private TextView rightRearDoorText ;
	private TextView trunkText ;
	private ImageView lockImage ;
	/**
	 * Open (red) and closed (green) overlays for each part, decoded once per onCreateView and
	 * reused by every update.
	 */
	private Bitmap redTopLeftDoor ;
	private Bitmap	greenTopLeftDoor ;
	private Bitmap redTopRightDoor ;
	private Bitmap greenTopRightDoor ;
	private Bitmap redBottomLeftDoor ;
	private Bitmap greenBottomLeftDoor ;
	private Bitmap redBottomRightDoor ;
	private Bitmap greenBottomRightDoor;
	private Bitmap redTrunk ;
	private Bitmap greenTrunk ;
	private Bitmap lockedIcon;
	private Bitmap unlockedIcon;
	/**
	 * Root of the inflated layout; setCompactLayout treats it as the sign that the views are
	 * bound.
	 */
	private View view;

	/**
	 * The state last shown; each updateStatus call replaces it, and it is null until data arrives.
	 */
	private ResVehicleControlPoll vehicleControl;

	public static S61DoorStatusFragment newInstance(ResVehicleControlPoll vehicleControl) {
		S61DoorStatusFragment fragment = new S61DoorStatusFragment();
		Bundle args = new Bundle();
		// The state goes through the arguments bundle so that a fragment recreated by the
		// framework gets it back; it must be Serializable, and null is allowed.
		args.putSerializable("vehicle_info", vehicleControl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent only when the fragment was built without newInstance; the state
		// then stays null.
		if (getArguments() != null) {
			vehicleControl = (ResVehicleControlPoll) getArguments().getSerializable("vehicle_info");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_s61_door_status, container, false);
		leftFrontDoorImage = (ImageView) view.findViewById(R.id.iv_leftfrontDoor);
		rightFrontDoorImage = (ImageView) view.findViewById(R.id.iv_rightfrontDoor);
		leftRearDoorImage = (ImageView) view.findViewById(R.id.iv_lefttailDoor);
		rightRearDoorImage = (ImageView) view.findViewById(R.id.iv_righttailDoor);
		trunkImage = (ImageView) view.findViewById(R.id.iv_trunk);

		leftFrontDoorText = (TextView) view.findViewById(R.id.tv_leftfrontDoor);
		rightFrontDoorText = (TextView) view.findViewById(R.id.tv_rightfrontDoor);
		leftRearDoorText = (TextView) view.findViewById(R.id.tv_lefttailDoor);
		rightRearDoorText = (TextView) view.findViewById(R.id.tv_righttailDoor);
		trunkText = (TextView) view.findViewById(R.id.tv_trunk);
		lockImage = (ImageView) view.findViewById(R.id.iv_lock);
		
		// The base car image is set once here and never changed by updates.
		Bitmap carBitmap = decodeBitmap(getActivity(),R.drawable.center_car);
		redTopLeftDoor = decodeBitmap(getActivity(),R.drawable.center_car_red_door_topl);
		greenTopLeftDoor = decodeBitmap(getActivity(),R.drawable.center_car_green_door_topl);
		redTopRightDoor = decodeBitmap(getActivity(),R.drawable.center_car_red_door_topr);
		greenTopRightDoor = decodeBitmap(getActivity(),R.drawable.center_car_green_door_topr);
		redBottomLeftDoor = decodeBitmap(getActivity(),R.drawable.center_car_red_door_botl);
		greenBottomLeftDoor = decodeBitmap(getActivity(),R.drawable.center_car_green_door_botl);
		redBottomRightDoor = decodeBitmap(getActivity(),R.drawable.center_car_red_door_botr);
		greenBottomRightDoor = decodeBitmap(getActivity(),R.drawable.center_car_green_door_botr);
		redTrunk = decodeBitmap(getActivity(),R.drawable.center_car_red_trunk);
		greenTrunk = decodeBitmap(getActivity(),R.drawable.center_car_green_trunk);
		lockedIcon = decodeBitmap(getActivity(),R.drawable.tsp_icon_lock_lock);
		unlockedIcon = decodeBitmap(getActivity(),R.drawable.tsp_icon_lock_unlock);
		
		ImageView carImage = (ImageView) view.findViewById(R.id.iv_vehicle_door);
		carImage.setImageBitmap(carBitmap);
		// The state from the arguments is shown once the views are bound.
		updateStatus(vehicleControl);
		return view;
	}

	/**
	 * 读取一个图片资源
	 */ 
	public Bitmap decodeBitmap(Context context,int id){
		// inPurgeable and inInputShareable let the system drop pixel memory and decode it again
		// later from the kept input; newer platform releases ignore both flags.
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inPurgeable=true;
		opt.inInputShareable=true;
		//获取资源图片
		InputStream is=context.getResources().openRawResource(id);
		// Returns null if the resource cannot be decoded.
		return BitmapFactory.decodeStream(is,null,opt);
	}

	public void setCompactLayout() {
		// Does nothing before onCreateView; otherwise margins become 2 px on the left and right
		// and labels 12 sp.
		if (view != null) {
		RelativeLayout infoLayout = (RelativeLayout) view.findViewById(R.id.rl_doorInfor);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
		lp.setMargins(2, 0, 2, 0);
		infoLayout.setLayoutParams(lp);
		leftFrontDoorText.setTextSize(12);
		rightFrontDoorText.setTextSize(12);
		leftRearDoorText.setTextSize(12);
		rightRearDoorText.setTextSize(12);
		trunkText.setTextSize(12);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) trunkText.getLayoutParams();
		// Lifts the trunk label 56 px from the bottom.
		lp2.setMargins(0, 0, 0, 56);
		}
	}

	/**
	 * Reads getInsResult() for each part, so that result must be non-null whenever the state is
	 * non-null. The views are used without a check, so this must run only after onCreateView has
	 * bound them.
	 */
	public void updateStatus(ResVehicleControlPoll vehicleControl) {
		this.vehicleControl = vehicleControl;
		if (this.vehicleControl != null) {
			// Only the string 1 means open; null or any other value shows the door as closed.
			if ("1".equals(this.vehicleControl.getInsResult().getCarDoorLFResult())) {
				leftFrontDoorImage.setImageBitmap(redTopLeftDoor);
				leftFrontDoorText.setText("左前门开启●");
			} else {
				leftFrontDoorImage.setImageBitmap(greenTopLeftDoor);
				leftFrontDoorText.setText("左前门关闭●");
			}
			if ("1".equals(this.vehicleControl.getInsResult().getCarDoorRFResult())) {
				rightFrontDoorImage.setImageBitmap(redTopRightDoor);
				rightFrontDoorText.setText("●右前门开启");
			} else {
				rightFrontDoorImage.setImageBitmap(greenTopRightDoor);
				rightFrontDoorText.setText("●右前门关闭");
			}
			if ("1".equals(this.vehicleControl.getInsResult().getCarDoorLBResult())) {
				leftRearDoorImage.setImageBitmap(redBottomLeftDoor);
				leftRearDoorText.setText("左后门开启●");
			} else {
				leftRearDoorImage.setImageBitmap(greenBottomLeftDoor);
				leftRearDoorText.setText("左后门关闭●");
			}
			if ("1".equals(this.vehicleControl.getInsResult().getCarDoorRBResult())) {
				rightRearDoorImage.setImageBitmap(redBottomRightDoor);
				rightRearDoorText.setText("●右后门开启");
			} else {
				rightRearDoorImage.setImageBitmap(greenBottomRightDoor);
				rightRearDoorText.setText("●右后门关闭");
			}
			// The test is inverted here: any value except 1, including null, shows the locked
			// icon, and 1 shows the unlocked one. Both branches make the icon visible.
			if (!"1".equals(this.vehicleControl.getInsResult().getCarDoorLFLockResult())) {
				lockImage.setImageBitmap(lockedIcon);
				lockImage.setVisibility(View.VISIBLE);
			} else {
				lockImage.setImageBitmap(unlockedIcon);
				lockImage.setVisibility(View.VISIBLE);
			}
			// Unlike the doors, the trunk counts as open only for 00; a value of 1, for example,
			// shows it closed.
			if ("00".equals(this.vehicleControl.getInsResult().getCarTrunkResult())) {
				trunkImage.setImageBitmap(redTrunk);
				trunkText.setText("后备箱开启");
			} else {
				trunkImage.setImageBitmap(greenTrunk);
				trunkText.setText("后备箱关闭");
			}
		}
	}
}
