package scratchvoices;
import static org.robolectric.Shadows.shadowOf;
import android.widget.ListView;
import android.view.View;
import com.pelrolia.chitatelapp.activity.VoiceActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class VoicesDebugTest {
	@Test public void dbg() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		com.pelrolia.chitatelapp.services.BookProcessorService service = Robolectric.setupService(com.pelrolia.chitatelapp.services.BookProcessorService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.pelrolia.chitatelapp.services.BookProcessorService.class), service.onBind(new android.content.Intent()));
		VoiceActivity a = Robolectric.buildActivity(VoiceActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		ListView l = a.findViewById(android.R.id.list);
		System.out.println("DBG list h=" + l.getHeight() + " children=" + l.getChildCount() + " count=" + l.getCount() + " dm=" + a.getResources().getDisplayMetrics());
		for (int i = 0; i < l.getChildCount(); i++) { View c = l.getChildAt(i); System.out.println("DBG child " + c.getClass().getSimpleName() + " h=" + c.getHeight() + " top=" + c.getTop()); if (c instanceof android.view.ViewGroup) dump((android.view.ViewGroup) c, "  "); }
	}
	static void dump(android.view.ViewGroup g, String ind) {
		for (int i = 0; i < g.getChildCount(); i++) { View c = g.getChildAt(i); System.out.println("DBG " + ind + c.getClass().getSimpleName() + " h=" + c.getHeight() + " w=" + c.getWidth()); if (c instanceof android.view.ViewGroup) dump((android.view.ViewGroup) c, ind + "  "); }
	}
}
