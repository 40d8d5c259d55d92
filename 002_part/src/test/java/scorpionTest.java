/*
 * Drives the scorpion applet in an AppletFrame with synthetic clicks, drags and dialog presses,
 * then checks its column arrays ba, op and sq. Each column keeps its card count in ba[0][c] and
 * its cards top to bottom in the rows below. op[c] holds the first face-up row, and col rebuilds
 * one column and then calls sqncheck so the run data matches the new cards. tearDown resets every
 * static rule flag, because tests change them and static fields outlive the applet instance.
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

public class scorpionTest {
	scorpion ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new scorpion();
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
		scorpion.tefl = true;
		scorpion.bafl = 1;
		scorpion.sqfl = 2;
		scorpion.stfl = 0;
		scorpion.msgfl = true;
		scorpion.backnum = 1;
		scorpion.chngfl = false;
	}

	// 列 c の row 行目 (0 は空き列) の上の点
	int px(int c) {
		// Columns are cdw+w apart. The +5 and the zx offset land just inside the column's left
		// edge, in event coordinates.
		return ap.bax + c * (scorpion.cdw + ap.w) + 5 + ap.zx;
	}

	int py(int c, int row) {
		int mai = ap.ba[0][c];
		// Past dspm cards the overlap shrinks to fit disth. For example, if disth were 300, an
		// 11-card column gives 300/10+1 = 31 pixels; otherwise the step is h.
		int dsh = mai > ap.dspm ? ap.disth / (mai - 1) + 1 : ap.h;
		// Row 0 points at the empty slot's top edge; row n lands 3 pixels into the nth card.
		return (row < 1 ? ap.bay + 5 : ap.bay + (row - 1) * dsh + 3) + ap.zy;
	}

	MouseEvent ev(int id, int x, int y) {
		return new MouseEvent(ap, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	void clickAt(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	// 列 c の row 行目をクリックする (row 0 は一番下のカード)
	void click(int c, int row) {
		// A row of 0 is turned into ba[0][c], the column's last card.
		clickAt(px(c), py(c, row == 0 ? ap.ba[0][c] : row));
	}

	void drag(int c, int row, int to) {
		int x = px(c), y = py(c, row);
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		// A MOUSE_DRAGGED event comes between press and release, and the release falls on the
		// target column's last card.
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, x + 20, y + 20));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, px(to), py(to, ap.ba[0][to])));
	}

	// 列 c に cards を上から置き、op 行目から表にする
	void col(int c, int op, int... cards) {
		// All 31 rows (the count plus up to 30 cards) are cleared, so no cards from a longer
		// column are left behind.
		for (int j = 0; j < 31; j++) ap.ba[j][c] = 0;
		ap.ba[0][c] = cards.length;
		for (int j = 0; j < cards.length; j++) ap.ba[j + 1][c] = cards[j];
		ap.op[c] = op;
		// sqncheck recomputes the run after these direct array edits; the face-down test reads its
		// result in sq.
		ap.sqncheck(c);
	}

	// 全列を空にし、山札も空にする
	void empty() {
		for (int c = 0; c < 7; c++) col(c, 0);
		ap.tenum = 0;
		ap.chofl = false;
	}

	@Test
	public void newDealHasSevenColumnsOfSevenAndThreeInStock() {
		// Starting from tenum 0, the later assertion of 3 proves the deal refilled the stock.
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 7; i++) {
			assertEquals(7, ap.ba[0][i]);
			// Columns 0-3 start with three face-down cards (op 4); columns 4-6 are fully face up
			// (op 1).
			assertEquals(i < 4 ? 4 : 1, ap.op[i]);
			for (int j = 1; j <= 7; j++) seen[ap.ba[j][i]] = true;
		}
		assertEquals(3, ap.tenum);
		for (int i = 0; i < 3; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
	}

	@Test
	public void stockDealsOneCardAClickOrAllAtOnce() {
		// With tefl true, the value tearDown restores, one click at the stock deals its three
		// cards to columns 0-2.
		int sx = ap.tex + 5 + ap.zx, sy = ap.tey + 5 + ap.zy;
		clickAt(sx, sy);
		assertEquals(0, ap.tenum);
		for (int i = 0; i < 3; i++) {
			assertEquals(8, ap.ba[0][i]);
			assertEquals(ap.te[i], ap.ba[8][i]);
		}
		assertEquals(7, ap.ba[0][3]);
		// With tefl false, each click deals one card from the end of te to the next column in
		// turn.
		scorpion.tefl = false;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		clickAt(sx, sy);
		assertEquals(2, ap.tenum);
		assertEquals(8, ap.ba[0][0]);
		assertEquals(ap.te[2], ap.ba[8][0]);
		assertEquals(7, ap.ba[0][1]);
		clickAt(sx, sy);
		assertEquals(1, ap.tenum);
		assertEquals(ap.te[1], ap.ba[8][1]);
		assertEquals(7, ap.ba[0][2]);
	}

	@Test
	public void clickAndDragMoveRunsAndUncoveredCardTurnsUp() {
		empty();
		col(0, 1, 11);         // J♠
		col(1, 2, 16, 10, 9);  // 3♥ (裏), 10♠, 9♠
		col(2, 1, 8);          // 8♠
		// 合わないカードには置けない
		click(2, 0);
		assertTrue(ap.chofl);
		click(0, 0);
		assertFalse(ap.chofl);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][2]);
		// クリックで 10♠ からの並びを J♠ へ、裏の 3♥ が表になる
		click(1, 2);
		click(0, 0);
		assertEquals(3, ap.ba[0][0]);
		assertEquals(10, ap.ba[2][0]);
		assertEquals(9, ap.ba[3][0]);
		assertEquals(1, ap.ba[0][1]);
		assertEquals(1, ap.op[1]);
		// ドラッグで 8♠ を 9♠ へ
		drag(2, 1, 0);
		assertEquals(4, ap.ba[0][0]);
		assertEquals(8, ap.ba[4][0]);
		assertEquals(0, ap.ba[0][2]);
	}

	@Test
	public void runLeadFollowsSqflAndEmptyColumnFollowsBafl() {
		empty();
		// Rows 2-4 hold 10♠ 9♠ 8♠, a run below 5♥.
		col(1, 1, 18, 10, 9, 8);  // 5♥, 10♠, 9♠, 8♠
		col(2, 1, 43, 26);        // 4♣, K♥
		// 並びの先頭 (2 行目) と途中 (3 行目) を選べるか
		boolean[][] want = {{false, false}, {true, false}, {true, true}};
		for (int s = 0; s < 3; s++) {
			scorpion.sqfl = s;
			for (int r = 2; r <= 3; r++) {
				click(1, r);
				assertEquals(want[s][r - 2], ap.chofl);
				ap.chofl = false;
			}
		}
		scorpion.sqfl = 2;
		// With bafl 0, neither the 9♠ 8♠ run nor K♥ may move into empty column 0.
		scorpion.bafl = 0;
		click(1, 3);
		click(0, 0);
		click(2, 0);
		click(0, 0);
		assertEquals(0, ap.ba[0][0]);
		// With bafl 1, the empty column refuses the run starting at 9♠ but accepts K♥ (26).
		scorpion.bafl = 1;
		click(1, 3);
		click(0, 0);
		assertEquals(0, ap.ba[0][0]);
		drag(2, 2, 0);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(26, ap.ba[1][0]);
		assertEquals(1, ap.op[0]);
		// With bafl 2, any run, here 9♠ 8♠, may fill an empty column.
		scorpion.bafl = 2;
		drag(1, 3, 3);
		assertEquals(2, ap.ba[0][3]);
		assertEquals(9, ap.ba[1][3]);
		assertEquals(2, ap.ba[0][1]);
	}

	@Test
	public void fourFullColumnsWinAndNoMoveShowsTheMessage() throws Exception {
		empty();
		int[][] c = new int[4][13];
		// c[s] lists suit s from K down to A, e.g. c[0] = 13, 12, …, 1. Column 3 gets every card
		// but its ace, and A♣ (40) completes it.
		for (int s = 0; s < 4; s++) for (int r = 0; r < 13; r++) c[s][r] = s * 13 + 13 - r;
		for (int s = 0; s < 3; s++) col(s, 1, c[s]);
		col(3, 1, java.util.Arrays.copyOf(c[3], 12));
		col(4, 1, 40);  // A♣
		click(4, 0);
		click(3, 0);
		assertEquals(13, ap.ba[0][3]);
		// Four full suits count as 52, which sets finishfl and starts the thread that takes mtnum
		// to 17.
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		Thread t = ap.th;
		t.join(10000);
		assertEquals(17, ap.mtnum);
		// 山札も動かせる手もないと「これ以上、置けません」
		empty();
		col(0, 1, 1);
		col(1, 1, 14);
		col(2, 1, 27);
		click(0, 0);
		assertFalse(ap.finishfl);
		ap.tenum = 3;
		click(0, 0);
		assertTrue(ap.finishfl);
		ap.tenum = 0;
		scorpion.msgfl = false;
		click(0, 0);
		assertTrue(ap.finishfl);
	}

	@Test
	public void hintSelectsAMovableRunAndTargetClickMovesIt() {
		empty();
		col(0, 1, 5);       // 5♠
		col(1, 1, 22, 4);   // 9♥, 4♠
		// Two right clicks at allx+12 give the hint. It selects column 1 row 2 (4♠), and the next
		// click puts it on 5♠.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
		click(0, 0);
		assertEquals(2, ap.ba[0][0]);
		assertEquals(4, ap.ba[2][0]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void faceDownCardNeverJoinsTheRun() {
		empty();
		col(0, 1, 11);        // J♠
		col(1, 2, 10, 9, 8);  // 10♠ (裏), 9♠, 8♠
		// Row 1 is face down (op 2), so sqncheck starts the run at row 2, not at the hidden 10♠.
		assertEquals(2, ap.sq[1]);
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		ap.mouseClicked(r);
		// The only match, 10♠ onto J♠, needs the face-down card, so the hint selects nothing and
		// the click moves nothing.
		assertFalse(ap.chofl);
		click(0, 0);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(3, ap.ba[0][1]);
		assertEquals(2, ap.op[1]);
		assertFalse(ap.finishfl);
	}

	/**
	 * The opening thread blocks while the modal dialog shows, so this polls the window list every
	 * 50 ms for up to ten seconds.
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

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、checks を選んで、buttons を順に押す
	void setting(String[] shown, String[] checks, String... buttons) throws Exception {
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetScp d = (SetScp) openDialog(t);
		// shown checks that the dialog opens with these options already selected, matching the
		// current static flags.
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsAndSetsTheRules() throws Exception {
		// Non-default flags are set first so that shown can prove the dialog reads them. tenum 0
		// reveals whether a redeal happened.
		scorpion.tefl = false;
		scorpion.bafl = 0;
		scorpion.sqfl = 1;
		scorpion.msgfl = false;
		ap.tenum = 0;
		setting(new String[] {"1枚ずつ", "移動不可", "シークエンス全体", "表示しない"},
				new String[] {"全　　て", "任　　　意"}, "進　む", "キャンセル");
		assertFalse(scorpion.tefl);
		assertEquals(0, scorpion.bafl);
		assertEquals(1, scorpion.sqfl);
		assertFalse(scorpion.msgfl);
		assertEquals(1, scorpion.backnum);
		assertEquals(0, ap.tenum);
		// Execute applies the checks and redeals, so the stock is back to 3. The forward step
		// makes backnum 2.
		setting(new String[0], new String[] {"全　　て", "任　　　意", "最上枚のみ", "表示する"}, "進　む", "実　　　行");
		assertTrue(scorpion.tefl);
		assertEquals(2, scorpion.bafl);
		assertEquals(0, scorpion.sqfl);
		assertTrue(scorpion.msgfl);
		assertEquals(2, scorpion.backnum);
		assertEquals(3, ap.tenum);
		assertFalse(scorpion.chngfl);
		ap.tenum = 0;
		setting(new String[] {"全　　て", "任　　　意", "最上枚のみ", "表示する"},
				new String[] {"1枚ずつ", "表示しない"}, "戻　る", "既定値");
		assertTrue(scorpion.tefl);
		assertEquals(1, scorpion.bafl);
		assertEquals(2, scorpion.sqfl);
		assertTrue(scorpion.msgfl);
		assertEquals(1, scorpion.backnum);
		assertEquals(3, ap.tenum);
	}
}
