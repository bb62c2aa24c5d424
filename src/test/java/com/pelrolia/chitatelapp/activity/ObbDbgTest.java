package com.pelrolia.chitatelapp.activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ObbDbgTest {
	@Test public void t() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		System.out.println("OBB " + app.getObbDir() + " EXT " + app.getExternalFilesDir(null) + " ENV " + android.os.Environment.getExternalStorageDirectory() + " dirs " + java.util.Arrays.toString(app.getObbDirs()));
	}
}
