/*
 * JUnit tests that drive a real fortress inside an AppletFrame by calling its mouse and action
 * handlers directly with built events, then check the board arrays. Helpers turn a column and card
 * position into pixel coordinates, and board() replaces the deal with a chosen layout so one rule
 * can be tested at a time. The rule flags are static fields shared by every instance, so tests
 * change them freely and tearDown puts the defaults back. The settings test runs the settings
 * button on a second thread, because the modal SetFrt it opens blocks until closed, while the test
 * thread finds the dialog and presses its controls.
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

public class fortressTest {
	fortress ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new fortress();
		fr = new AppletFrame(ap, 800, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Loading gets at most 10 seconds; setup fails if the thread is still alive or mtnum is
		// not 2, the state every test starts from.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// Statics outlive the instance, so without this a flag changed in one test would carry
		// into the next; the values match what SetFrt's defaults button writes.
		fortress.backnum = 1;
		fortress.stfl = 3;
		fortress.bafl = 2;
		fortress.sqfl = 0;
		fortress.msgfl = true;
		fortress.chngfl = false;
	}

	void mouse(int id, int[] p) {
		// Positions are shifted by zx and zy, so callers give coordinates relative to the board;
		// any id other than pressed or dragged is sent as a release.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, p[0] + ap.zx, p[1] + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	void click(int[] p) {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
	}

	/**
	 * One drag event at the target is enough between press and release.
	 */
	void drag(int[] p, int[] q) {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_DRAGGED, q);
		mouse(MouseEvent.MOUSE_RELEASED, q);
	}

	// 列 i の j 枚目 (0 は空の列)
	int[] at(int i, int j) {
		// Example: column 2, card 3 gives x = bax + 2*(cdw+w) + 5 and y = bay + 2*h + 2; the small
		// offsets put the point inside the card, and j 0 maps to the same place as j 1 so an empty
		// column can be hit.
		return new int[] {ap.bax + i * (fortress.cdw + ap.w) + 5, ap.bay + (Math.max(j, 1) - 1) * ap.h + 2};
	}

	int[] top(int i) {
		// ba[0][i] is the card count of column i, so this points at its last, uppermost card.
		return at(i, ap.ba[0][i]);
	}

	int[] found(int i) {
		// Foundations are two column widths apart: foundation 1 is at dix + 2*(cdw+w) + 5.
		return new int[] {ap.dix + i * 2 * (fortress.cdw + ap.w) + 5, ap.diy + 5};
	}

	// 台札の基準の数を difst に、10 列を cols (上から下へ) で決め、台札を空にする
	void board(int difst, int[]... cols) {
		for (int i = 0; i < 10; i++) {
			// All 31 rows are cleared first so no card of the previous layout stays under the new
			// count; columns not given in cols end up empty.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			int[] c = i < cols.length ? cols[i] : new int[0];
			ap.ba[0][i] = c.length;
			for (int j = 0; j < c.length; j++) ap.ba[j + 1][i] = c[j];
			ap.sqncheck(i, 2, true);
		}
		// Rows 0, 1 and 2 of di, filled by the tests below as suit, rank and card number, are
		// zeroed for all four foundations.
		for (int i = 0; i < 4; i++) ap.di[0][i] = ap.di[1][i] = ap.di[2][i] = 0;
		ap.difst = difst;
		ap.dinum = 0;
		ap.chofl = false;
	}

	void hint() {
		// A right-button click at allx+12, y 5 with no zx/zy shift; the first click must leave
		// chofl false and the second must set it, so a card ends up selected.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
	}

	@Test
	public void newDealMakesTenFaceUpColumns() {
		// dinum starts non-zero so that its check at the end shows the new deal reset it.
		ap.dinum = 10;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 10; i++) {
			// 6 + 6 + 8*5 = 52: columns 0 and 1 take six cards, the rest five, and each card 1..52
			// must appear once.
			assertEquals(i < 2 ? 6 : 5, ap.ba[0][i]);
			for (int j = 1; j <= ap.ba[0][i]; j++) seen[ap.ba[j][i]] = true;
		}
		for (int c = 1; c <= 52; c++) assertTrue(seen[c]);
		for (int i = 0; i < 4; i++) assertEquals(0, ap.di[2][i]);
		assertEquals(0, ap.difst);
		assertEquals(0, ap.dinum);
	}

	@Test
	public void firstFoundationCardFixesTheBaseAndPilesBuildUpInSuit() {
		// Cards are numbered 1..52, 13 per suit. Base 0 means none chosen yet, so the first card
		// played, the 7, sets difst to 7.
		board(0, new int[] {7}, new int[] {20}, new int[] {8}, new int[] {22}, new int[] {14});
		click(top(0));
		assertEquals(7, ap.di[2][0]);
		assertEquals(7, ap.difst);
		// 7♥ は 7♠ の上に置けず、9♥ は空の台札に置けない
		drag(top(1), found(0));
		drag(top(3), found(1));
		assertEquals(0, ap.di[2][1]);
		drag(top(1), found(1));
		assertEquals(20, ap.di[2][1]);
		click(top(2));
		assertEquals(8, ap.di[2][0]);
		// K の次は A
		ap.di[1][1] = 13;
		ap.di[2][1] = 26;
		click(top(4));
		assertEquals(14, ap.di[2][1]);
		// Four cards went up: 7, 20, 8 and 14; the 9 (card 22) stayed in column 3.
		assertEquals(4, ap.dinum);
		assertEquals(1, ap.ba[0][3]);
	}

	@Test
	public void cardsGoUpOrDownByOneUnderStfl() {
		// With stfl 3 from tearDown suit is ignored: 5 goes on 19 (a 6), 4 on 3, and the ace 14 on
		// the king 13, so ranks wrap.
		board(10, new int[] {5}, new int[] {19}, new int[] {4}, new int[] {3}, new int[] {13}, new int[] {14},
				new int[] {12}, new int[] {25}, new int[] {26}, new int[] {11});
		click(top(0));
		click(top(1));
		assertEquals(5, ap.ba[2][1]);
		click(top(2));
		click(top(3));
		assertEquals(4, ap.ba[2][3]);
		click(top(5));
		click(top(4));
		assertEquals(14, ap.ba[2][4]);
		// Q は 4 に重ならない
		click(top(6));
		click(top(3));
		assertFalse(ap.chofl);
		assertEquals(1, ap.ba[0][6]);
		// Same suit only: 25, a queen of the second suit, is refused on 11, while the first suit's
		// 12 is accepted.
		fortress.stfl = 0;
		drag(top(7), top(9));
		assertEquals(1, ap.ba[0][9]);
		drag(top(6), top(9));
		assertEquals(12, ap.ba[2][9]);
		// 25 on 26 is accepted; both are of the second suit, so the same-colour rule holds.
		fortress.stfl = 2;
		drag(top(7), top(8));
		assertEquals(25, ap.ba[2][8]);
	}

	@Test
	public void runsMoveAsSqflAllowsAndEmptyColumnsAsBaflAllows() {
		// Column 0 holds 13, 9, 21, 7, with 9, 8, 7 falling by one. Under sqfl 0 only the top card
		// moves, so dragging the 9 with cards on it is refused.
		board(10, new int[] {13, 9, 21, 7}, new int[] {49}, new int[] {22}, new int[] {26}, new int[] {5});
		drag(at(0, 2), top(1));
		assertEquals(1, ap.ba[0][1]);
		// sqfl 1 moves only a whole run: starting at 21 inside it fails, starting at the 9 moves
		// 9, 21, 7 onto 49, a 10.
		fortress.sqfl = 1;
		drag(at(0, 3), top(2));
		assertEquals(1, ap.ba[0][2]);
		drag(at(0, 2), top(1));
		assertEquals(4, ap.ba[0][1]);
		assertEquals(1, ap.ba[0][0]);
		// sqfl 2 lets a run be split: 21 and 7 move onto 22, leaving 49 and 9 in column 1.
		fortress.sqfl = 2;
		drag(at(1, 3), top(2));
		assertEquals(3, ap.ba[0][2]);
		assertEquals(2, ap.ba[0][1]);
		// bafl 0 refuses any card into an empty column; bafl 1 takes only kings, so 5 is refused
		// and 26 placed.
		fortress.bafl = 0;
		drag(top(4), at(5, 0));
		assertEquals(0, ap.ba[0][5]);
		fortress.bafl = 1;
		drag(top(4), at(5, 0));
		assertEquals(0, ap.ba[0][5]);
		drag(top(3), at(5, 0));
		assertEquals(26, ap.ba[1][5]);
		// 台札の一つ下: 基準が 10 なので 9
		fortress.bafl = 3;
		drag(top(4), at(6, 0));
		assertEquals(0, ap.ba[0][6]);
		drag(top(1), at(6, 0));
		assertEquals(9, ap.ba[1][6]);
		// bafl 2 lets any card, here the 5, into an empty column.
		fortress.bafl = 2;
		drag(top(4), at(7, 0));
		assertEquals(5, ap.ba[1][7]);
	}

	@Test
	public void lastCardWinsAndNoMoveShowsTheMessage() throws Exception {
		// Base 2, so the ace in column 0 cannot go up and clicking it only selects it.
		board(2, new int[] {1}, new int[] {3}, new int[] {5}, new int[] {7}, new int[] {9}, new int[] {11},
				new int[] {14}, new int[] {16}, new int[] {18}, new int[] {20});
		click(top(0));
		assertTrue(ap.chofl);
		assertFalse(ap.finishfl);
		// With msgfl off, the same click ends with finishfl true.
		fortress.msgfl = false;
		click(top(0));
		assertTrue(ap.finishfl);
		fortress.msgfl = true;
		// Every foundation is full except the first, which stops at the queen; the king 13 is the
		// 52nd card.
		board(1, new int[] {13});
		for (int i = 0; i < 4; i++) {
			ap.di[0][i] = i;
			ap.di[1][i] = i == 0 ? 12 : 13;
			ap.di[2][i] = i * 13 + ap.di[1][i];
		}
		ap.dinum = 51;
		click(top(0));
		assertEquals(52, ap.dinum);
		assertEquals(13, ap.di[2][0]);
		assertTrue(ap.finishfl);
		// The win carries on in another thread; mtnum is polled every 50 ms for up to 10 seconds
		// until it reaches 17.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsACardThatCanMove() {
		// The hint selects column 1, card 1 (the 19, a 6), and a click on column 0 lays it on the
		// 5, one rank below.
		board(10, new int[] {5}, new int[] {19});
		hint();
		assertEquals(1, ap.bfx);
		assertEquals(1, ap.bfy);
		click(top(0));
		assertEquals(19, ap.ba[2][0]);
	}

	// 空の列へのヒントは、そこへ移せるカード (最上枚か、シークエンス全体) を選ぶ
	@Test
	public void emptyColumnHintMarksTheCardToMoveThere() {
		// With sqfl 0 only the top 18 may move, so the hint points at row 2 and the click on the
		// empty column moves it alone; with sqfl 1 the run 18, 19 moves together and leaves the
		// 13.
		board(10, new int[0], new int[] {13, 18});
		hint();
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
		click(at(0, 0));
		assertEquals(18, ap.ba[1][0]);
		assertEquals(1, ap.ba[0][1]);
		fortress.sqfl = 1;
		board(10, new int[0], new int[] {13, 18, 19});
		hint();
		click(at(0, 0));
		assertEquals(2, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][1]);
	}

	/**
	 * Polls every 50 ms for up to 10 seconds and returns the first showing Dialog, failing if none
	 * appears.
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

	/**
	 * Only direct children are searched, which suffices because the dialog places every control
	 * itself with no nested container.
	 */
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
		// The join below checks that the handler returned once the dialog closed.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetFrt d = (SetFrt) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		// setState(true) on a grouped box also unchecks the rest of its group.
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// Buttons are pressed by calling the dialog's handler with the button as source, which is
		// what actionPerformed compares.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	void defaults() {
		assertEquals(1, fortress.backnum);
		assertEquals(3, fortress.stfl);
		assertEquals(2, fortress.bafl);
		assertEquals(0, fortress.sqfl);
		assertTrue(fortress.msgfl);
	}

	@Test
	public void settingsDialogWritesDefaultsOrNothing() throws Exception {
		// mine differs from the defaults in every group.
		String[] mine = {"同スート", "台札の一つ下", "シークエンス内", "表示しない"};
		ap.dinum = 10;
		// Next changes only the preview and cancel discards it with the boxes, so the defaults
		// remain and dinum 10 shows no new deal happened.
		setting(new String[] {"スート無関係", "何でも可能", "最上枚のみ", "表示する"}, mine, "進　む", "キャンセル");
		defaults();
		assertEquals(10, ap.dinum);
		// Execute after next stores back design 2 and all four choices; by the time the handler
		// returns chngfl is false again and a new deal was made, as dinum 0 and six cards in
		// column 0 show.
		setting(new String[0], mine, "進　む", "実　　　行");
		assertEquals(2, fortress.backnum);
		assertEquals(0, fortress.stfl);
		assertEquals(3, fortress.bafl);
		assertEquals(2, fortress.sqfl);
		assertFalse(fortress.msgfl || fortress.chngfl);
		assertEquals(0, ap.dinum);
		assertEquals(6, ap.ba[0][0]);
		ap.dinum = 10;
		// The dialog must open showing the choices just saved; defaults then restores the defaults
		// and also deals again.
		setting(mine, new String[0], "既定値");
		defaults();
		assertEquals(0, ap.dinum);
	}
}
