/*
 * Drives the strategy applet in an AppletFrame with synthetic events, then checks its eight
 * columns ba, the stock te and the four foundations di. A deal puts the aces on the foundations
 * and the other 48 cards in the stock. While the stock holds cards, its top card goes onto any
 * column and the columns themselves cannot be moved. Once the stock is empty, column cards move
 * under the stfl, sqfl and bafl rules. col and empty build exact positions, hint double
 * right-clicks, and tearDown restores every static rule flag.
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

public class strategyTest {
	strategy ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new strategy();
		fr = new AppletFrame(ap, 700, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		strategy.stfl = 0;
		strategy.bafl = 0;
		strategy.sqfl = 3;
		strategy.msgfl = true;
		strategy.backnum = 1;
		strategy.chngfl = false;
	}

	int cx(int c) {
		return ap.bax + c * (strategy.cdw + ap.w) + 5;
	}

	// 列 c の row 行目 (0 は一番下のカード、空き列ならその枠)
	int cy(int c, int row) {
		int mai = ap.ba[0][c];
		// Past dspm cards the step shrinks to disth/(mai-1)+1. For example, if disth were 300, 16
		// cards give 21 pixels; otherwise the step is h.
		int dsh = mai > ap.dspm ? ap.disth / (mai - 1) + 1 : ap.h;
		// Math.max with 1 makes row 0 hit the empty column's frame when the column holds no cards.
		if (row == 0) row = Math.max(mai, 1);
		return ap.bay + (row - 1) * dsh + 3;
	}

	int fx(int i) {
		return ap.dix + i * (strategy.cdw + ap.w) + 5;
	}

	MouseEvent ev(int id, int x, int y) {
		return new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
	}

	void clickAt(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	void click(int c, int row) {
		clickAt(cx(c), cy(c, row));
	}

	void drag(int x, int y, int tx, int ty) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, x + 20, y + 20));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, tx, ty));
	}

	// 列 c に cards を上から置く
	void col(int c, int... cards) {
		// All 31 rows are cleared, so a shorter column keeps no old cards beyond its count.
		for (int j = 0; j < 31; j++) ap.ba[j][c] = 0;
		ap.ba[0][c] = cards.length;
		for (int j = 0; j < cards.length; j++) ap.ba[j + 1][c] = cards[j];
		// sqncheck recomputes the column's run data sq after these direct edits.
		ap.sqncheck(c);
	}

	// 山札を空にし、全列を空にし、組札を A だけにする
	void empty() {
		ap.tenum = 0;
		for (int c = 0; c < 8; c++) col(c);
		for (int i = 0; i < 4; i++) {
			// Row 0 is set to i, row 1 holds the top rank and row 2 the top card, so each
			// foundation starts on its ace, i*13+1.
			ap.di[0][i] = i;
			ap.di[1][i] = 1;
			ap.di[2][i] = i * 13 + 1;
		}
		ap.dinum = 4;
		ap.chofl = false;
	}

	void hint() {
		// Only the second right click at allx+12 selects the hinted card.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		ap.mouseClicked(r);
	}

	@Test
	public void newDealPutsAcesUpAndTheRestInTheStock() {
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 4; i++) {
			// Foundation i starts with card i*13+1, i.e. 1, 14, 27 and 40.
			assertEquals(i * 13 + 1, ap.di[2][i]);
			seen[ap.di[2][i]] = true;
		}
		for (int i = 0; i < 48; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		for (int c = 0; c < 8; c++) assertEquals(0, ap.ba[0][c]);
		assertEquals(48, ap.tenum);
		assertEquals(4, ap.dinum);
	}

	@Test
	public void stockCardGoesOntoAnyColumnByClickOrDrag() {
		strategy.sqfl = 0;
		// te[47] is the top of the full 48-card stock, and te[46] the card below it.
		int top = ap.te[47], next = ap.te[46];
		// Clicking the stock selects its top card; a column click then places it.
		clickAt(ap.tex + 5, ap.tey + 5);
		assertTrue(ap.chofl);
		click(2, 0);
		assertEquals(top, ap.ba[1][2]);
		drag(ap.tex + 5, ap.tey + 5, cx(2), cy(2, 0));
		assertEquals(next, ap.ba[2][2]);
		assertEquals(46, ap.tenum);
		// 山札が残っている間は列に触れない
		click(2, 0);
		assertFalse(ap.chofl);
		drag(cx(2), cy(2, 0), cx(4), cy(4, 0));
		assertEquals(2, ap.ba[0][2]);
		// 18 枚の列には置けない
		for (int j = 1; j <= 18; j++) ap.ba[j][5] = j;
		ap.ba[0][5] = 18;
		clickAt(ap.tex + 5, ap.tey + 5);
		click(5, 0);
		assertEquals(18, ap.ba[0][5]);
		assertEquals(46, ap.tenum);
	}

	@Test
	public void bottomCardGoesToItsFoundationByClickOrDrag() {
		empty();
		// 2♠ is the last card of column 0, so a click sends it onto A♠ in foundation 0.
		col(0, 18, 2);  // 5♥, 2♠
		col(1, 3);      // 3♠
		click(0, 0);
		assertEquals(2, ap.di[2][0]);
		assertEquals(1, ap.ba[0][0]);
		// 5♥ does not follow A♥, so the second click changes nothing.
		click(0, 0);
		assertEquals(1, ap.ba[0][0]);
		// Dropping 3♠ on foundation 1 (hearts) is refused; foundation 0 accepts it, which makes
		// dinum 6.
		drag(cx(1), cy(1, 0), fx(1), ap.diy + 5);
		assertEquals(1, ap.ba[0][1]);
		drag(cx(1), cy(1, 0), fx(0), ap.diy + 5);
		assertEquals(3, ap.di[2][0]);
		assertEquals(0, ap.ba[0][1]);
		assertEquals(6, ap.dinum);
	}

	@Test
	public void columnMovesBuildDownByOneUnderStfl() {
		strategy.sqfl = 0;
		int[] eights = {21, 34, 8};  // 8♥, 8♦, 8♠
		// want[s][k] records whether 8♥, 8♦ or 8♠ may go on 9♠ under stfl s. stfl 0 takes only 8♠,
		// 1 only 8♥, 2 takes 8♦ and 8♠, and 3 takes all three.
		boolean[][] want = {{false, false, true}, {true, false, false}, {false, true, true}, {true, true, true}};
		for (int s = 0; s < 4; s++) {
			strategy.stfl = s;
			for (int k = 0; k < 3; k++) {
				empty();
				col(0, 9);  // 9♠
				col(1, eights[k]);
				click(1, 0);
				click(0, 0);
				assertEquals("stfl " + s + " card " + eights[k], want[s][k], ap.ba[0][0] == 2);
			}
		}
		empty();
		// stfl is still 3 here, yet 7♠ on 9♠ is refused, because the rank must drop by exactly
		// one.
		col(0, 9);
		col(1, 7);  // 7♠
		click(1, 0);
		click(0, 0);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void runLeadFollowsSqflAndEmptyColumnFollowsBafl() {
		empty();
		col(0, 9);                // 9♠
		col(1, 18, 8, 7, 6);      // 5♥, 8♠, 7♠, 6♠
		// For each sqfl 0-2, this says whether row 2 (8♠, the run's head) and row 3 (7♠, inside
		// the run) may be picked.
		boolean[][] want = {{false, false}, {true, false}, {true, true}};
		for (int s = 0; s < 3; s++) {
			strategy.sqfl = s;
			for (int r = 2; r <= 3; r++) {
				click(1, r);
				assertEquals("sqfl " + s + " row " + r, want[s][r - 2], ap.chofl);
				ap.chofl = false;
			}
		}
		strategy.sqfl = 1;
		// Under sqfl 1 the run head may move, so 8♠ 7♠ 6♠ all go onto 9♠.
		click(1, 2);
		click(0, 0);
		assertEquals(4, ap.ba[0][0]);
		assertEquals(6, ap.ba[4][0]);
		assertEquals(1, ap.ba[0][1]);
		col(2, 30, 13);           // 4♦, K♠
		col(3, 45);               // 6♣
		// An empty column takes neither K♠ nor 6♣ under bafl 0, only K♠ under bafl 1, and any card
		// under bafl 2.
		drag(cx(2), cy(2, 0), cx(4), cy(4, 0));
		assertEquals(0, ap.ba[0][4]);
		strategy.bafl = 1;
		drag(cx(3), cy(3, 0), cx(4), cy(4, 0));
		assertEquals(0, ap.ba[0][4]);
		drag(cx(2), cy(2, 0), cx(4), cy(4, 0));
		assertEquals(13, ap.ba[1][4]);
		strategy.bafl = 2;
		drag(cx(3), cy(3, 0), cx(5), cy(5, 0));
		assertEquals(45, ap.ba[1][5]);
		assertEquals(0, ap.ba[0][3]);
	}

	@Test
	public void fiftyTwoWinsAndNoMoveShowsTheMessage() throws Exception {
		empty();
		for (int i = 0; i < 4; i++) {
			// Every foundation sits at K except spades at Q; the last K♠ makes 52, which finishes
			// the game and starts the thread that takes mtnum to 17.
			ap.di[1][i] = i == 0 ? 12 : 13;
			ap.di[2][i] = i * 13 + ap.di[1][i];
		}
		ap.dinum = 51;
		col(0, 13);  // K♠
		click(0, 0);
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		Thread t = ap.th;
		t.join(10000);
		assertEquals(17, ap.mtnum);
		empty();
		// 5♠ alone, with an empty stock and foundations at their aces, cannot move; finishfl turns
		// on once msgfl is false.
		col(0, 5);
		click(0, 0);
		assertFalse(ap.finishfl);
		strategy.msgfl = false;
		click(0, 0);
		assertTrue(ap.finishfl);
	}

	@Test
	public void hintSelectsACardForItsFoundation() {
		empty();
		strategy.sqfl = 0;
		col(0, 18);      // 5♥
		// 2♥ (15) fits on A♥, so the hint selects column 1 row 2, and clicking foundation 1 plays
		// it.
		col(1, 22, 15);  // 9♥, 2♥
		hint();
		assertTrue(ap.chofl);
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
		clickAt(fx(1), ap.diy + 5);
		assertEquals(15, ap.di[2][1]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void hintSelectsTheSourceColumnOfAMove() {
		empty();
		strategy.sqfl = 0;
		col(0, 9);         // 9♠
		col(1, 18, 8);     // 5♥, 8♠
		hint();
		assertTrue(ap.chofl);
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
		click(0, 0);
		assertEquals(2, ap.ba[0][0]);
		assertEquals(8, ap.ba[2][0]);
		// 並びの先頭を動かすヒント
		strategy.sqfl = 1;
		// Q♠ can take the run J♠ 10♠, whose head is at row 2 of column 3.
		col(2, 12);            // Q♠
		col(3, 31, 11, 10);    // 5♦, J♠, 10♠
		hint();
		assertEquals(3, ap.bfx);
		assertEquals(2, ap.bfy);
		click(2, 0);
		assertEquals(3, ap.ba[0][2]);
		assertEquals(1, ap.ba[0][3]);
	}

	@Test
	public void sqfl2HintMovesOnlyInsideTheRun() {
		// 8♠ と 2♥, 7♠, K♦ (並びは K♦ だけ)。7♠+K♦ は並びではないので動かせない
		empty();
		strategy.sqfl = 2;
		col(0, 8);            // 8♠
		col(1, 15, 7, 39);    // 2♥, 7♠, K♦
		assertEquals(3, ap.sq[1]);
		hint();
		// With sqfl 2, 7♠ in row 2 lies outside the run, so the hint finds no move and the click
		// moves nothing.
		assertFalse(ap.chofl);
		click(0, 0);
		assertEquals(1, ap.ba[0][0]);
		assertFalse(ap.finishfl);
	}

	/**
	 * The opener blocks on the modal dialog, so this polls the window list every 50 ms for up to
	 * ten seconds.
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
		// The button press runs on its own thread because actionPerformed returns only after the
		// dialog closes.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetWow d = (SetWow) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsAndSetsTheRules() throws Exception {
		// Non-default flags are set first so that shown can prove the dialog reflects them; tenum
		// 0 reveals a redeal.
		strategy.stfl = 2;
		strategy.bafl = 1;
		strategy.sqfl = 1;
		strategy.msgfl = false;
		ap.tenum = 0;
		setting(new String[] {"同色数下がり", "Ｋ（１３）", "シークエンス全体", "表示しない"},
				new String[] {"赤黒数下がり", "何でも可能"}, "進　む", "キャンセル");
		assertEquals(2, strategy.stfl);
		assertEquals(1, strategy.bafl);
		assertEquals(1, strategy.sqfl);
		assertFalse(strategy.msgfl);
		assertEquals(1, strategy.backnum);
		assertEquals(0, ap.tenum);
		String[] set = {"赤黒数下がり", "何でも可能", "シークエンス内", "表示する"};
		// Execute applies the choices and redeals, leaving 48 in the stock; the forward step makes
		// backnum 2.
		setting(new String[0], set, "進　む", "実　　　行");
		assertEquals(1, strategy.stfl);
		assertEquals(2, strategy.bafl);
		assertEquals(2, strategy.sqfl);
		assertTrue(strategy.msgfl);
		assertEquals(2, strategy.backnum);
		assertEquals(48, ap.tenum);
		assertFalse(strategy.chngfl);
		ap.tenum = 0;
		// Default restores stfl 0, bafl 0, sqfl 3, msgfl and backnum 1, whatever was checked, and
		// redeals.
		setting(set, new String[] {"数下がりのみ", "表示しない"}, "戻　る", "既定値");
		assertEquals(0, strategy.stfl);
		assertEquals(0, strategy.bafl);
		assertEquals(3, strategy.sqfl);
		assertTrue(strategy.msgfl);
		assertEquals(1, strategy.backnum);
		assertEquals(48, ap.tenum);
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
