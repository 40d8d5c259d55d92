/*
 * Drives the oddeven applet in an AppletFrame with synthetic events, then checks its 3x3 grid ba,
 * the foundation tables dio and die, the table pile te and the start pile st. ev adds zx, zy and 5
 * pixels, so every helper can pass a card's top-left corner; gx, gy and ox turn grid and
 * foundation indexes into those corners. board wipes everything and places chosen grid and start
 * cards, so each test begins from a known position. tearDown restores the static rule flags.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class oddevenTest {
	oddeven ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new oddeven();
		fr = new AppletFrame(ap, 750, 480);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		oddeven.tefl = false;
		oddeven.bafl = false;
		oddeven.msgfl = true;
		oddeven.backnum = 1;
		oddeven.chngfl = false;
	}

	MouseEvent ev(int id, int x, int y) {
		// The +5 moves the point inside the card, so callers can pass corners.
		return new MouseEvent(ap, id, 0, 0, x + ap.zx + 5, y + ap.zy + 5, 1, false, MouseEvent.BUTTON1);
	}

	// 盤上の点 (カードの左上) をクリックする
	void click(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	void drag(int x, int y, int tx, int ty) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, x + 20, y + 20));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, tx, ty));
	}

	int gx(int i) {
		return ap.bax + i * (oddeven.cdw + ap.w);
	}

	int gy(int j) {
		return ap.bay + j * (oddeven.cdh + ap.h);
	}

	int ox(int i) {
		return ap.diox + i * (oddeven.cdw + ap.w);
	}

	// 盤を空にし、客拾いを cards (行ごと、0 は空欄) に、スタートを start にする
	void board(int[] cards, int... start) {
		// cards fills the grid row by row: k/3 is the row and k%3 the column.
		for (int k = 0; k < 9; k++) ap.ba[k / 3][k % 3] = cards[k];
		// Rows 0-2 of dio and die are cleared for all four columns, which empties both
		// foundations.
		for (int i = 0; i < 4; i++) for (int j = 0; j < 3; j++) ap.dio[j][i] = ap.die[j][i] = 0;
		for (int i = 0; i < 43; i++) ap.te[i] = ap.st[i] = 0;
		// stnum is the count, so each later start card lies above the earlier ones.
		for (int i = 0; i < start.length; i++) ap.st[i] = start[i];
		ap.stnum = start.length;
		ap.tenum = 0;
		ap.teset = 0;
		ap.dinum = 0;
		ap.chofl = false;
	}

	@Test
	public void newDealFillsTheGridAndTheTable() {
		ap.dinum = 5;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int k = 0; k < 9; k++) seen[ap.ba[k / 3][k % 3]] = true;
		for (int i = 0; i < 43; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(43, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(0, ap.dinum);
		// Row 2 of dio and die holds each foundation's top card, and it is 0 in every column after
		// a deal.
		for (int i = 0; i < 4; i++) assertEquals(0, ap.dio[2][i] + ap.die[2][i]);
	}

	@Test
	public void tableTurnsCardsAndTurnsBackOnceOrWithoutLimit() {
		board(new int[9], 5, 6, 7);
		// With an empty table, the first click turns the start pile back onto it (tenum 3, stnum
		// 0) and sets teset to 1.
		click(ap.tex, ap.tey);
		assertEquals(3, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(1, ap.teset);   // ×
		// Each click moves one table card back to the start pile; they return in their original
		// order, 5 first and 7 last.
		click(ap.tex, ap.tey);
		assertEquals(5, ap.st[0]);
		click(ap.tex, ap.tey);
		click(ap.tex, ap.tey);
		assertEquals(3, ap.stnum);
		assertEquals(7, ap.st[2]);
		// With tefl false, this click turns nothing back, and the table stays empty.
		click(ap.tex, ap.tey);
		assertEquals(0, ap.tenum);
		assertEquals(3, ap.stnum);
		// tefl true lifts the limit, so the pile turns back again, and a full cycle returns to
		// tenum 3 and stnum 0.
		oddeven.tefl = true;
		click(ap.tex, ap.tey);
		assertEquals(3, ap.tenum);
		click(ap.tex, ap.tey);
		click(ap.tex, ap.tey);
		click(ap.tex, ap.tey);
		click(ap.tex, ap.tey);
		assertEquals(3, ap.tenum);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void clickPlaysToFirstFittingFoundationAndDragTriesOne() {
		board(new int[] {2, 27, 16, 5, 0, 0, 0, 0, 0}, 14);  // 2♠ A♦ 3♥ 5♠ / A♥
		click(ap.stx, ap.sty);
		// A♥ (14) goes to dio column 0 and 2♠ to die column 0, the first column in each table that
		// fits.
		assertEquals(14, ap.dio[2][0]);
		assertEquals(0, ap.stnum);
		click(gx(0), gy(0));
		assertEquals(2, ap.die[2][0]);
		assertEquals(0, ap.ba[0][0]);
		// A drag tries only the dropped-on column: A♦ lands in dio column 2 although column 1 is
		// empty.
		drag(gx(1), gy(0), ox(2), ap.dioy);
		assertEquals(27, ap.dio[2][2]);
		assertEquals(0, ap.dio[2][1]);
		// 合わない列へのドラッグ、どこにも合わないカードのクリックは受け付けない
		drag(gx(2), gy(0), ox(1), ap.dioy);
		assertEquals(16, ap.ba[0][2]);
		click(gx(0), gy(1));
		assertEquals(5, ap.ba[1][0]);
		// 3♥ fits dio column 0 on A♥; four cards placed make dinum 4.
		drag(gx(2), gy(0), ox(0), ap.dioy);
		assertEquals(16, ap.dio[2][0]);
		assertEquals(4, ap.dinum);
	}

	@Test
	public void startCardGoesToAnEmptyGridSlotOnlyWithBafl() {
		// 9 is on top of the start pile. With bafl false, neither a click nor a drag may fill the
		// empty grid slot.
		board(new int[] {5, 0, 0, 0, 0, 0, 0, 0, 0}, 8, 9);
		click(ap.stx, ap.sty);
		assertTrue(ap.chofl);
		click(gx(1), gy(0));
		assertFalse(ap.chofl);
		assertEquals(0, ap.ba[0][1]);
		drag(ap.stx, ap.sty, gx(1), gy(0));
		assertEquals(0, ap.ba[0][1]);
		assertEquals(2, ap.stnum);
		// With bafl true, 9 fills slot (0,1) by click, and then 8 reaches (2,2) by drag.
		oddeven.bafl = true;
		click(ap.stx, ap.sty);
		click(gx(1), gy(0));
		assertEquals(9, ap.ba[0][1]);
		drag(ap.stx, ap.sty, gx(2), gy(2));
		assertEquals(8, ap.ba[2][2]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void fiftyTwoWinsAndNoMoveShowsTheMessage() throws Exception {
		board(new int[] {13, 0, 0, 0, 0, 0, 0, 0, 0});
		// Every odd table ends at K and every even table at Q, except spades, whose odd top is J
		// (11). The K♠ on the grid then completes 52.
		for (int s = 0; s < 4; s++) {
			ap.dio[0][s] = ap.die[0][s] = s;
			ap.dio[1][s] = s == 0 ? 11 : 13;
			ap.dio[2][s] = s * 13 + ap.dio[1][s];
			ap.die[1][s] = 12;
			ap.die[2][s] = s * 13 + 12;
		}
		ap.dinum = 51;
		click(gx(0), gy(0));
		assertEquals(13, ap.dio[2][0]);
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		Thread t = ap.th;
		t.join(10000);
		assertEquals(17, ap.mtnum);
		// テーブルが空で、戻しも使い切り、置けるカードもない
		board(new int[] {5, 7, 0, 0, 0, 0, 0, 0, 0}, 9);
		ap.teset = 1;
		click(gx(0), gy(0));
		assertFalse(ap.finishfl);
		ap.teset = 0;
		click(gx(0), gy(0));
		assertTrue(ap.finishfl);
		ap.teset = 1;
		oddeven.msgfl = false;
		click(gx(0), gy(0));
		assertTrue(ap.finishfl);
	}

	@Test
	public void hintMarksAFittingGridCardAndTheNextClickClearsIt() {
		// Start card 8 cannot be played, and A♣ (40) at row 2, column 1 fits. The hint therefore
		// reports bfpl 3, bfx 1 (column) and bfy 2 (row).
		board(new int[] {5, 7, 9, 0, 0, 0, 0, 40, 0}, 8);  // A♣ は 3 行目の中央
		ap.tenum = 10;
		rightClick();
		assertFalse(ap.chofl);
		rightClick();
		assertTrue(ap.chofl);
		assertEquals(3, ap.bfpl);
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
		// Clicking the hinted card only clears the hint; the second click plays A♣ to dio column
		// 0.
		click(gx(1), gy(2));
		assertFalse(ap.chofl);
		assertEquals(40, ap.ba[2][1]);
		click(gx(1), gy(2));
		assertEquals(40, ap.dio[2][0]);
		assertFalse(ap.chofl);
	}

	@Test
	public void hintWithBaflLooksPastAnEmptySlot() {
		// With bafl true, the empty slot (0,0) does not stop the search, and the hint still
		// reaches A♣.
		board(new int[] {0, 7, 9, 5, 6, 10, 11, 40, 12}, 8);  // - 7 9 / 5 6 10 / J A♣ Q
		ap.tenum = 10;
		oddeven.bafl = true;
		rightClick();
		rightClick();
		assertTrue(ap.chofl);
		assertEquals(3, ap.bfpl);
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
	}

	// 右上の角を右クリックする (2 回でヒント)
	void rightClick() {
		// x 725 lies near the right edge of the 750-pixel frame made in setUp.
		ap.mouseClicked(new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, 725, 5, 1, false, MouseEvent.BUTTON3));
	}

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

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、checks を選んで、buttons を順に押す
	void setting(String[] shown, String[] checks, String... buttons) throws Exception {
		// The button press runs on its own thread because actionPerformed returns only after the
		// dialog closes.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetOev d = (SetOev) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsAndSetsTheRules() throws Exception {
		// Non-default tefl and msgfl let shown prove the dialog reflects them; tenum 0 reveals
		// whether a redeal happened.
		oddeven.tefl = true;
		oddeven.msgfl = false;
		ap.tenum = 0;
		setting(new String[] {"制限なし", "不　可　能", "表示しない"}, new String[] {"２回のみ", "何でも可能"}, "進　む", "キャンセル");
		assertTrue(oddeven.tefl);
		assertFalse(oddeven.bafl);
		assertFalse(oddeven.msgfl);
		assertEquals(1, oddeven.backnum);
		assertEquals(0, ap.tenum);
		// Execute applies the choices and redeals, so tenum is 43 again.
		setting(new String[0], new String[] {"２回のみ", "何でも可能", "表示する"}, "進　む", "実　　　行");
		assertFalse(oddeven.tefl);
		assertTrue(oddeven.bafl);
		assertTrue(oddeven.msgfl);
		assertEquals(2, oddeven.backnum);
		assertEquals(43, ap.tenum);
		assertFalse(oddeven.chngfl);
		ap.tenum = 0;
		// Default restores tefl, bafl, msgfl and backnum 1, whatever was checked, and redeals.
		setting(new String[] {"２回のみ", "何でも可能", "表示する"}, new String[] {"制限なし", "表示しない"}, "戻　る", "既定値");
		assertFalse(oddeven.tefl);
		assertFalse(oddeven.bafl);
		assertTrue(oddeven.msgfl);
		assertEquals(1, oddeven.backnum);
		assertEquals(43, ap.tenum);
	}

	// ページを離れて戻る (stop, start) と、勝っていない盤に新しいスレッドは作られない
	@Test
	public void pageLeftAndRevisitedStartsNoThread() {
		// Without a win, stop followed by start creates no thread and leaves mtnum at 2.
		ap.stop();
		ap.start();
		assertNull(ap.th);
		assertEquals(2, ap.mtnum);
	}
}
