/*
 * JUnit tests that run a real ftnfavor in an AppletFrame and play it by calling its mouse and
 * action handlers with built events. Board places are numbered 0 to 17 (twelve piles, the stock,
 * the waste, four foundations), and at() turns a number into a point inside that place. board()
 * lays out one card per pile, a stock, a waste and four foundation tops, so each rule can be
 * checked alone, and still() gives piles where nothing can move. Rule flags are static, so
 * tearDown restores their defaults after each test, and the settings test drives the modal SetFfv
 * from the test thread while a second thread waits inside the settings button.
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

public class ftnfavorTest {
	ftnfavor ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new ftnfavor();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Loading gets 10 seconds; mtnum 2 is the state every test starts from.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() throws Exception {
		// A test may leave a thread in ap.th still running, so it is joined before the frame is
		// disposed.
		Thread t = ap.th;
		if (t != null) t.join(10000);
		fr.dispose();
		// These match what SetFfv's defaults button writes, so every test sees the same rules.
		ftnfavor.msgfl = true;
		ftnfavor.backnum = 1;
		ftnfavor.stfl = 0;
		ftnfavor.bafl = 2;
		ftnfavor.tefl = false;
	}

	void mouse(int id, int x, int y) {
		// Positions are shifted by zx and zy so callers work in board coordinates; ids other than
		// pressed or dragged go to mouseReleased.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	// 場所 p (0..11 場札, 12 山札, 13 grave, 14..17 ゴール) の x, y
	int[] at(int p) {
		// Piles 0..5 are the row at bay and 6..11 the row at hh; example: p 7 is column 1 of the
		// second row, x = bax + (cdw+w) + 5, y = hh + 5.
		if (p < 12) return new int[] {ap.bax + (p % 6) * (ftnfavor.cdw + ap.w) + 5, (p > 5 ? ap.hh : ap.bay) + 5};
		if (p == 12) return new int[] {ap.tex + 5, ap.tey + 5};
		if (p == 13) return new int[] {ap.stx + 5, ap.sty + 5};
		return new int[] {ap.dix + (p - 14) * (ftnfavor.cdw + ap.w) + 5, ap.diy + 5};
	}

	void click(int p) {
		int[] a = at(p);
		mouse(MouseEvent.MOUSE_PRESSED, a[0], a[1]);
		mouse(MouseEvent.MOUSE_RELEASED, a[0], a[1]);
	}

	void drag(int from, int to) {
		int[] a = at(from), b = at(to);
		mouse(MouseEvent.MOUSE_PRESSED, a[0], a[1]);
		// The first drag step moves 20 pixels off the start, and the release lands 10 pixels
		// inside the target.
		mouse(MouseEvent.MOUSE_DRAGGED, a[0] + 20, a[1] + 20);
		mouse(MouseEvent.MOUSE_DRAGGED, b[0] + 10, b[1] + 10);
		mouse(MouseEvent.MOUSE_RELEASED, b[0] + 10, b[1] + 10);
	}

	void hint() {
		// Right-button click with no zx/zy shift; two clicks are needed, the first leaving chofl
		// false and the second setting it.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
	}

	// 場札は 1 枚ずつ (0 は空)、山札とgraveは下から、ゴールは一番上のカード
	void board(int[] piles, int[] stock, int[] waste, int... goal) {
		for (int i = 0; i < 12; i++) {
			// All 16 rows of each pile are cleared; a 0 in piles leaves that pile empty.
			for (int j = 0; j < 16; j++) ap.ba[j][i] = 0;
			if (piles[i] > 0) {
				ap.ba[0][i] = 1;
				ap.ba[1][i] = piles[i];
			}
		}
		java.util.Arrays.fill(ap.te, 0);
		java.util.Arrays.fill(ap.st, 0);
		// Arrays are copied bottom first, so the last value given is the top: stock {5, 18} turns
		// up 18 first.
		System.arraycopy(stock, 0, ap.te, 0, stock.length);
		System.arraycopy(waste, 0, ap.st, 0, waste.length);
		ap.tenum = stock.length;
		ap.stnum = waste.length;
		ap.dinum = 0;
		for (int i = 0; i < 4; i++) {
			// Each goal is a top card number: card 40 gives suit 3, rank 1 and card 51 suit 3,
			// rank 12; dinum sums the ranks, so four aces count 4.
			ap.di[0][i] = (goal[i] - 1) / 13;
			ap.di[1][i] = (goal[i] - 1) % 13 + 1;
			ap.di[2][i] = goal[i];
			ap.dinum += ap.di[1][i];
		}
		ap.chofl = false;
		ap.finishfl = true;
	}

	// 動かせるカードのない場札 (各スートの 4, 7, 10)
	int[] still() {
		// Ranks 4, 7 and 10 of each suit: no two differ by one and none follows an ace, so with
		// aces up and no stock nothing can move.
		return new int[] {4, 17, 30, 43, 7, 20, 33, 46, 10, 23, 36, 49};
	}

	@Test
	public void newDealPutsAcesUpAndDealsTwelvePiles() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 4; i++) {
			// Each foundation holds its suit's ace (1, 14, 27, 40), and 4 + 12 + 36 = 52 cards in
			// all.
			assertEquals(i * 13 + 1, ap.di[2][i]);
			seen[ap.di[2][i]] = true;
		}
		for (int i = 0; i < 12; i++) {
			assertEquals(1, ap.ba[0][i]);
			seen[ap.ba[1][i]] = true;
		}
		for (int i = 0; i < 36; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(36, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(4, ap.dinum);
		assertFalse(ap.chofl);
	}

	@Test
	public void emptyWasteTurnsAStockCardAndEmptyStockTakesTheWasteBackWithTefl() {
		// Clicking the empty waste turns the stock's top, 18; dragging stock to waste then turns
		// the 5.
		board(still(), new int[] {5, 18}, new int[0], 1, 14, 27, 40);
		click(13);
		assertEquals(1, ap.tenum);
		assertEquals(1, ap.stnum);
		assertEquals(18, ap.st[0]);
		drag(12, 13);
		assertEquals(0, ap.tenum);
		assertEquals(5, ap.st[1]);
		// With tefl false the empty stock stays empty; with tefl true it takes the waste back in
		// its first order, 5 under 18.
		click(12);
		assertEquals(2, ap.stnum);
		ftnfavor.tefl = true;
		click(12);
		assertEquals(0, ap.stnum);
		assertEquals(2, ap.tenum);
		assertEquals(18, ap.te[1]);
		assertEquals(5, ap.te[0]);
	}

	@Test
	public void cardsGoUpInSuitToTheFoundationsAndEmptiedPileRefills() {
		int[] p = still();
		// A click sends the stock's top 2 up onto its ace.
		board(p, new int[] {25, 2}, new int[] {5, 3}, 1, 14, 27, 40);
		click(12);
		assertEquals(2, ap.di[2][0]);
		assertEquals(1, ap.tenum);
		// The waste's 3 is refused by foundation 1 (suit 1) and accepted by foundation 0.
		drag(13, 15);
		assertEquals(14, ap.di[2][1]);
		assertEquals(2, ap.stnum);
		drag(13, 14);
		assertEquals(3, ap.di[2][0]);
		// 場札 0 の 4 がゴールへ行き、空いた列はgraveから、次は山札から補充される
		click(0);
		assertEquals(4, ap.di[2][0]);
		assertEquals(5, ap.ba[1][0]);
		assertEquals(0, ap.stnum);
		// The 5 goes up next and the pile refills from the stock's 25; dinum 8 is 5 + 1 + 1 + 1.
		drag(0, 14);
		assertEquals(5, ap.di[2][0]);
		assertEquals(25, ap.ba[1][0]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(0, ap.tenum);
		assertEquals(8, ap.dinum);
	}

	@Test
	public void cardsGoDownByOneOntoPilesUnderStfl() {
		int[] p = still();
		p[2] = 19;
		// Pile 2 gets 19, a 6 of suit 1; the waste's top is 16, a 3 of suit 1.
		board(p, new int[] {3}, new int[] {11, 16}, 1, 14, 27, 40);
		// 山札の 3 を選び、場札 0 の 4 に重ねる
		click(12);
		assertTrue(ap.chofl);
		click(0);
		assertEquals(2, ap.ba[0][0]);
		assertEquals(3, ap.ba[2][0]);
		assertEquals(0, ap.tenum);
		// 16 goes on 17, the 4 of its own suit.
		drag(13, 1);
		assertEquals(16, ap.ba[2][1]);
		// 同スート数下がりでは違うスートの 6 を 7 に重ねられない
		drag(2, 4);
		assertEquals(1, ap.ba[0][4]);
		// stfl 1 accepts the 6 of suit 1 on the 7 of suit 0, and the emptied pile 2 refills from
		// the waste's 11.
		ftnfavor.stfl = 1;
		click(2);
		click(4);
		assertEquals(19, ap.ba[2][4]);
		assertEquals(11, ap.ba[1][2]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void emptyPileTakesWhatBaflAllowsOnceStockAndWasteAreOut() {
		int[] p = still();
		p[0] = 5;
		p[1] = 6;
		p[2] = 13;
		board(p, new int[] {3}, new int[] {4}, 1, 14, 27, 40);
		// Each move empties pile 0, which refills from the waste (4), then from the stock (3), and
		// stays empty once both are used up.
		click(0);
		click(1);
		assertEquals(4, ap.ba[1][0]);
		drag(0, 1);
		assertEquals(3, ap.ba[1][0]);
		drag(0, 1);
		assertEquals(0, ap.ba[0][0]);
		assertEquals(4, ap.ba[0][1]);
		// bafl 0 refuses even the king; bafl 1 refuses 43 (a 4) and accepts 13; bafl 2 then lets
		// 43 into pile 2.
		ftnfavor.bafl = 0;
		drag(2, 0);
		assertEquals(0, ap.ba[0][0]);
		ftnfavor.bafl = 1;
		drag(3, 0);
		assertEquals(0, ap.ba[0][0]);
		drag(2, 0);
		assertEquals(13, ap.ba[1][0]);
		assertEquals(0, ap.ba[0][2]);
		ftnfavor.bafl = 2;
		drag(3, 2);
		assertEquals(43, ap.ba[1][2]);
	}

	@Test
	public void noMoveShowsTheMessageAndTheLastCardWins() throws Exception {
		int[] p = still();
		// No stock, no waste and no move: with msgfl on a click on the stock leaves finishfl
		// false, with msgfl off the same click leaves it true.
		board(p, new int[0], new int[0], 1, 14, 27, 40);
		click(12);
		assertFalse(ap.finishfl);
		ftnfavor.msgfl = false;
		click(12);
		assertTrue(ap.finishfl);
		ftnfavor.msgfl = true;
		p = new int[12];
		p[5] = 52;
		// Goals 13, 26, 39 and 51 give 13 + 13 + 13 + 12 = 51; the last card, 52, waits in pile 5.
		board(p, new int[0], new int[0], 13, 26, 39, 51);
		assertEquals(51, ap.dinum);
		click(5);
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		// Polls every 50 ms for up to 10 seconds until the win thread brings mtnum to 17.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsThePileThatCanMove() {
		int[] p = still();
		// Pile 9's 19, a 6, is the only card that fits, on pile 5's 20, the 7 of its suit; with no
		// stock or waste, pile 9 stays empty afterwards.
		p[9] = 19;
		board(p, new int[0], new int[0], 1, 14, 27, 40);
		hint();
		assertEquals(3, ap.bfpl);
		assertEquals(9, ap.bfx);
		click(5);
		assertEquals(19, ap.ba[2][5]);
		assertEquals(0, ap.ba[0][9]);
	}

	@Test
	public void newDealEmptiesTheWaste() {
		// On the fresh deal a click on the empty waste turns one stock card; the new deal must
		// empty the waste again.
		click(13);
		assertEquals(1, ap.stnum);
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(0, ap.stnum);
	}

	@Test
	public void selectedPileCardGoesToTheClickedFoundation() {
		int[] p = still();
		p[7] = 41;
		// Pile 7 gets 41, the 2 of suit 3: a click on foundation 16 (top 27, suit 2) drops the
		// choice, and after a second hint foundation 17 takes it.
		board(p, new int[0], new int[] {46}, 1, 14, 27, 40);
		// ヒントで場札 7 の 2 を選び、違うゴールは断り、合うゴールへ置く
		hint();
		assertEquals(7, ap.bfx);
		click(16);
		assertFalse(ap.chofl);
		assertEquals(27, ap.di[2][2]);
		hint();
		click(17);
		assertEquals(41, ap.di[2][3]);
		// Pile 7 refills from the waste's 46, pile 3 keeps its 43, and dinum rises from 4 to 5.
		assertEquals(46, ap.ba[1][7]);
		assertEquals(0, ap.stnum);
		assertEquals(1, ap.ba[0][3]);
		assertEquals(43, ap.ba[1][3]);
		assertEquals(5, ap.dinum);
	}

	/**
	 * Polls every 50 ms for up to 10 seconds for a showing Dialog and fails if none appears.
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
	 * Searches only the dialog's direct children, where every control is placed.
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
		// The handler blocks in the modal dialog, so it runs here while the test thread presses
		// buttons; the join checks it returned.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetFfv d = (SetFfv) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsWritesAndDefaults() throws Exception {
		// tenum is set to 10 so a new deal shows later as 36.
		ap.tenum = 10;
		// Every group is changed and next pressed, then cancel discards it all, leaving the
		// statics and tenum as they were.
		setting(new String[] {"同スート数下がり", "何でも可能", "１回のみ", "表示する"},
			new String[] {"数下がりのみ", "不　可　能", "制限なし", "表示しない"}, "進　む", "キャンセル");
		assertEquals(0, ftnfavor.stfl);
		assertEquals(2, ftnfavor.bafl);
		assertFalse(ftnfavor.tefl);
		assertTrue(ftnfavor.msgfl);
		assertEquals(1, ftnfavor.backnum);
		assertEquals(10, ap.tenum);
		// Execute stores the choices and back 2; a new deal follows (tenum 36) and chngfl is false
		// again once the handler returns.
		setting(new String[0], new String[] {"同色数下がり", "Ｋ（１３）", "制限なし", "表示しない"}, "進　む", "実　　　行");
		assertEquals(2, ftnfavor.stfl);
		assertEquals(1, ftnfavor.bafl);
		assertTrue(ftnfavor.tefl);
		assertFalse(ftnfavor.msgfl);
		assertEquals(2, ftnfavor.backnum);
		assertEquals(36, ap.tenum);
		assertFalse(ftnfavor.chngfl);
		ap.tenum = 10;
		// Reopening must show the stored choices; defaults restores stfl 0, bafl 2, tefl false,
		// msgfl true and back 1, and deals again.
		setting(new String[] {"同色数下がり", "Ｋ（１３）", "制限なし", "表示しない"}, new String[0], "既定値");
		assertEquals(0, ftnfavor.stfl);
		assertEquals(2, ftnfavor.bafl);
		assertFalse(ftnfavor.tefl);
		assertTrue(ftnfavor.msgfl);
		assertEquals(1, ftnfavor.backnum);
		assertEquals(36, ap.tenum);
	}
}
