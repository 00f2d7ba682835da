/*
 * Draws a car's window and sunroof state as red or green overlays with labels, and follows the
 * same lifecycle as the door page. The initial state travels in the arguments. onCreateView binds
 * the views, decodes each overlay once and paints through updateStatus, and later updates reuse
 * the cached bitmaps. updateStatus may be called before the view exists; it then only stores the
 * state, which onCreateView draws. setCompactLayout shrinks margins and text for small screens
 * once the view has been inflated.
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

public class S61WindowStutusFragment extends Fragment {

	private ImageView leftFrontWindowImage ;
	private ImageView rightFrontWindowImage ;
	private ImageView leftRearWindowImage ;
	private ImageView rightRearWindowImage ;
	private ImageView skyWindowImage;
	private TextView leftFrontWindowText ;
	private TextView rightFrontWindowText ;
	private TextView leftRearWindowText ;
	private TextView rightRearWindowText ;
	private TextView skyWindowText;
	private ImageView lockImage ;
	/**
	 * Open (red) and closed (green) overlays for each window and the sunroof, decoded in
	 * onCreateView and reused by every update.
	 */
	private Bitmap redTopLeftWindow ;
	private Bitmap greenTopLeftWindow ;
	private Bitmap redTopRightWindow ;
	private Bitmap greenTopRightWindow ;
	private Bitmap redBottomLeftWindow ;
	private Bitmap greenBottomLeftWindow ;
	private Bitmap redBottomRightWindow ;
	private Bitmap greenBottomRightWindow;
	private Bitmap redSkyWindow;
	private Bitmap greenSkyWindow;
	private Bitmap lockedIcon;
	private Bitmap unlockedIcon;
	/**
	 * Inflated root; setCompactLayout returns without changes while it is null.
	 */
	private View view;

	/**
	 * The most recent state, kept even before the views exist so that onCreateView can draw it.
	 */
	private ResVehicleControlPoll vehicleControl;

	public static S61WindowStutusFragment newInstance(ResVehicleControlPoll vehicleControl) {
		S61WindowStutusFragment fragment = new S61WindowStutusFragment();
		Bundle args = new Bundle();
		// Stored as Serializable in the arguments so that a recreated fragment gets the same
		// starting state; null is allowed.
		args.putSerializable("vehicle_info", vehicleControl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the state stays null, and the first draw changes nothing.
		if (getArguments() != null) {
			vehicleControl = (ResVehicleControlPoll) getArguments().getSerializable("vehicle_info");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_s61_window_stutus, container, false);
		leftFrontWindowImage = (ImageView) view.findViewById(R.id.iv_leftfrontWindow);
		rightFrontWindowImage = (ImageView) view.findViewById(R.id.iv_rightfrontWindow);
		leftRearWindowImage = (ImageView) view.findViewById(R.id.iv_lefttailWindow);
		rightRearWindowImage = (ImageView) view.findViewById(R.id.iv_righttailWindow);
		skyWindowImage = (ImageView) view.findViewById(R.id.iv_sky_window);

		leftFrontWindowText = (TextView) view.findViewById(R.id.tv_leftfrontWindow);
		rightFrontWindowText = (TextView) view.findViewById(R.id.tv_rightfrontWindow);
		leftRearWindowText = (TextView) view.findViewById(R.id.tv_lefttailWindow);
		rightRearWindowText = (TextView) view.findViewById(R.id.tv_righttailWindow);
		skyWindowText = (TextView) view.findViewById(R.id.tv_sky_window);
		lockImage = (ImageView) view.findViewById(R.id.iv_lock);
		
		// The base car image is set once and left alone by updates.
		Bitmap carBitmap = decodeBitmap(getActivity(),R.drawable.center_car);
		redTopLeftWindow = decodeBitmap(getActivity(),R.drawable.center_car_red_window_topl);
		greenTopLeftWindow = decodeBitmap(getActivity(),R.drawable.center_car_green_window_topl);
		redTopRightWindow = decodeBitmap(getActivity(),R.drawable.center_car_red_window_topr);
		greenTopRightWindow = decodeBitmap(getActivity(),R.drawable.center_car_green_window_topr);
		redBottomLeftWindow = decodeBitmap(getActivity(),R.drawable.center_car_red_window_botl);
		greenBottomLeftWindow = decodeBitmap(getActivity(),R.drawable.center_car_green_window_botl);
		redBottomRightWindow = decodeBitmap(getActivity(),R.drawable.center_car_red_window_botr);
		greenBottomRightWindow = decodeBitmap(getActivity(),R.drawable.center_car_green_window_botr);
		redSkyWindow = decodeBitmap(getActivity(),R.drawable.center_car_red_sky_window);
		greenSkyWindow = decodeBitmap(getActivity(),R.drawable.center_car_green_sky_window);
		lockedIcon = decodeBitmap(getActivity(),R.drawable.tsp_icon_lock_lock);
		unlockedIcon = decodeBitmap(getActivity(),R.drawable.tsp_icon_lock_unlock);
		
		ImageView carImage = (ImageView) view.findViewById(R.id.iv_vehicle_window);
		carImage.setImageBitmap(carBitmap);
		// The state from the arguments is shown once the views are bound.
		updateStatus(vehicleControl);
		return view;
	}
	
	/**
	 * 读取一个图片资源
	 */ 
	public Bitmap decodeBitmap(Context context,int id){
		// The purgeable and shareable decode options let the system reclaim pixel memory on older
		// platform releases; newer ones ignore them.
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inPurgeable=true;
		opt.inInputShareable=true;
		//获取资源图片
		InputStream is=context.getResources().openRawResource(id);
		// Returns null if the resource cannot be decoded.
		return BitmapFactory.decodeStream(is,null,opt);
	}

	public void setCompactLayout() {
		// Margins become 2 px on each side and labels 12 sp. Calls made before onCreateView have
		// no effect and are not repeated later.
		if (view != null) {
		RelativeLayout infoLayout = (RelativeLayout) view.findViewById(R.id.rl_windowInfor);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
		lp.setMargins(2, 0, 2, 0);
		infoLayout.setLayoutParams(lp);
		leftFrontWindowText.setTextSize(12);
		rightFrontWindowText.setTextSize(12);
		leftRearWindowText.setTextSize(12);
		rightRearWindowText.setTextSize(12);
		skyWindowText.setTextSize(12);
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) skyWindowText.getLayoutParams();
		// Moves the sunroof label 56 px up from the bottom.
		lp2.setMargins(0, 0, 0, 56);
		}
	}

	/**
	 * Each getInsResult() must be non-null whenever a state is given; a null state leaves the
	 * current images and texts as they are.
	 */
	public void updateStatus(ResVehicleControlPoll vehicleControl) {
		this.vehicleControl = vehicleControl;
		// Before the view exists, the data is stored but nothing is drawn; onCreateView applies
		// it.
		if (leftFrontWindowImage != null) {
			if (this.vehicleControl != null) {
				// Only the string 1 means open; null or any other value draws the window as
				// closed.
				if ("1".equals(this.vehicleControl.getInsResult().getCarWindowLFResult())) {
					leftFrontWindowImage.setImageBitmap(redTopLeftWindow);
					leftFrontWindowText.setText("左前窗开启●");
				} else {
					leftFrontWindowImage.setImageBitmap(greenTopLeftWindow);
					leftFrontWindowText.setText("左前窗关闭●");
				}
				if ("1".equals(this.vehicleControl.getInsResult().getCarWindowRFResult())) {
					rightFrontWindowImage.setImageBitmap(redTopRightWindow);
					rightFrontWindowText.setText("●右前窗开启");
				} else {
					rightFrontWindowImage.setImageBitmap(greenTopRightWindow);
					rightFrontWindowText.setText("●右前窗关闭");
				}
				if ("1".equals(this.vehicleControl.getInsResult().getCarWindowLBResult())) {
					leftRearWindowImage.setImageBitmap(redBottomLeftWindow);
					leftRearWindowText.setText("左后窗开启●");
				} else {
					leftRearWindowImage.setImageBitmap(greenBottomLeftWindow);
					leftRearWindowText.setText("左后窗关闭●");
				}
				if ("1".equals(this.vehicleControl.getInsResult().getCarWindowRBResult())) {
					rightRearWindowImage.setImageBitmap(redBottomRightWindow);
					rightRearWindowText.setText("●右后窗开启");
				} else {
					rightRearWindowImage.setImageBitmap(greenBottomRightWindow);
					rightRearWindowText.setText("●右后窗关闭");
				}
				// Any value except 1 selects the locked icon, and 1 selects the unlocked one. Both
				// branches hide the lock view, so no lock icon shows on this page.
				if (!"1".equals(this.vehicleControl.getInsResult().getCarWindowLFLockResult())) {
					lockImage.setImageBitmap(lockedIcon);
					lockImage.setVisibility(View.INVISIBLE);
				} else {
					lockImage.setImageBitmap(unlockedIcon);
					lockImage.setVisibility(View.INVISIBLE);
				}
				// The sunroof follows the same rule as the windows: 1 is open and anything else is
				// closed.
				if ("1".equals(this.vehicleControl.getInsResult().getCarSunroofResult())) {
					skyWindowImage.setImageBitmap(redSkyWindow);
					skyWindowText.setText("天窗开启");
				} else {
					skyWindowImage.setImageBitmap(greenSkyWindow);
					skyWindowText.setText("天窗关闭");
				}
			}
		}
	}
}
