/*
 * Shows a vehicle diagnosis report as a list of per-module rows, with a one-line summary and the
 * report time, inside a view inflated from the diagnosislist layout. setData picks which modules
 * to show from the static MainActivity.vehicleModel. It turns each module's name, info text,
 * status flag and detail into a map row through addItem, and folds the status flags into one
 * severity that picks the summary text. The rows gather in the shared items list, which is handed
 * to a new InforAdapter on the ListView at the end of every setData call. The back area forwards
 * taps to the listener given to the constructor.
 */
package com.evberex.telematic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.bean.diagnosis.DiagnosisObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has only a code constructor taking the back listener, so it is created in code. The ListView is
 * looked up and bound only in setData, so nothing is listed until that is called.
 */
public class DiagnosisListRelativeLayout extends RelativeLayout {

	private TextView timeText;
	private TextView infoText;
	private LinearLayout backLayout;
	private ListView listView;
    /**
     * Rows for the list, one HashMap per module, keyed ItemImage, ItemTitle, ItemInfor and Detail.
     * The same list object is reused across setData calls and handed to each new adapter, so it
     * has to be cleared before refilling.
     */
    private List<HashMap<String, Object>> items=new ArrayList<HashMap<String, Object>>();
    private Context context;
    /**
     * Receives back taps; it is attached to the back area only when setData runs, not in the
     * constructor.
     */
    private OnBackClickListener listener;

	/**
	 * Callback for the back area, invoked from the click handler that setData installs.
	 */
	public interface OnBackClickListener {
		public void onBackClick();
	}
	
