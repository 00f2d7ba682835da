/*
 * Checks the remote diagnosis tab: the score text, the drawable behind the result ring, the time
 * label and the module list that openList reveals. The tsp field is kept so a test can change a
 * car's battery on the server before logging in. summaryKeepsTheWorstModule builds
 * DiagnosisListRelativeLayout directly from a DiagnosisObj, with no server or screen involved.
 */
package com.evberex.telematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evberex.telematic.S15.S15MainActivity;
import com.evberex.telematic.S61.S61MainActivity;
import com.evberex.telematic.bean.diagnosis.DiagnosisObj;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tsp.TspServer;

/** Job 9: a remote diagnosis shows its score in a coloured ring and the list of modules. */
public class DiagnosisTest extends AppTest {
	private TspServer tsp;

	@Before
	public void setUp() {
		tsp = App.startTsp();
	}

	@Test
	public void healthyCarScoresFullMarks() {
		TabActivity main = App.login("s15user", S15MainActivity.class);
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
		main.findViewById(R.id.rl_remoteDiagnosis15).performClick();
		Activity diagnosis = main.getCurrentActivity();
		// The score is awaited as text; the ring drawable is checked only once it reads 100.
		App.waitFor(() -> App.text(diagnosis, R.id.tv_result).equals("100"));
		assertEquals(R.drawable.diagnosis_round_green, shadowOf(diagnosis.findViewById(R.id.rl_result).getBackground()).getCreatedFromResId());
		assertTrue(App.text(diagnosis, R.id.tv_time).startsWith("诊断时间  "));

		ListView modules = openList(diagnosis);
		// Five modules are listed. The first row is the battery management system, and it carries
		// diagnostic_results_icon3 for a healthy car.
		assertEquals(5, modules.getAdapter().getCount());
		View first = modules.getAdapter().getView(0, null, modules);
		assertEquals("电池管理系统", ((TextView) first.findViewById(R.id.itemTitle)).getText().toString());
		assertEquals(R.drawable.diagnostic_results_icon3, shadowOf(first.findViewById(R.id.itemImage).getBackground()).getCreatedFromResId());
	}

	/**
	 * The button runs it again; a low battery is a fault that needs repair, 60 points, and the
	 * main screen warns of it.
	 */
	@Test
	public void faultLowersTheScoreAndMarksTheModule() {
		// Gives s61user's car a low battery (15) on the server before the login, so the first
		// diagnosis already reports the fault.
		tsp.setBattery("s61user", 15, true);
		TabActivity main = App.login("s61user", S61MainActivity.class);
		App.waitFor(() -> !main.findViewById(R.id.tv_wait_message).isShown());
		// The S61 main screen uses the rl_remoteDiagnosisM16 tab id.
		main.findViewById(R.id.rl_remoteDiagnosisM16).performClick();
		Activity diagnosis = main.getCurrentActivity();
		App.waitFor(() -> App.text(diagnosis, R.id.tv_result).equals("60"));
		diagnosis.findViewById(R.id.btn_control).performClick();
		// After the rerun the test waits for both the 60 score and the visible ring before it
		// checks the orange drawable.
		App.waitFor(() -> App.text(diagnosis, R.id.tv_result).equals("60") && App.shown(diagnosis, R.id.rl_result));
		assertEquals(R.drawable.diagnosis_round_orange, shadowOf(diagnosis.findViewById(R.id.rl_result).getBackground()).getCreatedFromResId());

		ListView modules = openList(diagnosis);
		View battery = modules.getAdapter().getView(0, null, modules);
		// The faulty battery row shows diagnostic_results_icon2 instead of icon3.
		assertEquals(R.drawable.diagnostic_results_icon2, shadowOf(battery.findViewById(R.id.itemImage).getBackground()).getCreatedFromResId());

		// The next start of the main screen asks for the last diagnosis and warns of the fault.
		TabActivity next = App.login("s61user", S61MainActivity.class);
		App.waitFor(() -> App.shown(next, R.id.iv_warning));
	}

	/** The summary takes the worst module: a later module's repair advice keeps an earlier stop. */
	@Test
	public void summaryKeepsTheWorstModule() {
		// Sets the static model before the layout is built, and leaves it set for later tests in
		// this JVM.
		MainActivity.vehicleModel = "M1AEV";
		DiagnosisObj report = new DiagnosisObj();
		report.setICM("1");
		report.setBMS("0");
		DiagnosisListRelativeLayout list = new DiagnosisListRelativeLayout(RuntimeEnvironment.getApplication(), null);
		list.setData(report);
		assertEquals("建议靠边停车，拨打急救电话，等待救援。", ((TextView) list.findViewById(R.id.tv_info)).getText().toString());
	}

	private static ListView openList(Activity diagnosis) {
		// The info row only becomes visible once a result has arrived; tapping it shows the
		// ListView.
		App.waitFor(() -> diagnosis.findViewById(R.id.ll_showinfor).getVisibility() == View.VISIBLE);
		diagnosis.findViewById(R.id.ll_showinfor).performClick();
		return (ListView) diagnosis.findViewById(R.id.lv);
	}
}
