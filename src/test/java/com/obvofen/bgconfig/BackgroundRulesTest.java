/*
 * Builds a copy of bgbox.txt changed by a "voltage 5" line, launches it, leaves the scan screen
 * and expects only the four base More rows.
 */
package com.obvofen.bgconfig;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obvofen.host.AppHost;
import com.obvofen.host.UserSteps;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** "AM" firmware alone, at 5 V, gives no background mode. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {
	@Test
	public void amFirmwareAtFiveVoltsHasNoBackgroundMode() throws Exception {
		String box = UserSteps.box(new File("stubs/phware/bgbox.txt"), "voltage 5");
		AppHost host = AppHost.launch(box);
		UserSteps.leaveScan(host);
		ListView more = (ListView) host.tab("more").findViewById(R.id.item_list);
		assertEquals(4, more.getCount());
	}
}
