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

import java.io.FileOutputStream;

/**
 * The host's start of the app (not a test): runs the launcher activity under Robolectric, prints
 * what each screen shows and writes target/screen-N.png. -Dclicks="A,B" clicks, one after the
 * other, the views whose text is A, then B, following the activities they start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class AppRunner {

	@Test
	public void start() throws Exception {
		// -Dsql=file: statements (one a line, "--" comments) run before the start on "main", or on
		// the connection that prefixes them ("global|INSERT ...")
		if (System.getProperty("sql") != null)
			for (String SQL : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("sql")))) {
				String BD = SQL.matches("^\\w+\\|.*") ? SQL.substring(0, SQL.indexOf('|')) : null;
				if (!SQL.trim().isEmpty() && !SQL.startsWith("--"))
					com.zenvatix.siobase.data.database.gsGenericDataConnections.DataConnectionFindByName(BD == null ? "main" : BD).GetDatabase().execSQL(BD == null ? SQL : SQL.substring(BD.length() + 1));
			}
		Activity A = Robolectric.buildActivity(pMenu.class).setup().get();
		int N = 0;
		show(A, N);
		// "back" closes the screen and returns to the one that opened it
		java.util.ArrayDeque<Activity> BACK = new java.util.ArrayDeque<Activity>();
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
			View V = find(root(A), CLICK.trim());
			// else an item of the options menu with that title
			android.view.MenuItem M = null;
			if (V == null && A instanceof cSiodroidActivity && ((cSiodroidActivity) A).ActivityMenu != null)
				for (int i = 0; i < ((cSiodroidActivity) A).ActivityMenu.size(); i++)
					if (CLICK.trim().equals(String.valueOf(((cSiodroidActivity) A).ActivityMenu.getItem(i).getTitle())))
						M = ((cSiodroidActivity) A).ActivityMenu.getItem(i);
			System.out.println("== click: " + CLICK + (V == null && M == null ? " (not found)" : ""));
			if (V == null && M == null)
				break;
			if (V != null) {
				// a modal dialog that the click opens is answered by the next click
				IN_CLICK = true;
				UNTIL = System.currentTimeMillis() + 20000;
				ANSWERED = ShadowDialog.getLatestDialog();
				new Handler(Looper.getMainLooper()).post(ANSWER);
				click(V);
				// and so are those that work it starts behind a progress dialog opens
				UNTIL = System.currentTimeMillis() + 20000;
				new Handler(Looper.getMainLooper()).post(ANSWER);
				ShadowLooper.idleMainLooper();
				IN_CLICK = false;
			}
			else
				A.onOptionsItemSelected(M);
			ShadowLooper.idleMainLooper();
			Intent I = Shadows.shadowOf(A).getNextStartedActivity();
			if (I != null) {
				BACK.push(A);
				A = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(I.getComponent().getClassName()), I).setup().get();
			}
			show(A, ++N);
		}
		// lets queued print jobs go out
		Thread.sleep(2000);
	}

	private static String[] CLICKS;
	private static int NEXT;
	private static boolean IN_CLICK;
	private static Dialog ANSWERED;
	private static long UNTIL;
	private static final Runnable ANSWER = new Runnable() {
		@Override
		public void run() {
			Dialog D = ShadowDialog.getLatestDialog();
			// wait while work behind a progress dialog runs, or while the dialog answered closes
			if (D != null && D.isShowing() && (D instanceof android.app.ProgressDialog || D == ANSWERED) && System.currentTimeMillis() < UNTIL) {
				new Handler(Looper.getMainLooper()).post(this);
				return;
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
			new Handler(Looper.getMainLooper()).post(this);
			V.performClick();
		}
	};

	// the dialog that is showing, else the screen
	private static View root(Activity A) {
		Dialog D = ShadowDialog.getLatestDialog();
		return D != null && D.isShowing() ? D.getWindow().getDecorView() : A.getWindow().getDecorView();
	}

	// A row of a list is clicked through its list, as a touch would
	private static void click(View V) {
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
		if (V instanceof TextView && text.equals(((TextView) V).getText().toString()))
			return V.isClickable() || !(V.getParent() instanceof View) ? V : (View) V.getParent();
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++) {
				View R = find(((ViewGroup) V).getChildAt(i), text);
				if (R != null)
					return R;
			}
		return null;
	}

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
}
