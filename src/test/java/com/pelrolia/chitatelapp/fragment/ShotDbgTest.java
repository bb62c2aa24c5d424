package com.pelrolia.chitatelapp.fragment;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.graphics.*;
import android.view.View;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.MainActivity;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import java.io.FileOutputStream;
import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotDbgTest {
	@Test public void t() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (int i = 0; i < 5; i++) BookDataTable.insertBook(app, "/tmp/" + i + ".txt", "Книга номер " + i, "Иван Автор", "" + i, i % 2 == 0);
		BookmarkTable.insertBookmark(app, -1, "c", "t", 0.6f);
		app.getSharedPreferences("APP_SHARED_PREFS", 0).edit().putBoolean("IS_FIRST_START", false).putBoolean("SHOW_WELCOME", false).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		shot(a, "/tmp/shelfdbg/shelf.png");
		shadowOf(a).clickMenuItem(R.id.shelfEditAction);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		android.widget.GridView g = (android.widget.GridView) a.findViewById(R.id.booksGridView);
		g.performItemClick(g.getChildAt(1), 1, 2);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		shot(a, "/tmp/shelfdbg/edit.png");
	}
	void shot(MainActivity a, String f) throws Exception {
		View s = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream(f); b.compress(Bitmap.CompressFormat.PNG, 100, o); o.close();
	}
}
