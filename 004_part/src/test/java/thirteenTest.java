/*
 * Drives the thirteen applet in an AppletFrame with synthetic clicks, then checks its two-row grid
 * ba, the stock te and the discard di. A king leaves alone, and two cards whose ranks sum to 13
 * leave together, with emptied slots refilled from the top of the stock. rank maps card numbers
 * 1..52 to 1..13. footerSpellsTheName captures drawn text through a DebugGraphics subclass, and
 * tearDown restores the static msgfl, backnum and chngfl.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class thirteenTest {
	thirteen ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new thirteen();
		fr = new AppletFrame(ap, 700, 480);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		thirteen.msgfl = true;
		thirteen.backnum = 1;
		thirteen.chngfl = false;
	}

	// 場札 (行 i, 列 j) をクリックする
	void click(int i, int j) {
		// Columns are cdw+w apart and rows cdh+h apart; +5 with zx and zy hits inside the card.
		int x = ap.bax + j * (thirteen.cdw + ap.w) + 5 + ap.zx;
		int y = ap.bay + i * (thirteen.cdh + ap.h) + 5 + ap.zy;
		ap.mousePressed(new MouseEvent(ap, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		ap.mouseReleased(new MouseEvent(ap, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	// 場札を cards (上の行から、0 は空き) に、山札を stock (最後が一番上) にする
	void board(int[] cards, int... stock) {
		// cards fills the top row of five first (row k/5, column k%5), then the bottom row.
		for (int k = 0; k < 10; k++) ap.ba[k / 5][k % 5] = cards[k];
		// The last stock entry is the top, so it is the card the next refill takes.
		for (int i = 0; i < 42; i++) ap.te[i] = i < stock.length ? stock[i] : 0;
		ap.tenum = stock.length;
		ap.di[0] = ap.di[1] = 0;
		ap.chofl = false;
	}

	int rank(int c) {
		// For example, 20 gives 19%13+1 = 7, and 26 gives 13.
		return (c - 1) % 13 + 1;
	}

	@Test
	public void newDealAlwaysShowsAKingOrAPairOfThirteen() {
		// The deal is random, so twenty deals are checked, and each must show a king or a pair
		// summing to 13.
		for (int n = 0; n < 20; n++) {
			ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
			boolean[] seen = new boolean[53];
			boolean move = false;
			for (int k = 0; k < 10; k++) {
				int c = ap.ba[k / 5][k % 5];
				seen[c] = true;
				if (rank(c) == 13) move = true;
				// Comparing each card with every card, itself included, does no harm, since no
				// rank doubled makes 13.
				for (int l = 0; l < 10; l++) if (rank(c) + rank(ap.ba[l / 5][l % 5]) == 13) move = true;
			}
			for (int i = 0; i < 42; i++) seen[ap.te[i]] = true;
			for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
			assertTrue(move);
			assertEquals(42, ap.tenum);
			assertEquals(52, ap.banum);
		}
	}

	@Test
	public void kingGoesAlonePairOfThirteenGoesTogetherAndSlotsRefill() {
		board(new int[] {13, 6, 20, 2, 3, 4, 5, 8, 9, 10}, 30, 31, 32, 33);
		// banum 14 lets the final 11 show that one king and one pair were removed.
		ap.banum = 14;
		click(0, 0);
		assertEquals(13, ap.di[0]);
		// K♠ (13) goes alone to di[0], and slot (0,0) takes 33, the top of the stock.
		assertEquals(33, ap.ba[0][0]);
		assertEquals(3, ap.tenum);
		// 6 と 2 は 13 にならない：選択が外れるだけ
		click(0, 1);
		assertTrue(ap.chofl);
		click(0, 3);
		assertFalse(ap.chofl);
		assertEquals(6, ap.ba[0][1]);
		assertEquals(2, ap.ba[0][3]);
		// 6 and 20 (rank 7) make 13. Slot 1 refills with 32 and slot 2 with 31.
		click(0, 1);
		click(0, 2);
		assertFalse(ap.chofl);
		assertEquals(6, ap.di[0]);
		assertEquals(20, ap.di[1]);
		assertEquals(32, ap.ba[0][1]);
		assertEquals(31, ap.ba[0][2]);
		assertEquals(1, ap.tenum);
		assertEquals(11, ap.banum);
	}

	@Test
	public void lastCardsGoneWinAndNoMoveShowsTheMessage() throws Exception {
		board(new int[] {6, 20, 0, 0, 0, 38, 0, 0, 0, 0}, 1);  // 6♠ 7♥ / Q♦、山札 A♠
		ap.banum = 4;
		click(0, 0);
		click(0, 1);
		// The single stock card A♠ refills slot (0,1), so slot (0,0) stays empty.
		assertEquals(0, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][1]);
		assertEquals(0, ap.tenum);
		// Q♦ (38, rank 12) and A♠ make 13, which brings banum to 0 and wins.
		click(1, 0);
		click(0, 1);
		assertEquals(0, ap.ba[1][0]);
		assertEquals(0, ap.ba[0][1]);
		assertEquals(0, ap.banum);
		assertTrue(ap.finishfl);
		Thread t = ap.th;
		t.join(10000);
		assertEquals(17, ap.mtnum);
		// K も 13 になる組もない
		board(new int[] {1, 2, 3, 0, 0, 0, 0, 0, 0, 0});
		ap.banum = 3;
		click(0, 0);
		assertFalse(ap.finishfl);
		thirteen.msgfl = false;
		click(0, 1);
		assertTrue(ap.finishfl);
	}

	@Test
	public void footerSpellsTheName() {
		List<String> drawn = new ArrayList<>();
		BufferedImage img = new BufferedImage(700, 480, BufferedImage.TYPE_INT_RGB);
		// The anonymous DebugGraphics records each drawString text, so the test can search what
		// dspset draws.
		ap.dspset(new DebugGraphics(img.getGraphics()) {
			public void drawString(String s, int x, int y) {
				drawn.add(s);
			}
		});
		assertTrue(drawn.toString(), drawn.contains("T H I R T E E N  Ver1.1"));
	}

	/**
	 * The opener blocks on the modal dialog, so this polls every 50 ms for up to ten seconds.
	 */
	Dialog openDialog(Thread t) throws Exception {
		t.start();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing()) return (Dialog) w;
			Thread.sleep(50);
		}
		fail("no dialog");
		return null;
	}

	Component find(Dialog d, String label) {
		for (Component c : d.getComponents()) {
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、check を選んで、buttons を順に押す
	void setting(String shown, String check, String... buttons) throws Exception {
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetThn d = (SetThn) openDialog(t);
		// shown must already be checked, which proves the dialog reads the current msgfl.
		assertTrue(((Checkbox) find(d, shown)).getState());
		((Checkbox) find(d, check)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogStepsBackAndSetsMessage() throws Exception {
		ap.tenum = 0;
		setting("表示する", "表示しない", "戻　る", "キャンセル");
		assertTrue(thirteen.msgfl);
		assertEquals(1, thirteen.backnum);
		assertEquals(0, ap.tenum);
		// Execute applies the change and redeals (tenum back to 42); two back steps leave backnum
		// at backmax - 1.
		setting("表示する", "表示しない", "戻　る", "戻　る", "実　　　行");
		assertFalse(thirteen.msgfl);
		assertEquals(thirteen.backmax - 1, thirteen.backnum);
		assertEquals(42, ap.tenum);
		assertFalse(thirteen.chngfl);
		ap.tenum = 0;
		// Default sets msgfl true and backnum 1, whatever was checked, and redeals.
		setting("表示しない", "表示しない", "進　む", "既定値");
		assertTrue(thirteen.msgfl);
		assertEquals(1, thirteen.backnum);
		assertEquals(42, ap.tenum);
	}

	// ページを離れて戻る (stop, start) と、勝っていない盤に新しいスレッドは作られない
	@Test
	public void pageLeftAndRevisitedStartsNoThread() {
		// Without a win, stop followed by start creates no thread, and mtnum stays 2.
		ap.stop();
		ap.start();
		assertNull(ap.th);
		assertEquals(2, ap.mtnum);
	}
}
