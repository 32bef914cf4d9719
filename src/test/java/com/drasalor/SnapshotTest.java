/*
 * Robolectric tests of the photo wall, driven through the real windows rather than by calling the
 * wall directly. Each test first writes blank PNG files into a user's snapshot folder on external
 * storage. photoWall then logs alice in and reaches the wall through the main grid and the account
 * menu, asserting each window on the way. The tests check which files become cells, open one in
 * the zoomable viewer and use back, and delete one through the long-press dialog. Window names
 * come from Start.shown.
 */
package com.drasalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.ui.TouchImageView;
import com.fenvizo.monitor.util.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SnapshotTest extends AppTestBase {

	/** Saves a w x h PNG as a snapshot of user, where the snapshot job keeps them. */
	private File snapshot(String user, String name, int w, int h) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Monitor/SNAPSHOT/" + user);
		// The result of mkdirs is ignored: it returns false when the folder already exists, so a
		// second snapshot for the same user still works.
		dir.mkdirs();
		File f = new File(dir, name);
		// ImageIO always writes PNG data, whatever the file name, so notes.txt holds a valid
		// image. The wall can only tell it apart by its extension.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Logs alice in and opens the photo wall from the account window's mypicture row. */
	private GridView photoWall() {
		login("alice", "alice123");
		GridView main = activity.findViewById(R.id.gridview);
		// Position 5 of the main grid is the entry that opens the account menu, as the next
		// assertion confirms.
		main.performItemClick(null, 5, 5);
		assertEquals("MainIndexSlipMenuWindow", Start.shown(activity));
		ListView rows = views(current(), ListView.class).get(0);
		// The title of row 3 is checked before the click, so a reordered menu fails here instead
		// of silently opening some other window.
		assertEquals(string(R.string.mypicture), ((Map<?, ?>) rows.getAdapter().getItem(3)).get("title"));
		rows.performItemClick(null, 3, 3);
		assertEquals("PhotoWallWindow", Start.shown(activity));
		// The lookup runs after the window switch, because the wall reuses the gridview id.
		return activity.findViewById(R.id.gridview);
	}

	@Test
	public void theWallShowsOnlyTheUsersSavedPictures() throws IOException {
		File a = snapshot("alice", "a.png", 64, 48);
		File b = snapshot("alice", "b.PNG", 64, 48);
		snapshot("alice", "notes.txt", 1, 1);
		snapshot("bob", "c.png", 64, 48);
		GridView grid = photoWall();
		// Two cells means a.png and b.PNG: the upper-case extension is accepted, notes.txt is
		// rejected although it holds PNG data, and bob's file lives in another folder. Adapter
		// items are file paths; they are compared as sets because the order is not fixed.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())),
				new HashSet<>(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1))));
		// With a null convertView, getView builds a fresh cell. A non-null drawable shows that the
		// file was decoded.
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertNotNull(cell.getDrawable());
	}

	@Test
	public void anEmptyFolderGivesAnEmptyWall() {
		LoginModel.getInstance().release();
		assertNull(FileUtils.getFileName()); // no user, no folder
		GridView grid = photoWall();
		// No snapshot is written in this test, so alice has no pictures, and the wall then leaves
		// the grid with no adapter at all rather than an empty one.
		assertNull(grid.getAdapter());
	}

	@Test
	public void tappingASnapshotShowsItZoomableUpToItsMaxAndBackReturnsToTheWall() throws IOException {
		snapshot("alice", "a.png", 160, 120);
		GridView grid = photoWall();
		grid.performItemClick(null, 0, 0);
		assertEquals("PictureViewWindow", Start.shown(activity));
		TouchImageView img = views(current(), TouchImageView.class).get(0);
		assertEquals(160, img.getDrawable().getIntrinsicWidth());
		assertEquals(4f, img.getMaxZoom(), 0f);
		// The fitted scale depends on the laid-out size, so the test waits for layout before
		// reading it.
		waitFor(() -> img.getWidth() > 0);
		float fit = img.getFitScale();

		// two fingers far apart stop at max zoom, brought together they stop at the fitted size
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index 1 is shifted into the action's index bits. This places a second finger
		// at (140,100), 40 px from the first.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
		// The span grows from 40 to 1000 px, a factor of 25, far past the 4x limit, so the scale
		// stops at fit*4.
		touch(img, MotionEvent.ACTION_MOVE, 0, 100, 1000, 100);
		assertEquals(fit * 4, scale(img), 0.001f);
		// Shrinking the span from 1000 to 20 px would scale far below the fitted size, so the
		// scale stops at fit.
		touch(img, MotionEvent.ACTION_MOVE, 110, 100, 130, 100);
		assertEquals(fit, scale(img), 0.001f);

		// The back key is delivered straight to the activity's onKeyDown, not through the view
		// tree.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("PhotoWallWindow", Start.shown(activity));
	}

	@Test
	public void deletingASnapshotRemovesItsFileAndCell() throws IOException {
		File a = snapshot("alice", "a.png", 64, 48);
		File b = snapshot("alice", "b.png", 64, 48);
		GridView grid = photoWall();
		// Grid children exist only after layout, and getChildAt below needs them.
		waitFor(() -> grid.getChildCount() == 2);
		String pressed = (String) grid.getAdapter().getItem(1);
		grid.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.delete), menu.getListView().getAdapter().getItem(0).toString());
		menu.getListView().performItemClick(null, 0, 0);

		assertFalse(new File(pressed).exists());
		assertTrue((pressed.equals(a.getPath()) ? b : a).exists());
		// The adapter count changes at once, but the child views only change after the next
		// layout, hence the wait that follows.
		assertEquals(1, grid.getAdapter().getCount());
		waitFor(() -> grid.getChildCount() == 1);
	}

	/**
	 * Builds one pointer for each (x, y) pair, with ids 0, 1, and so on. For example, four floats
	 * give two pointers.
	 */
	private static void touch(TouchImageView v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Arguments after coords: metaState 0, buttonState 0, x and y precision 1, then deviceId,
		// edgeFlags, source and flags all 0. Down and event times are 0.
		MotionEvent ev = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(ev);
		// dispatchTouchEvent handles the event synchronously, so the event can be recycled right
		// after.
		ev.recycle();
	}

	private static float scale(ImageView v) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		// Only MSCALE_X is read, which assumes the zoom keeps x and y scale equal.
		return values[Matrix.MSCALE_X];
	}
}
