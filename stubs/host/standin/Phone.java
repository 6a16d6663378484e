package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the phone around the app, for the launcher and the tests: Android's activity stack (an activity
 * that is started is created and shown; one that finishes gives way to the one below, with its result), the clock
 * following real time, a person's touches and keys, and the screen as text. Intents for other apps go to the
 * {@link #outside} handlers (the WeChat stand-in) or are printed.
 */
public class Phone {
	/** Another app on the phone: answers an intent that leaves this app, or returns false. */
	public interface OutsideApp {
		boolean handle(Phone phone, Intent intent);
	}

	public final List<OutsideApp> outside = new ArrayList<>();
	public final List<Intent> outsideIntents = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> startedBy = new ArrayList<>();
	/** The activity on top that is resumed; the others are stopped. */
	private ActivityController<? extends Activity> resumed;
	private final Application app = RuntimeEnvironment.getApplication();
	private int toastsSeen;
	/** The SMS codes already shown, by phone number. */
	private final Map<String, String> smsSeen = new HashMap<>();
	private long lastReal = System.currentTimeMillis();

	public Phone() {
		// the phone's media player plays any sound the app gives it (the scanner's beep)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Grants every permission the manifest asks for, as a person allowing them. */
	public void grantPermissions() throws PackageManager.NameNotFoundException {
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts an activity of the app as if from the launcher or another activity, and lets the phone settle. */
	public Activity start(Intent intent) {
		open(intent);
		settle(300);
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) list.add(c.get());
		return list;
	}

	/** Lets the clock run for ms of real time, delivering what arrives and moving the activity stack. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			tick();
			try {
				Thread.sleep(Math.min(20, Math.max(0, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		tick();
	}

	/** Runs the main looper forward by the real time that passed, then handles started and finished activities. */
	public void tick() {
		for (int round = 0; round < 20; round++) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastReal)));
			lastReal = now;
			if (top() != null) frame(top().getWindow().getDecorView());
			if (!startNext() && !finishNext()) return;
		}
	}

	/** A frame of the screen: each shown view moves its scrolling on, as drawing it does (a banner page turning). */
	private static void frame(View v) {
		if (!v.isShown()) return;
		v.computeScroll();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
		}
	}

	private boolean startNext() {
		// Robolectric logs every start in two lists, the newest last: take each from both, oldest first
		if (shadowOf(app).peekNextStartedActivity() == null) return false;
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.add(0, i);
			shadowOf(app).getNextStartedActivityForResult();
		}
		for (Intent intent : started) go(intent);
		return true;
	}

	private void go(Intent intent) {
		ComponentName c = intent.getComponent();
		if (c != null && c.getPackageName().equals(app.getPackageName())) {
			open(intent);
		} else {
			outsideIntents.add(intent);
			boolean handled = false;
			for (OutsideApp o : outside) handled = handled || o.handle(this, intent);
			if (!handled) System.out.println("(to another app) " + intent);
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> below = resumed;
			if (below != null) below.pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			startedBy.add(intent);
			c.setup();
			resumed = c;
			createSurfaces(c.get().getWindow().getDecorView());
			if (below != null) below.stop();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's screen gives every SurfaceView of a new activity its surface. */
	private static void createSurfaces(View v) {
		if (v instanceof SurfaceView) {
			SurfaceView sv = (SurfaceView) v;
			for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
				cb.surfaceCreated(sv.getHolder());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	private boolean finishNext() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) continue;
			Intent request = startedBy.get(i);
			stack.remove(i);
			startedBy.remove(i);
			boolean wasResumed = c == resumed;
			if (wasResumed) {
				c.pause();
				resumed = null;
			}
			if (resumed == null && i == stack.size() && !stack.isEmpty() && !top().isFinishing()) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.restart();
				ShadowActivity finished = shadowOf(c.get());
				try {
					shadowOf(below.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
				} catch (RuntimeException notForResult) {
					// it was not started for a result
				}
				below.resume();
				resumed = below;
			}
			if (wasResumed) c.stop();
			c.destroy();
			return true;
		}
		return false;
	}

	// ---- the person's hands ----

	/** The shown dialog on top of the top activity (a finished or hidden activity's dialogs are gone), if any. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top())) return d;
		}
		return null;
	}

	/** The shown view with this id name: in the dialog on top if there is one (it covers the activity), else in the activity. */
	public View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) return withText(idName);
		View found = null;
		if (dialog() != null) found = find(dialog().getWindow().getDecorView(), id);
		else if (top() != null) found = find(top().getWindow().getDecorView(), id);
		if (found == null) throw new IllegalArgumentException("no shown view " + idName + (dialog() != null ? " in the dialog" : ""));
		return found;
	}

	/** The view a finger can reach: shown, enabled, and not under a shown view drawn above it that takes touches. */
	private View reach(String idName) {
		View v = view(idName);
		if (!v.isEnabled()) throw new IllegalStateException(idName + " is disabled");
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		for (View child = v; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
			ViewGroup parent = (ViewGroup) child.getParent();
			for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
				View o = parent.getChildAt(i);
				o.getLocationInWindow(at);
				if (o.isShown() && takesTouches(o) && x >= at[0] && x < at[0] + o.getWidth() && y >= at[1]
						&& y < at[1] + o.getHeight()) {
					throw new IllegalStateException(idName + " is covered by " + o.getClass().getSimpleName());
				}
			}
		}
		return v;
	}

	/** A view takes touches when it is clickable or handles them itself, as a sliding menu over the content does. */
	private static boolean takesTouches(View v) {
		if (v.isClickable() || v.isLongClickable()) return true;
		for (Class<?> c = v.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("onTouchEvent")) return true;
			}
		}
		return false;
	}

	private static View find(View v, int id) {
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** A shown view the app made without an id name, by its text or the first line of it. */
	private View withText(String text) {
		View root = dialog() != null ? dialog().getWindow().getDecorView()
				: top() == null ? null : top().getWindow().getDecorView();
		ArrayList<View> shown = new ArrayList<>();
		if (root != null) root.findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : shown) {
			if (v.isShown() && ((TextView) v).getText().toString().split("\n")[0].equals(text)) return v;
		}
		throw new IllegalArgumentException("no id named and no shown text " + text);
	}

	/**
	 * A tap: performs the view's click, or for a layout without its own click, taps its centre (a banner's page);
	 * a view the app made unclickable ignores it.
	 */
	public void click(String id) {
		View v = reach(id);
		if (v instanceof ViewGroup && !v.hasOnClickListeners()) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
			long down = SystemClock.uptimeMillis();
			touch(v.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
			touch(v.getRootView(), down, MotionEvent.ACTION_UP, x, y);
		} else if (v.isClickable()) {
			v.performClick();
		}
		settle(300);
	}

	public void type(String id, String text) {
		View v = reach(id);
		if (!v.isFocusable()) throw new IllegalStateException(id + " takes no input now");
		((TextView) v).setText(text);
		settle(100);
	}

	/** Taps row n of the list with this id (or of the list inside it). */
	public void item(String id, int n) {
		AdapterView<?> list = adapterView(reach(id));
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(n, null, list), n, adapter.getItemId(n));
		settle(300);
	}

	/** A finger pressed on the view's centre, moved by dx, dy pixels in steps, and lifted, through its window. */
	public void drag(String id, float dx, float dy) {
		View v = reach(id);
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			touch(root, down, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
		}
		touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
		settle(300);
	}

	/**
	 * The camera stand-in: shows the open camera a frame holding TEXT as a QR code and, where TEXT is plain ASCII,
	 * as a CODE_128 barcode too, then waits for the decoder.
	 */
	public void scan(String text) throws WriterException {
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		if (camera == null) throw new IllegalStateException("no camera is open");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		int side = Math.min(size.height / 2, size.width) - 20;
		draw(frame, size.width, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints),
				(size.width - side) / 2, 10);
		if (text.matches("[\\x20-\\x7e]+")) {
			draw(frame, size.width, new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.width - 40,
					size.height / 2 - 40), 20, size.height / 2 + 20);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		settle(800);
	}

	private static void draw(byte[] frame, int width, BitMatrix m, int left, int topRow) {
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) frame[(topRow + y) * width + left + x] = 0;
			}
		}
	}

	private static void touch(View v, long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A Back key press, to the dialog on top or else to the activity. */
	public void back() {
		Dialog d = dialog();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null) d.dispatchKeyEvent(e);
			else if (top() != null) top().dispatchKeyEvent(e);
		}
		settle(300);
	}

	/** Draws the current screen, with the dialog on top, into a PNG file. */
	public void shot(String file) throws IOException {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// ---- what the person sees ----

	/** The texts of the toasts shown since the last call. */
	public List<String> newToasts() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		List<String> texts = new ArrayList<>();
		for (Toast t : shown.subList(Math.min(toastsSeen, shown.size()), shown.size())) {
			if (t.getView() != null) texts.add(texts(t.getView()));
			else texts.add(String.valueOf(ReflectionHelpers.<CharSequence>getField(shadowOf(t), "text")));
		}
		toastsSeen = shown.size();
		return texts;
	}

	/** The screen as text: the activity, then each shown view of it or of the dialog on top, the new toasts and SMS. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("== ").append(top == null ? "(no activity: the app has closed)" : top.getClass().getSimpleName()).append(" ==\n");
		if (dialog() != null) {
			sb.append("[dialog]\n");
			describe(dialog().getWindow().getDecorView(), sb);
		} else if (top != null) {
			describe(top.findViewById(android.R.id.content), sb);
		}
		for (String t : newToasts()) sb.append("toast: ").append(t).append('\n');
		synchronized (Backend.class) {
			// the SMS codes the stand-in backend sent since, as the phone receiving them shows them
			for (Map.Entry<String, String> e : Backend.state().smsCodes.entrySet()) {
				if (!e.getValue().equals(smsSeen.put(e.getKey(), e.getValue()))) {
					sb.append("sms: ").append(e.getKey()).append(" 验证码 ").append(e.getValue()).append('\n');
				}
			}
		}
		return sb.toString();
	}

	private void describe(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		String name = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (name != null || (text != null && !text.isEmpty())) {
			sb.append("  ").append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
			if (text != null) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
			if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" [checked]");
			if (v instanceof WebView) sb.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
			sb.append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				sb.append("    row ").append(i).append(": ").append(texts(adapter.getView(i, null, list))).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The shown texts inside a view that is not attached (a list row, a toast), joined by " | ". */
	static String texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replace("\n", "\\n")
					+ (v instanceof Checkable && ((Checkable) v).isChecked() ? " [checked]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static AdapterView<?> adapterView(View v) {
		if (v instanceof AdapterView) return (AdapterView<?>) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> a = adapterView(((ViewGroup) v).getChildAt(i));
				if (a != null) return a;
			}
		}
		return null;
	}

	/** Waits in real time, up to ms, until the condition holds. */
	public boolean await(Predicate<Phone> condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.test(this)) {
			if (System.currentTimeMillis() > end) return false;
			settle(50);
		}
		return true;
	}
}
