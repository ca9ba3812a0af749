package com.obbevel.tile.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilerMasterTest {

	@Before
	public void server() throws Exception {
		StubServer.ensureStarted();
	}

	TilerMaster start() {
		ActivityController<TilerMaster> controller = Robolectric.buildActivity(TilerMaster.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void startShowsLevelOneBoardAndItsTwoPieces() throws Exception {
		TilerMaster game = start();
		GridView board = (GridView) game.findViewById(R.id.board);
		assertEquals(5, board.getNumColumns());
		assertEquals(25, board.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) game.findViewById(R.id.figures)).getChildCount());
		assertEquals("Level 1", ((TextView) game.findViewById(R.id.levelName)).getText().toString());
		View root = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/tilemaster-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
