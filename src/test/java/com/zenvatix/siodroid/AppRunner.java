package com.zenvatix.siodroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The host's start of the app (not a test): runs the launcher activity under Robolectric, prints
 * what each screen shows and writes target/screen-N.png. -Dclicks="A,B" clicks, one after the
 * other, the views whose text is A, then B, following the activities they start (an implicit
 * intent, such as an e-mail, is printed); "A=x" types x into the edit field captioned A.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class AppRunner {

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // background tasks end before the screen is shown
		ANSWERS = new Handler(Looper.getMainLooper());
		seed(System.getProperty("seed"));
		// "back" closes the screen and returns to the one that opened it
		java.util.ArrayDeque<Activity> BACK = new java.util.ArrayDeque<Activity>();
		Activity A = next(Robolectric.buildActivity(pMenu.class).setup().get(), BACK);
		int N = 0;
		show(A, N);
		CLICKS = System.getProperty("clicks", "").split(",");
		for (; NEXT < CLICKS.length; NEXT++) {
			String CLICK = CLICKS[NEXT];
			if (CLICK.isEmpty())
				continue;
			if (CLICK.trim().equals("back") && !BACK.isEmpty()) {
				A.finish();
				show(A = BACK.pop(), ++N);
				continue;
			}
			String[] TECLEO = CLICK.split("=", 2);  // "Caption=text" types text into that edit field
			CAPTION = false;
			View V = TECLEO.length > 1 ? field(root(A), TECLEO[0].trim()) : find(root(A), TECLEO[0].trim());
			// else an item of the options menu with that title
			android.view.MenuItem M = null;
			if (V == null && A instanceof cSiodroidActivity && ((cSiodroidActivity) A).ActivityMenu != null)
				for (int i = 0; i < ((cSiodroidActivity) A).ActivityMenu.size(); i++)
					if (CLICK.trim().equals(String.valueOf(((cSiodroidActivity) A).ActivityMenu.getItem(i).getTitle())))
						M = ((cSiodroidActivity) A).ActivityMenu.getItem(i);
			System.out.println("== click: " + CLICK + (V == null && M == null ? " (not found)" : ""));
			if (V == null && M == null)
				break;
			if (V != null && TECLEO.length > 1)
				((EditText) V).setText(TECLEO[1].trim());
			else if (V != null) {
				// a modal dialog that the click opens is answered by the next click
				IN_CLICK = true;
				SCREEN = A;
				BEFORE = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
				UNTIL = System.currentTimeMillis() + 20000;
				ANSWERED = ShadowDialog.getLatestDialog();
				ANSWERS.post(ANSWER);
				click(V);
				// and so are those that work it starts behind a progress dialog opens
				UNTIL = System.currentTimeMillis() + 20000;
				ANSWERS.post(ANSWER);
				ShadowLooper.idleMainLooper();
				IN_CLICK = false;
			}
			else
				A.onOptionsItemSelected(M);
			ShadowLooper.idleMainLooper();
			Servicios(A);
			A = next(A, BACK);
			show(A, ++N);
		}
		// lets queued print jobs go out
		Thread.sleep(2000);
	}

	// A service that a click starts runs (Robolectric only records the start) until one stops it
	private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> SERVICIOS = new java.util.HashMap<>();

	private static void Servicios(Activity A) throws Exception {
		for (Intent S; (S = Shadows.shadowOf(A.getApplication()).getNextStoppedService()) != null; )
			if (SERVICIOS.containsKey(S.getComponent().getClassName()))
				SERVICIOS.remove(S.getComponent().getClassName()).destroy();
		for (Intent S; (S = Shadows.shadowOf(A.getApplication()).getNextStartedService()) != null; Thread.sleep(1000))
			SERVICIOS.put(S.getComponent().getClassName(), Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(S.getComponent().getClassName()), S).create().startCommand(0, 1));
	}

	private static String[] CLICKS;
	private static int NEXT;
	private static boolean IN_CLICK;
	private static Dialog ANSWERED;
	private static Handler ANSWERS;  // posts ANSWER, one copy queued at a time
	private static long UNTIL;
	private static final Runnable ANSWER = new Runnable() {
		@Override
		public void run() {
			ANSWERS.removeCallbacks(this);  // one at a time
			Dialog D = ShadowDialog.getLatestDialog();
			// wait while work behind a progress dialog runs, or while the dialog answered closes
			if (D != null && D.isShowing() && (D instanceof android.app.ProgressDialog || D == ANSWERED) && System.currentTimeMillis() < UNTIL) {
				ANSWERS.post(this);
				return;
			}
			// not there yet while what the click queued or started still runs (a dialog's listener, a task's or a thread's result may open it)
			boolean LAST = NEXT + 1 >= CLICKS.length;
			if (IN_CLICK && (LAST || D == null || !D.isShowing() || D == ANSWERED || find(D.getWindow().getDecorView(), CLICKS[NEXT + 1].trim()) == null)
					&& (working() && (LAST || find(SCREEN.getWindow().getDecorView(), CLICKS[NEXT + 1].trim()) == null) || !Looper.myQueue().isIdle())) {
				ANSWERS.post(this);
				return;
			}
			// a modal dialog (its form waits for it) left when the clicks run out is shown and closed, so the run ends
			if (IN_CLICK && LAST && D != null && D.isShowing() && D != ANSWERED && java.util.Arrays.toString(Thread.currentThread().getStackTrace()).contains("RunModal")) {
				print(D.getWindow().getDecorView());
				System.out.println("== closed, no click left");
				D.cancel();
			}
			if (!IN_CLICK || D == null || !D.isShowing() || D == ANSWERED || NEXT + 1 >= CLICKS.length)
				return;
			print(D.getWindow().getDecorView());
			View V = find(D.getWindow().getDecorView(), CLICKS[NEXT + 1].trim());
			System.out.println("== click in dialog: " + CLICKS[NEXT + 1] + (V == null ? " (not found)" : ""));
			if (V == null)
				return;
			NEXT++;
			ANSWERED = D;
			ANSWERS.post(this);
			click(V);
		}
	};

	private static Activity SCREEN;  // the screen clicked
	private static java.util.Set<Thread> BEFORE;  // the threads before the click

	// a thread that the click started still works (its result may open the dialog)
	private static boolean working() {
		for (Thread T : Thread.getAllStackTraces().keySet())
			if (!BEFORE.contains(T) && T.isAlive() && System.currentTimeMillis() < UNTIL)
				return true;
		return false;
	}

	// The screen after A: the activity that A started, else, when A has finished, the one under it
	private static Activity next(Activity A, java.util.ArrayDeque<Activity> back) throws Exception {
		Intent I = Shadows.shadowOf(A).getNextStartedActivity();
		if (I != null && I.getComponent() == null) {
			// an implicit intent (e-mail, share) is printed, not followed
			if (I.getParcelableExtra(Intent.EXTRA_INTENT) != null)
				I = I.getParcelableExtra(Intent.EXTRA_INTENT);
			StringBuilder S = new StringBuilder("== intent: " + I.getAction());
			if (I.getExtras() != null)
				for (String K : I.getExtras().keySet())
					S.append(", ").append(K).append('=').append(I.getExtras().get(K) instanceof Object[] ? java.util.Arrays.toString((Object[]) I.getExtras().get(K)) : I.getExtras().get(K));
			System.out.println(S);
			return next(A, back);
		}
		if (I != null) {
			back.push(A);
			return next(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(I.getComponent().getClassName()), I).setup().get(), back);
		}
		if (A.isFinishing() && !back.isEmpty()) {
			// the screen under it comes back to the front
			A = back.pop();
			androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(A);
		}
		return A;
	}

	private static boolean CAPTION;  // the caption was passed

	// the shown edit field that follows the caption (the field itself when the caption is its hint or text)
	private static View field(View V, String caption) {
		if (V.getVisibility() != View.VISIBLE)
			return null;
		if (V instanceof EditText && (CAPTION || caption.equals(((EditText) V).getText().toString()) || caption.equals(String.valueOf(((EditText) V).getHint()))))
			return V;
		CAPTION |= V instanceof TextView && caption.equals(((TextView) V).getText().toString());
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++) {
				View R = field(((ViewGroup) V).getChildAt(i), caption);
				if (R != null)
					return R;
			}
		return null;
	}

	// the dialog that is showing, else the screen
	private static View root(Activity A) {
		Dialog D = ShadowDialog.getLatestDialog();
		return D != null && D.isShowing() ? D.getWindow().getDecorView() : A.getWindow().getDecorView();
	}

	// A row of a list is clicked through its list, as a touch would (a view with its own click
	// listener takes the touch itself)
	private static void click(View V) {
		if (V.hasOnClickListeners()) {
			V.performClick();
			return;
		}
		for (View P = V; P.getParent() instanceof View; P = (View) P.getParent())
			if (P.getParent() instanceof AdapterView) {
				AdapterView<?> L = (AdapterView<?>) P.getParent();
				int POS = L.getPositionForView(P);
				L.performItemClick(P, POS, L.getItemIdAtPosition(POS));
				return;
			}
		V.performClick();
	}

	private static View find(View V, String text) {
		// a keypad's key by its code too (icon keys have no text)
		if (V instanceof com.zenvatix.siobase.components.gsKeyboardPanelKey && text.equals(((com.zenvatix.siobase.components.gsKeyboardPanelKey) V).getCode()))
			return V;
		if (V instanceof TextView && text.equals(((TextView) V).getText().toString()))
			return V.isClickable() || !(V.getParent() instanceof View) || V.getParent() instanceof AdapterView ? V : (View) V.getParent();
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++) {
				View R = find(((ViewGroup) V).getChildAt(i), text);
				if (R != null)
					return R;
			}
		return null;
	}

	private static int TOASTS;

	private static void show(Activity A, int n) throws Exception {
		ShadowLooper.idleMainLooper();
		View ROOT = A.getWindow().getDecorView();
		ROOT.jumpDrawablesToCurrentState();
		System.out.println("== screen " + n + ": " + A.getClass().getSimpleName() + (A.isFinishing() ? " (finished)" : ""));
		print(ROOT);
		if (root(A) != ROOT) {
			System.out.println("== dialog:");
			print(root(A));
		}
		if (ShadowToast.shownToastCount() > TOASTS)
			System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
		TOASTS = ShadowToast.shownToastCount();
		Bitmap B = Bitmap.createBitmap(ROOT.getWidth(), ROOT.getHeight(), Bitmap.Config.ARGB_8888);
		ROOT.draw(new Canvas(B));
		try (FileOutputStream OUT = new FileOutputStream(System.getProperty("buildDir", "target") + "/screen-" + n + ".png")) {
			B.compress(Bitmap.CompressFormat.PNG, 100, OUT);
		}
	}

	private static void print(View V) {
		if (V.getVisibility() != View.VISIBLE)
			return;
		if (V instanceof TextView && ((TextView) V).getText().length() > 0)
			System.out.println("  " + V.getClass().getSimpleName() + ": " + ((TextView) V).getText());
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++)
				print(((ViewGroup) V).getChildAt(i));
	}

	/**
	 * -Dseed=FILE: runs its lines "connection: SQL" (e.g. a catalogue and settings) before the start,
	 * then reads the session settings again. Lines starting with # are comments.
	 */
	static void seed(String file) throws Exception {
		if (file == null)
			return;
		for (String L : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file), java.nio.charset.StandardCharsets.UTF_8))
			if (!L.startsWith("#") && L.contains(": "))
				com.zenvatix.siobase.data.database.gsGenericDataConnections.DataConnectionFindByName(L.substring(0, L.indexOf(": "))).GetDatabase().execSQL(L.substring(L.indexOf(": ") + 2));
		cMain.LoadUsuario();
	}
}
