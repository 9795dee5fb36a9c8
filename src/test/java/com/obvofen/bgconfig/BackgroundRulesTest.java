package com.obvofen.bgconfig;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obvofen.host.AppHost;
import com.obvofen.rootview1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/** Job 12: "AM" firmware alone, at 5 V, gives no background mode. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {
	@Test
	public void amFirmwareAtFiveVoltsHasNoBackgroundMode() throws Exception {
		File box = File.createTempFile("box", ".txt");
		FileWriter w = new FileWriter(box);
		w.write("include " + box.getParentFile().toPath().relativize(
				new File("stubs/phware/bgbox.txt").getAbsoluteFile().toPath()) + "\nvoltage 5\n");
		w.close();
		AppHost host = AppHost.launch(box.getPath());
		host.settle(2000, 30000);
		host.top().onBackPressed();
		host.run(500);
		ListView more = (ListView) host.tab("more").findViewById(R.id.item_list);
		assertEquals(4, more.getCount());
	}
}
