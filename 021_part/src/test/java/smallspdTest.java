/*
 * Exercises a smallspd applet hosted in an AppletFrame by feeding it synthetic mouse and button
 * events, then reading its board arrays and static settings. setUp waits for the applet's load
 * thread. tearDown resets the shared static rules, which outlive each applet instance. Helpers map
 * a column and row to pixel points, and board() overwrites every column and empties the stock so
 * each test starts from a known layout. The settings test opens the modal dialog from a second
 * thread and drives it from the test thread.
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

public class smallspdTest {
	smallspd ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new smallspd();
		fr = new AppletFrame(ap, 800, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// Statics outlive the applet, so msgfl, backnum, bafl, sqfl and stfl go back to the
		// starting rules the move tests assume; otherwise a rule set by one test would leak into
		// the next.
		smallspd.msgfl = true;
		smallspd.backnum = 1;
		smallspd.bafl = 2;
		smallspd.sqfl = 2;
		smallspd.stfl = 3;
	}

	MouseEvent ev(int id, int x, int y) {
		return new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
	}

	int colx(int i) {
		// Column i lies i steps of card width plus gap w right of bax, and 5 pixels go inside the
		// card: with bax 10, cdw 70 and w 5, column 2 is probed at x 165.
		return ap.bax + i * (smallspd.cdw + ap.w) + 5;
	}

	// 列 i の j 枚目 (空の列は 1) の上端近く
	int rowy(int j) {
		return ap.bay + ap.h * (Math.max(j, 1) - 1) + 5;
	}

	void clickAt(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	void click(int i, int j) {
		clickAt(colx(i), rowy(j));
	}

	void stock() {
		clickAt(ap.tex + 5, ap.tey + 5);
	}

	// 列 i の j 枚目を列 k の一番下のカードへドラッグする
	void drag(int i, int j, int k) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, colx(i), rowy(j)));
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, colx(i) + 20, rowy(j) + 20));
		// The release row comes from ba[0][k], column k's card count, so it lands on the bottom
		// card, or on row 1 through rowy's clamp when column k is empty.
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, colx(k), rowy(ap.ba[0][k])));
	}

	// 各列を cols で決める (全て表向き)。手札は空
	void board(int[]... cols) {
		for (int i = 0; i < 8; i++) {
			// ba is indexed [row][column], with row 0 holding the count and rows 1 to 30 the cards
			// from the top, so all 31 rows are cleared before refilling.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			int[] c = i < cols.length ? cols[i] : new int[0];
			for (int j = 0; j < c.length; j++) ap.ba[j + 1][i] = c[j];
			ap.ba[0][i] = c.length;
			ap.op[i] = c.length > 0 ? 1 : 0;
			ap.sqncheck(i);
		}
		ap.tenum = 0;
		ap.chofl = false;
	}

	@Test
	public void newDealHasEightColumnsOfThreeAndAStockOf28() {
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 8; i++) {
			assertEquals(3, ap.ba[0][i]);
			assertEquals(3, ap.op[i]);
			for (int j = 1; j <= 3; j++) seen[ap.ba[j][i]] = true;
		}
		for (int i = 0; i < 28; i++) seen[ap.te[i]] = true;
		// 8 columns of 3 plus 28 stock slots give exactly 52 values, so seeing every value 1 to 52
		// also proves no card repeats.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(28, ap.tenum);
	}

	@Test
	public void stockDealsOneCardToEachColumnAndTheLastDealFour() {
		// te[27], the entry at tenum-1, is the first card dealt and must land as column 0's fourth
		// card.
		int top = ap.te[27];
		stock();
		assertEquals(20, ap.tenum);
		for (int i = 0; i < 8; i++) assertEquals(4, ap.ba[0][i]);
		assertEquals(top, ap.ba[4][0]);
		ap.tenum = 4;
		stock();
		assertEquals(0, ap.tenum);
		for (int i = 0; i < 8; i++) assertEquals(i < 4 ? 5 : 4, ap.ba[0][i]);
	}

	@Test
	public void cardsAndRunsMoveByTheRules() {
		// 5♠4♠ の組 (下に伏せ札)、6、空き、10 9、Ｋ
		board(new int[] {40, 5, 4}, new int[] {19}, new int[0], new int[] {10, 22}, new int[] {13});
		ap.op[0] = 2;
		ap.sqncheck(0);
		// sqfl 2: 組の途中 (10) は選べない
		click(3, 1);
		assertFalse(ap.chofl);
		// 9 は 6 の上に置けない
		click(3, 2);
		click(1, 1);
		// Under stfl 3 only rank matters and the 9 needs a 10, so both column counts must stay as
		// they were.
		assertEquals(2, ap.ba[0][3]);
		assertEquals(1, ap.ba[0][1]);
		// 組 5 4 を 6 の上へ、伏せ札が表になる
		click(0, 2);
		assertTrue(ap.chofl);
		click(1, 1);
		assertEquals(3, ap.ba[0][1]);
		assertEquals(4, ap.ba[3][1]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.op[0]);
		// bafl 1: 空き列にはＫだけ
		smallspd.bafl = 1;
		drag(3, 2, 2);
		assertEquals(0, ap.ba[0][2]);
		drag(4, 1, 2);
		assertEquals(13, ap.ba[1][2]);
		assertEquals(0, ap.ba[0][4]);
		// sqfl 1: 自分で選んだ組 (10 9) を空き列へ
		smallspd.bafl = 2;
		smallspd.sqfl = 1;
		ap.sqncheck(3);
		drag(3, 1, 4);
		assertEquals(2, ap.ba[0][4]);
		assertEquals(22, ap.ba[2][4]);
		assertEquals(0, ap.ba[0][3]);
		// sqfl 0: 一番下の 1 枚だけ
		smallspd.sqfl = 0;
		drag(1, 2, 3);
		assertEquals(0, ap.ba[0][3]);
		drag(1, 3, 3);
		assertEquals(4, ap.ba[1][3]);
	}

	@Test
	public void fourSuitsWinAndNoMoveShowsTheMessage() throws Exception {
		int[][] cols = new int[5][];
		for (int s = 0; s < 4; s++) {
			cols[s] = new int[s == 0 ? 12 : 13];
			// Each suit column runs king to ace as s*13 + 13 - j, e.g. suit 1 from 26 down to 14;
			// column 0 stops at its 2, so the lone ace in column 4 completes the fourth suit.
			for (int j = 0; j < cols[s].length; j++) cols[s][j] = s * 13 + 13 - j;
		}
		cols[4] = new int[] {1};
		board(cols);
		click(4, 1);
		click(0, 12);
		assertEquals(13, ap.ba[0][0]);
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		// mtnum reaches 17 only after the move call has returned, so the test polls every 50 ms
		// for up to 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
		// 2 を 3 に置くと、もう置ける所がない
		board(new int[] {5}, new int[] {3}, new int[] {7}, new int[] {9}, new int[] {11},
			new int[] {13}, new int[] {39}, new int[] {26, 2});
		// Afterwards the columns read 5, 3 2, 7, 9, 11 and three kings, with no empty column and
		// an empty stock; each free card needs a 6, 8, 10 or 12 that is not there.
		click(7, 2);
		click(1, 1);
		assertEquals(2, ap.ba[2][1]);
		assertFalse(ap.finishfl);
		smallspd.msgfl = false;
		click(0, 1);
		assertTrue(ap.finishfl);
	}

	@Test
	public void hintSelectsAMovableCard() {
		board(new int[] {3}, new int[] {9}, new int[] {2}, new int[] {7});
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(2, ap.bfx);
		assertEquals(1, ap.bfy);
		click(0, 1);
		assertEquals(2, ap.ba[2][0]);
	}

	@Test
	public void stockCardOnAnEmptyColumnCanMoveOn() {
		// 空き列に配られた 2 は 3 の上へ動かせる: メッセージは出ず、ヒントは 2 を選ぶ
		board(new int[0], new int[] {3}, new int[] {5}, new int[] {7}, new int[] {9},
			new int[] {11}, new int[] {13}, new int[] {26});
		ap.te[0] = 2;
		ap.tenum = 1;
		stock();
		assertEquals(2, ap.ba[1][0]);
		assertTrue(ap.finishfl);
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(0, ap.bfx);
		assertEquals(1, ap.bfy);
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
		// The setbt action runs on its own thread and is expected to return only once the modal
		// dialog closes, so the test thread drives the dialog by calling its actionPerformed
		// directly and then joins.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetSSp d = (SetSSp) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogSetsRulesBackAndMessage() throws Exception {
		ap.tenum = 5;
		setting(new String[] {"数下がりのみ", "何でも可能", "組の一番下のカード", "表示する"},
			new String[] {"同スート数下がり", "表示しない"}, "戻　る", "キャンセル");
		assertEquals(3, smallspd.stfl);
		assertTrue(smallspd.msgfl);
		assertEquals(1, smallspd.backnum);
		assertEquals(5, ap.tenum);
		// From backnum 1, back, back, next gives 0: 1 goes to 0, 0 wraps to backmax-1, and next
		// wraps to 0.
		setting(new String[0], new String[] {"赤黒数下がり", "Ｋ（１３）", "自分で選択する", "表示しない"},
			"戻　る", "戻　る", "進　む", "実　　　行");
		assertEquals(1, smallspd.stfl);
		assertEquals(1, smallspd.bafl);
		assertEquals(1, smallspd.sqfl);
		assertFalse(smallspd.msgfl);
		assertEquals(0, smallspd.backnum);
		assertEquals(28, ap.tenum);
		// chngfl reads false and tenum is back at 28, so the applet cleared the flag and redealt.
		assertFalse(smallspd.chngfl);
		ap.tenum = 5;
		setting(new String[] {"赤黒数下がり", "Ｋ（１３）", "自分で選択する", "表示しない"},
			new String[] {"同色数下がり", "不　可　能", "最上枚のみ"}, "既定値");
		assertEquals(3, smallspd.stfl);
		assertEquals(2, smallspd.bafl);
		assertEquals(2, smallspd.sqfl);
		assertTrue(smallspd.msgfl);
		assertEquals(1, smallspd.backnum);
		assertEquals(28, ap.tenum);
	}

	// ページを離れて戻る (stop, start) と、勝っていない盤に新しいスレッドは作られない
	@Test
	public void pageLeftAndRevisitedStartsNoThread() {
		ap.stop();
		ap.start();
		assertNull(ap.th);
		assertEquals(2, ap.mtnum);
	}
}
