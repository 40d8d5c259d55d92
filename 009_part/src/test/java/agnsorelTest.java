/*
 * Exercises agnsorel inside an AppletFrame: each test waits for the loading thread, then helpers
 * overwrite columns, foundations and stock so it starts from a chosen layout before mouse and
 * action events go to the game's handlers. Card numbers follow the scheme found writes out, suit
 * (num-1)/13 and rank (num-1)%13+1. The tests cover the deal, stock dealing, foundations built
 * from the start rank with 13 followed by 1, column moves under stfl, sqfl and bafl, the win and
 * no-move states, the hint, the SetAgs dialog and a stop/start cycle. tearDown resets the shared
 * statics to the values the default button writes.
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

public class agnsorelTest {
	agnsorel ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new agnsorel();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		agnsorel.stfl = 2;
		agnsorel.bafl = 3;
		agnsorel.sqfl = 1;
		agnsorel.msgfl = true;
		agnsorel.backnum = 1;
	}

	MouseEvent ev(int id, int x, int y) {
		// The offsets come from the game's zx and zy, so callers pass board coordinates.
		return new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
	}

	int colx(int i) { return ap.bax + i * (agnsorel.cdw + ap.w) + 5; }
	/**
	 * coly takes a 1-based row and assumes the unsqueezed step h; the +5 lands inside the card.
	 */
	int coly(int j) { return ap.bay + (j - 1) * ap.h + 5; }
	int dix(int i) { return ap.dix + i * (agnsorel.cdw + ap.w) + 5; }

	void click(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	void drag(int x, int y, int tx, int ty) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		// The drag event goes straight to the target, where the release also happens.
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, tx, ty));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, tx, ty));
	}

	// 場札を cols で決め、台札を空にして、手札をなくす
	void board(int first, int[]... cols) {
		for (int i = 0; i < 7; i++) {
			// Every column is cleared, so columns past cols.length stay empty.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			if (i < cols.length) {
				ap.ba[0][i] = cols[i].length;
				for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
			}
			// sqncheck runs after each column is written, so whatever it derives matches the new
			// cards.
			ap.sqncheck(i);
		}
		// All four foundations of three rows are zeroed; difst is the rank an empty foundation
		// accepts, per the wrap test below.
		for (int i = 0; i < 4; i++) for (int j = 0; j < 3; j++) ap.di[j][i] = 0;
		ap.difst = first;
		ap.dinum = 0;
		ap.tenum = 0;
		ap.chofl = false;
	}

	void found(int i, int num) {
		// Example: 39 gives row 0 = 2, row 1 = 13 and row 2 = 39.
		ap.di[0][i] = (num - 1) / 13;
		ap.di[1][i] = (num - 1) % 13 + 1;
		ap.di[2][i] = num;
	}

	@Test
	public void newDealOpensFoundationSevenColumnsAndStock() {
		// tenum starts at 0 so the 23 afterward can only come from the new deal.
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		seen[ap.di[2][0]] = true;
		assertEquals((ap.di[2][0] - 1) % 13 + 1, ap.difst);
		assertEquals(1, ap.dinum);
		for (int i = 0; i < 7; i++) {
			// Column i holds 7 - i cards, 28 in all; with one foundation card and 23 in the stock
			// that makes 52, so seeing every number also rules out duplicates.
			assertEquals(7 - i, ap.ba[0][i]);
			for (int j = 1; j <= 7 - i; j++) seen[ap.ba[j][i]] = true;
		}
		assertEquals(23, ap.tenum);
		for (int i = 0; i < 23; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
	}

	@Test
	public void stockDealsOneCardOnEachColumnAndLastDealReachesTwo() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		// te[22] is the top; one click deals seven, the top going onto column 0 as its eighth
		// card, and two more leave 2.
		int top = ap.te[22];
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(16, ap.tenum);
		assertEquals(8, ap.ba[0][0]);
		assertEquals(top, ap.ba[8][0]);
		assertEquals(2, ap.ba[0][6]);
		click(ap.tex + 5, ap.tey + 5);
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(2, ap.tenum);
		// The last two cards reach only columns 0 and 1: te[1] ends column 0 at 11 and te[0]
		// column 1 at 10, while column 2 stays at 8 and column 6 at 4.
		int a = ap.te[1], b = ap.te[0];
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(0, ap.tenum);
		assertEquals(11, ap.ba[0][0]);
		assertEquals(a, ap.ba[11][0]);
		assertEquals(10, ap.ba[0][1]);
		assertEquals(b, ap.ba[10][1]);
		assertEquals(8, ap.ba[0][2]);
		assertEquals(4, ap.ba[0][6]);
	}

	@Test
	public void bottomCardGoesToFoundationInSuitUpFromStartAndWraps() {
		// 台札 0 は 5♠ (5)、台札 1 は K (39)
		board(5, new int[] {6}, new int[] {19}, new int[] {18}, new int[] {27}, new int[] {7, 30}, new int[] {20});
		// Foundation 0 holds 5 (suit 0, rank 5) and foundation 1 holds 39 (suit 2, rank 13); dinum
		// is set to match.
		found(0, 5);
		found(1, 39);
		ap.dinum = 2;
		click(colx(0), coly(1));
		assertEquals(6, ap.di[2][0]);
		assertEquals(0, ap.ba[0][0]);
		// 6 (19) は台札に置けず、選択される
		click(colx(1), coly(1));
		assertTrue(ap.chofl);
		click(colx(1), coly(1));
		assertFalse(ap.chofl);
		// 空いた台札は開始の数 (5) ならどのスートでも受ける
		drag(colx(2), coly(1), dix(3), ap.diy + 5);
		assertEquals(18, ap.di[2][3]);
		// K の次は A
		drag(colx(3), coly(1), dix(1), ap.diy + 5);
		assertEquals(27, ap.di[2][1]);
		// 下になった札、違うスートは置けない
		drag(colx(4), coly(1), dix(0), ap.diy + 5);
		drag(colx(5), coly(1), dix(0), ap.diy + 5);
		assertEquals(6, ap.di[2][0]);
		assertEquals(2, ap.ba[0][4]);
		assertEquals(1, ap.ba[0][5]);
		assertEquals(5, ap.dinum);
	}

	@Test
	public void cardsAndRunsMoveOntoColumnsUnderStflAndSqfl() {
		agnsorel.stfl = 2;
		agnsorel.sqfl = 1;
		board(5, new int[] {1}, new int[] {39}, new int[] {25}, new int[] {12}, new int[] {2, 24, 49}, new int[] {51});
		// K (39) は同じ色の A (1) に置ける
		drag(colx(1), coly(1), colx(0), coly(1));
		assertEquals(39, ap.ba[2][0]);
		// 色の違う Q (25) は置けない、同じ色の Q (12) はクリックで置ける
		drag(colx(2), coly(1), colx(0), coly(2));
		assertEquals(2, ap.ba[0][0]);
		click(colx(3), coly(1));
		click(colx(0), coly(1));
		assertEquals(12, ap.ba[3][0]);
		// 系列全体 (24, 49) を Q (25) へ
		drag(colx(4), coly(2), colx(2), coly(1));
		assertEquals(3, ap.ba[0][2]);
		assertEquals(49, ap.ba[3][2]);
		assertEquals(1, ap.ba[0][4]);
		// sqfl 1 では系列の途中から動かせない、2 なら動かせる
		drag(colx(2), coly(2), colx(5), coly(1));
		assertEquals(1, ap.ba[0][5]);
		agnsorel.sqfl = 2;
		drag(colx(2), coly(2), colx(5), coly(1));
		assertEquals(3, ap.ba[0][5]);
		assertEquals(24, ap.ba[2][5]);
		assertEquals(1, ap.ba[0][2]);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllows() {
		board(5, new int[] {6}, new int[] {4, 17}, new int[] {13}, new int[] {26, 8});
		// bafl 3: 台札の一つ下 (4) だけ
		agnsorel.bafl = 3;
		drag(colx(0), coly(1), colx(6), coly(1));
		assertEquals(0, ap.ba[0][6]);
		// coly(2) picks 17, the bottom card of column 1 and rank 4 of suit 1.
		drag(colx(1), coly(2), colx(6), coly(1));
		assertEquals(17, ap.ba[1][6]);
		// bafl 1: K だけ (クリックで)
		agnsorel.bafl = 1;
		click(colx(0), coly(1));
		// The 6 is refused and the 13 then fills column 4 through two clicks.
		click(colx(4), coly(1));
		assertEquals(0, ap.ba[0][4]);
		click(colx(2), coly(1));
		click(colx(4), coly(1));
		assertEquals(13, ap.ba[1][4]);
		// bafl 2: 何でも
		agnsorel.bafl = 2;
		// 8, the bottom card of column 3, fills column 5.
		drag(colx(3), coly(2), colx(5), coly(1));
		assertEquals(8, ap.ba[1][5]);
	}

	@Test
	public void fullFoundationsWinAndNoMoveShowsTheMessage() throws Exception {
		// 動かせる札がない盤
		board(1, new int[] {5, 9}, new int[] {22});
		agnsorel.msgfl = false;
		// With first rank 1 and columns 5, 9 and 22, clicking is expected to set finishfl only
		// while msgfl is false.
		click(colx(0), coly(1));
		assertTrue(ap.finishfl);
		agnsorel.msgfl = true;
		click(colx(0), coly(1));
		assertFalse(ap.finishfl);
		// 残り 1 枚が台札に上がって終わる
		board(1, new int[] {13});
		// Foundations hold 12 (suit 0, rank 12) and the rank-13 cards 26, 39 and 52, so the lone
		// 13 is the last card to go up.
		found(0, 12);
		found(1, 26);
		found(2, 39);
		found(3, 52);
		ap.dinum = 51;
		click(colx(0), coly(1));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsACardThatCanMove() {
		// 31 is suit 2, rank 5, matching difst; the hint is expected to select column 2, and a
		// click on foundation 2 sends it up.
		board(5, new int[] {1}, new int[] {3}, new int[] {31});
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(2, ap.bfx);
		click(dix(2), ap.diy + 5);
		assertEquals(31, ap.di[2][2]);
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
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetAgs d = (SetAgs) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsWritesAndRestoresTheRules() throws Exception {
		agnsorel.stfl = 0;
		agnsorel.bafl = 1;
		agnsorel.sqfl = 2;
		agnsorel.msgfl = false;
		// tenum 0 makes a later new deal visible.
		ap.tenum = 0;
		setting(new String[] {"同スート数下がり", "Ｋ（１３）のみ", "シークエンス内", "表示しない"},
				new String[] {"数下がりのみ", "何でも可能"}, "進　む", "キャンセル");
		assertEquals(0, agnsorel.stfl);
		assertEquals(1, agnsorel.bafl);
		assertEquals(1, agnsorel.backnum);
		assertEquals(0, ap.tenum);
		// Next then execute stores the picks and back 2 and deals again; chngfl is expected
		// cleared afterward.
		setting(new String[0], new String[] {"赤黒数下がり", "台札の一つ下", "最上枚のみ", "表示する"}, "進　む", "実　　　行");
		assertEquals(1, agnsorel.stfl);
		assertEquals(3, agnsorel.bafl);
		assertEquals(0, agnsorel.sqfl);
		assertTrue(agnsorel.msgfl);
		assertEquals(2, agnsorel.backnum);
		assertEquals(23, ap.tenum);
		assertFalse(agnsorel.chngfl);
		agnsorel.msgfl = false;
		ap.tenum = 0;
		// The shown list checks the dialog reflects the stored values, including msgfl set false
		// just before; default then writes 2, 3, 1, true and back 1 whatever is checked, and deals
		// again.
		setting(new String[] {"赤黒数下がり", "台札の一つ下", "最上枚のみ", "表示しない"}, new String[] {"同スート数下がり"}, "既定値");
		assertEquals(2, agnsorel.stfl);
		assertEquals(3, agnsorel.bafl);
		assertEquals(1, agnsorel.sqfl);
		assertTrue(agnsorel.msgfl);
		assertEquals(1, agnsorel.backnum);
		assertEquals(23, ap.tenum);
	}

	// ページを離れて戻る (stop, start) と、勝っていない盤に新しいスレッドは作られない
	@Test
	public void pageLeftAndRevisitedStartsNoThread() {
		// After setUp the first board is up and nothing has been won, the state this stop and
		// start are expected to leave alone.
		ap.stop();
		ap.start();
		assertNull(ap.th);
		assertEquals(2, ap.mtnum);
	}
}