	/**
	 * Inflates the diagnosislist layout with this view as parent, so findViewById on this view
	 * reaches its children. Stores the context for the adapter and the listener for back taps.
	 */
	public DiagnosisListRelativeLayout(Context context, OnBackClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.diagnosislist, DiagnosisListRelativeLayout.this);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
        timeText = (TextView) findViewById(R.id.tv_time);
        infoText = (TextView) findViewById(R.id.tv_info);
	}

	/**
	 * Package-private; replaced by a new instance, given the items list, on every setData call.
	 */
	InforAdapter adapter;

	/**
	 * Appends one row to items. A null name, flag or detail becomes an empty string, while info is
	 * stored as given. The flag picks the icon: 0, 1 and 2 map to three drawables and 3 stores -1.
	 * Any other flag, including empty, leaves ItemImage out of the map, so reading that key from
	 * the row yields null.
	 */
	private void addItem(String name,String info,String flag,String detail){

		HashMap<String, Object> row = new HashMap<String, Object>();
		if(name==null){
			name="";
		}
		if(flag==null){
			flag="";
		}
		if(detail==null){
			detail="";
		}
		// Flag 0 takes icon2 and flag 1 takes icon1, so the drawable numbers do not follow the
		// flag numbers.
		if("0".equals(flag)){
			row.put("ItemImage", R.drawable.diagnostic_results_icon2);
		}else if("1".equals(flag)){
			row.put("ItemImage", R.drawable.diagnostic_results_icon1);
		}else if("2".equals(flag)){
			row.put("ItemImage", R.drawable.diagnostic_results_icon3);
		}else if("3".equals(flag)){
			// Flag 3 stores -1 under ItemImage instead of a drawable id. Flag 2 gets an icon but,
			// unlike 0 and 1, never changes the summary severity in setData.
			row.put("ItemImage", -1);
		}
		row.put("ItemTitle", name);
		row.put("ItemInfor", info);
		row.put("Detail", detail);
		items.add(row);
	}
	

	/**
	 * Rebuilds the list from the report. MainActivity.vehicleModel picks the branch and must be
	 * non-null whenever the report is non-null, because equals is called on it. An unknown value
	 * adds no rows and leaves result at 2, so the healthy summary shows over an empty list.
	 */
	public void setData(DiagnosisObj diagnosisObj) {
		// Severity only moves from 2 to 0 to 1: a flag 1 sets 1 outright, while a flag 0 sets 0
		// only while it is still 2. For example, BMS 0, CM 1, VCU 0 gives 2 → 0 → 1 → 1, so the
		// rescue text wins. Flags 2, 3 or anything else leave it unchanged.
		int result=2;//0需检修  1需停车救援   2无故障
		if(diagnosisObj!=null){
			// Clearing happens only for a non-null report. With a null report, the previous rows
			// and summary text stay and are rebound to a new adapter below, and the time line
			// loses its value.
			items.clear();
			// Each branch lists a fixed set of modules in a fixed order, which is the order of the
			// rows on screen. The first check in each branch assigns result directly because it is
			// still 2 at that point, which gives the same outcome as the guarded form used after
			// it.
			if(MainActivity.vehicleModel.equals("S15")){
				addItem(diagnosisObj.getBMSname(),diagnosisObj.getBMSInfor(),diagnosisObj.getBMS(),diagnosisObj.getBMSDetail());
				if("0".equals(diagnosisObj.getBMS())){
					result=0;
				}else if("1".equals(diagnosisObj.getBMS())){
					result=1;
				}
				addItem(diagnosisObj.getCMname(),diagnosisObj.getCMInfor(),diagnosisObj.getCM(),diagnosisObj.getCMDetail());
				if("0".equals(diagnosisObj.getCM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getCM())){
					result=1;
				}
				addItem(diagnosisObj.getVCUname(),diagnosisObj.getVCUInfor(),diagnosisObj.getVCU(),diagnosisObj.getVCUDetail());
				if("0".equals(diagnosisObj.getVCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getVCU())){
					result=1;
				}
				addItem(diagnosisObj.getMCUname(),diagnosisObj.getMCUInfor(),diagnosisObj.getMCU(),diagnosisObj.getMCUDetail());
				if("0".equals(diagnosisObj.getMCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getMCU())){
					result=1;
				}
				addItem(diagnosisObj.getRVMname(),diagnosisObj.getRVMInfor(),diagnosisObj.getRVM(),diagnosisObj.getRVMDetail());
				if("0".equals(diagnosisObj.getRVM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getRVM())){
					result=1;
				}
			}	else if(MainActivity.vehicleModel.equals("M16")){

				// M16 reads BMS and RVM status and detail from their M16-specific getters but
				// keeps the shared name and info text. The other fifteen modules use the generic
				// getters, for seventeen rows in all.
				addItem(diagnosisObj.getBMSname(),diagnosisObj.getBMSInfor(),diagnosisObj.getBMSM16(),diagnosisObj.getBMSDetailM16());
				if("0".equals(diagnosisObj.getBMSM16())){
					result=0;
				}else if("1".equals(diagnosisObj.getBMSM16())){
					result=1;
				}
				addItem(diagnosisObj.getRVMname(),diagnosisObj.getRVMInfor(),diagnosisObj.getRVMM16(),diagnosisObj.getRVMDetailM16());
				if("0".equals(diagnosisObj.getRVMM16())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getRVMM16())){
					result=1;
				}
				addItem(diagnosisObj.getEPSname(),diagnosisObj.getEPSInfor(),diagnosisObj.getEPS(),diagnosisObj.getEPSDetail());
				if("0".equals(diagnosisObj.getEPS())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getEPS())){
					result=1;
				}

				addItem(diagnosisObj.getTCUname(),diagnosisObj.getTCUInfor(),diagnosisObj.getTCU(),diagnosisObj.getTCUDetail());
				if("0".equals(diagnosisObj.getTCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getTCU())){
					result=1;
				}

				addItem(diagnosisObj.getEMSname(),diagnosisObj.getEMSInfor(),diagnosisObj.getEMS(),diagnosisObj.getEMSDetail());
				if("0".equals(diagnosisObj.getEMS())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getEMS())){
					result=1;
				}

				addItem(diagnosisObj.getPEPSname(),diagnosisObj.getPEPSInfor(),diagnosisObj.getPEPS(),diagnosisObj.getPEPSDetail());
				if("0".equals(diagnosisObj.getPEPS())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getPEPS())){
					result=1;
				}

				addItem(diagnosisObj.getABMname(),diagnosisObj.getABMInfor(),diagnosisObj.getABM(),diagnosisObj.getABMDetail());
				if("0".equals(diagnosisObj.getABM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getABM())){
					result=1;
				}

				addItem(diagnosisObj.getESPname(),diagnosisObj.getESPInfor(),diagnosisObj.getESP(),diagnosisObj.getESPDetail());
				if("0".equals(diagnosisObj.getESP())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getESP())){
					result=1;
				}

				addItem(diagnosisObj.getBCMname(),diagnosisObj.getBCMInfor(),diagnosisObj.getBCM(),diagnosisObj.getBCMDetail());
				if("0".equals(diagnosisObj.getBCM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getBCM())){
					result=1;
				}

				addItem(diagnosisObj.getCLMname(),diagnosisObj.getCLMInfor(),diagnosisObj.getCLM(),diagnosisObj.getCLMDetail());
				if("0".equals(diagnosisObj.getCLM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getCLM())){
					result=1;
				}

				addItem(diagnosisObj.getICMname(),diagnosisObj.getICMInfor(),diagnosisObj.getICM(),diagnosisObj.getICMDetail());
				if("0".equals(diagnosisObj.getICM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getICM())){
					result=1;
				}

				addItem(diagnosisObj.getHCUname(),diagnosisObj.getHCUInfor(),diagnosisObj.getHCU(),diagnosisObj.getHCUDetail());
				if("0".equals(diagnosisObj.getHCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getHCU())){
					result=1;
				}

				addItem(diagnosisObj.getRRMname(),diagnosisObj.getRRMInfor(),diagnosisObj.getRRM(),diagnosisObj.getRRMDetail());
				if("0".equals(diagnosisObj.getRRM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getRRM())){
					result=1;
				}

				addItem(diagnosisObj.getDCDCname(),diagnosisObj.getDCDCInfor(),diagnosisObj.getDCDC(),diagnosisObj.getDCDCDetail());
				if("0".equals(diagnosisObj.getDCDC())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getDCDC())){
					result=1;
				}

				addItem(diagnosisObj.getIPUname(),diagnosisObj.getIPUInfor(),diagnosisObj.getIPU(),diagnosisObj.getIPUDetail());
				if("0".equals(diagnosisObj.getIPU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getIPU())){
					result=1;
				}

				addItem(diagnosisObj.getACM_Hname(),diagnosisObj.getACM_HInfor(),diagnosisObj.getACM_H(),diagnosisObj.getACM_HDetail());
				if("0".equals(diagnosisObj.getACM_H())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getACM_H())){
					result=1;
				}

				addItem(diagnosisObj.getIMMOname(),diagnosisObj.getIMMOInfor(),diagnosisObj.getIMMO(),diagnosisObj.getIMMODetail());
				if("0".equals(diagnosisObj.getIMMO())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getIMMO())){
					result=1;
				}
			}else if(MainActivity.vehicleModel.equals("M1AEV")) {


				// M1AEV takes the M1AEV info text for each of its nine modules together with the
				// generic status and detail getters, and starts with BCM rather than BMS.
				addItem(diagnosisObj.getBCMname(), diagnosisObj.getBCMInforM1AEV(), diagnosisObj.getBCM(), diagnosisObj.getBCMDetail());
				if ("0".equals(diagnosisObj.getBCM())) {
					result = 0;
				} else if ("1".equals(diagnosisObj.getBCM())) {
					result = 1;
				}

				addItem(diagnosisObj.getICMname(), diagnosisObj.getICMInforM1AEV(), diagnosisObj.getICM(), diagnosisObj.getICMDetail());
				if ("0".equals(diagnosisObj.getICM())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getICM())) {
					result = 1;
				}

				addItem(diagnosisObj.getABMname(), diagnosisObj.getABMInforM1AEV(), diagnosisObj.getABM(), diagnosisObj.getABMDetail());
				if ("0".equals(diagnosisObj.getABM())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getABM())) {
					result = 1;
				}


				addItem(diagnosisObj.getESPname(), diagnosisObj.getESPInforM1AEV(), diagnosisObj.getESP(), diagnosisObj.getESPDetail());
				if ("0".equals(diagnosisObj.getESP())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getESP())) {
					result = 1;
				}

				addItem(diagnosisObj.getRRMname(), diagnosisObj.getRRMInforM1AEV(), diagnosisObj.getRRM(), diagnosisObj.getRRMDetail());
				if ("0".equals(diagnosisObj.getRRM())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getRRM())) {
					result = 1;
				}


				addItem(diagnosisObj.getEPSname(), diagnosisObj.getEPSInforM1AEV(), diagnosisObj.getEPS(), diagnosisObj.getEPSDetail());
				if ("0".equals(diagnosisObj.getEPS())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getEPS())) {
					result = 1;
				}


				addItem(diagnosisObj.getVCUname(), diagnosisObj.getVCUInforM1AEV(), diagnosisObj.getVCU(), diagnosisObj.getVCUDetail());
				if ("0".equals(diagnosisObj.getVCU())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getVCU())) {
					result = 1;
				}

				addItem(diagnosisObj.getBMSname(), diagnosisObj.getBMSInforM1AEV(), diagnosisObj.getBMS(), diagnosisObj.getBMSDetail());
				if ("0".equals(diagnosisObj.getBMS())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getBMS())) {
					result = 1;
				}

				addItem(diagnosisObj.getRVMname(), diagnosisObj.getRVMInforM1AEV(), diagnosisObj.getRVM(), diagnosisObj.getRVMDetail());
				if ("0".equals(diagnosisObj.getRVM())) {
					if (result == 2) {
						result = 0;
					}
				} else if ("1".equals(diagnosisObj.getRVM())) {
					result = 1;
				}
			}else if(MainActivity.vehicleModel.equals("J60")){
				// J60 shows five modules with the J60 info texts and the generic status and detail
				// getters; the S61 branch below repeats this list unchanged.
				addItem(diagnosisObj.getBMSname(),diagnosisObj.getBMSInforJ60(),diagnosisObj.getBMS(),diagnosisObj.getBMSDetail());
				if("0".equals(diagnosisObj.getBMS())){
					result=0;
				}else if("1".equals(diagnosisObj.getBMS())){
					result=1;
				}
				addItem(diagnosisObj.getBCMname(),diagnosisObj.getBCMInforJ60(),diagnosisObj.getBCM(),diagnosisObj.getBCMDetail());
				if("0".equals(diagnosisObj.getBCM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getBCM())){
					result=1;
				}
				addItem(diagnosisObj.getVCUname(),diagnosisObj.getVCUInforJ60(),diagnosisObj.getVCU(),diagnosisObj.getVCUDetail());
				if("0".equals(diagnosisObj.getVCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getVCU())){
					result=1;
				}
				addItem(diagnosisObj.getMCUname(),diagnosisObj.getMCUInforJ60(),diagnosisObj.getMCU(),diagnosisObj.getMCUDetail());
				if("0".equals(diagnosisObj.getMCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getMCU())){
					result=1;
				}
				addItem(diagnosisObj.getRVMname(),diagnosisObj.getRVMInforJ60(),diagnosisObj.getRVM(),diagnosisObj.getRVMDetail());
				if("0".equals(diagnosisObj.getRVM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getRVM())){
					result=1;
				}
			}else if(MainActivity.vehicleModel.equals("S61")) {
				addItem(diagnosisObj.getBMSname(),diagnosisObj.getBMSInforJ60(),diagnosisObj.getBMS(),diagnosisObj.getBMSDetail());
				if("0".equals(diagnosisObj.getBMS())){
					result=0;
				}else if("1".equals(diagnosisObj.getBMS())){
					result=1;
				}
				addItem(diagnosisObj.getBCMname(),diagnosisObj.getBCMInforJ60(),diagnosisObj.getBCM(),diagnosisObj.getBCMDetail());
				if("0".equals(diagnosisObj.getBCM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getBCM())){
					result=1;
				}
				addItem(diagnosisObj.getVCUname(),diagnosisObj.getVCUInforJ60(),diagnosisObj.getVCU(),diagnosisObj.getVCUDetail());
				if("0".equals(diagnosisObj.getVCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getVCU())){
					result=1;
				}
				addItem(diagnosisObj.getMCUname(),diagnosisObj.getMCUInforJ60(),diagnosisObj.getMCU(),diagnosisObj.getMCUDetail());
				if("0".equals(diagnosisObj.getMCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getMCU())){
					result=1;
				}
				addItem(diagnosisObj.getRVMname(),diagnosisObj.getRVMInforJ60(),diagnosisObj.getRVM(),diagnosisObj.getRVMDetail());
				if("0".equals(diagnosisObj.getRVM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getRVM())){
					result=1;
				}
			}else if(MainActivity.vehicleModel.equals("R01")) {
				addItem(diagnosisObj.getBMSname(),diagnosisObj.getBMSInforJ60(),diagnosisObj.getBMS(),diagnosisObj.getBMSDetail());
				if("0".equals(diagnosisObj.getBMS())){
					result=0;
				}else if("1".equals(diagnosisObj.getBMS())){
					result=1;
				}
				addItem(diagnosisObj.getBCMname(),diagnosisObj.getBCMInforJ60(),diagnosisObj.getBCM(),diagnosisObj.getBCMDetail());
				if("0".equals(diagnosisObj.getBCM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getBCM())){
					result=1;
				}
				addItem(diagnosisObj.getVCUname(),diagnosisObj.getVCUInforJ60(),diagnosisObj.getVCU(),diagnosisObj.getVCUDetail());
				if("0".equals(diagnosisObj.getVCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getVCU())){
					result=1;
				}
				addItem(diagnosisObj.getMCUname(),diagnosisObj.getMCUInforJ60(),diagnosisObj.getMCU(),diagnosisObj.getMCUDetail());
				if("0".equals(diagnosisObj.getMCU())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getMCU())){
					result=1;
				}
				// This row is the only one that differs from the J60 list: its info text comes
				// from the R01 getter.
				addItem(diagnosisObj.getRVMname(),diagnosisObj.getRVMInforR01(),diagnosisObj.getRVM(),diagnosisObj.getRVMDetail());
				if("0".equals(diagnosisObj.getRVM())){
					if(result==2){
						result=0;
					}
				}else if("1".equals(diagnosisObj.getRVM())){
					result=1;
				}
			}
			// Severity 0 shows advice to have the car checked and repaired at a dealer soon.
			// Severity 1 shows advice to pull over, call for help and wait for rescue. Anything
			// else shows the message that the car is healthy.
			if(result==0){
				infoText.setText("建议尽快到4S店进行检测、整修。");
			}else if(result==1){
				infoText.setText("建议靠边停车，拨打急救电话，等待救援。");
			}else{
				infoText.setText("您的车很健康，请放心驾驶。");
			}
		}
		// Runs for a null report too; the label then shows with an empty time.
		timeText.setText("诊断时间  "+(diagnosisObj!=null?diagnosisObj.getCt():""));
		// Set again on every call; setOnClickListener replaces the earlier handler, so repeated
		// setData calls do not stack back callbacks.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBackClick();
			}
		});

		// A new adapter is created on each call and given the items list, which holds the rows
		// from the most recent non-null report.
		adapter = new InforAdapter(context);
		adapter.setItems(items);
		// The ListView is looked up here rather than in the constructor; setAdapter with the new
		// adapter brings the displayed rows up to date.
		listView = (ListView) findViewById(R.id.lv);
		listView.setAdapter(adapter);
	}

}
