/*
 * Drives the canister applet inside an AppletFrame by calling its handlers directly, and checks
 * the deal, foundation and column moves under each rule flag, face-down cards, hints, the win
 * state and the settings dialog. setUp waits for the loader thread, and tearDown restores
 * canister's shared statics to the default-button values. at(), top() and found() turn a column
 * and card position, or a foundation, into a board point. board() rebuilds all eight columns with
 * every card face up and empty foundations. Cards are numbers 1..52, with suit (c-1)/13 and rank
 * (c-1)%13+1, as the foundation setup in the win test shows.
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

public class canisterTest {
	canister ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new canister();
		fr = new AppletFrame(ap, 700, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most 10 s; the test expects mtnum to read 2 after loading.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		canister.backnum = 1;
		canister.dpfl = true;
		canister.bafl = 2;
		canister.stfl = 3;
		canister.sqfl = 1;
		canister.msgfl = true;
		canister.chngfl = false;
	}

	void mouse(int id, int[] p) {
		// Adds ap.zx and ap.zy, so callers pass plain board points.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, p[0] + ap.zx, p[1] + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	void click(int[] p) {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
	}

	void drag(int[] p, int[] q) {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_DRAGGED, q);
		mouse(MouseEvent.MOUSE_RELEASED, q);
	}

	// 列 i の j 枚目 (0 は空の列)
	int[] at(int i, int j) {
		// The point is 2 px below the top edge of card j, on the visible strip of a covered card.
		// For example, at(0,3) gives bay + 2h + 2. j = 0 aims at the first card slot of an empty
		// column.
		return new int[] {ap.bax + i * (canister.cdw + ap.w) + 5, ap.bay + (Math.max(j, 1) - 1) * ap.h + 2};
	}

	int[] top(int i) {
		return at(i, ap.ba[0][i]);
	}

	int[] found(int i) {
		return new int[] {ap.dix + i * (canister.cdw + ap.w) + 5, ap.diy + 5};
	}

	// 8 列を cols (下から上) で決め、全て表にして台札を空にする
	void board(int[]... cols) {
		for (int i = 0; i < 8; i++) {
			// Row 0 is the count and rows 1.. hold the cards from bottom to top; clearing 31 rows
			// removes what the deal left behind.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			int[] c = i < cols.length ? cols[i] : new int[0];
			ap.ba[0][i] = c.length;
			for (int j = 0; j < c.length; j++) ap.ba[j + 1][i] = c[j];
			// The tests treat op[i] as the position of the lowest face-up card: 1 leaves the whole
			// column face up, and ba[0][i] leaves only the top face up. sqncheck is rerun after
			// every direct change to a column or to op.
			ap.op[i] = 1;
			ap.sqncheck(i);
		}
		for (int i = 0; i < 4; i++) ap.di[0][i] = ap.di[1][i] = ap.di[2][i] = 0;
		ap.dinum = 0;
		ap.chofl = false;
	}

	void deal() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
	}

	@Test
	public void newDealFillsEightColumnsFaceUpOrOnlyTops() {
		for (boolean dp : new boolean[] {true, false}) {
			canister.dpfl = dp;
			deal();
			boolean[] seen = new boolean[53];
			for (int i = 0; i < 8; i++) {
				int n = ap.ba[0][i];
				// Four columns of 7 and four of 6 make 52 cards.
				assertEquals(i < 4 ? 7 : 6, n);
				for (int j = 1; j <= n; j++) seen[ap.ba[j][i]] = true;
				assertEquals(dp ? 1 : n, ap.op[i]);
			}
			for (int c = 1; c <= 52; c++) assertTrue(seen[c]);
			for (int i = 0; i < 4; i++) assertEquals(0, ap.di[2][i]);
			assertEquals(0, ap.dinum);
		}
	}

	@Test
	public void topCardGoesToFoundationInSuitUpFromTheAce() {
		// Dragging 2 onto an empty foundation is refused; the ace 1 from column 0 then starts
		// foundation 0.
		board(new int[] {13, 1}, new int[] {2}, new int[] {15});
		drag(top(1), found(0));
		assertEquals(1, ap.ba[0][1]);
		click(top(0));
		assertEquals(1, ap.di[2][0]);
		assertEquals(1, ap.ba[0][0]);
		// スート違いの 2 も、空の台札への 2 も断られる
		drag(top(2), found(0));
		drag(top(1), found(1));
		assertEquals(1, ap.ba[0][2]);
		assertEquals(1, ap.ba[0][1]);
		drag(top(1), found(0));
		assertEquals(2, ap.di[2][0]);
		assertEquals(2, ap.dinum);
		// 15 fits no foundation and no column, so the click only selects it.
		click(top(2));
		assertTrue(ap.chofl);
		assertEquals(1, ap.ba[0][2]);
	}

	@Test
	public void cardsAndRunsMoveDownByOneAsStflAndSqflAllow() {
		// With the defaults stfl 3 and sqfl 1, column 0 holds the run 9, 8, 7 (cards 9, 21, 33) on
		// a king, and column 1 has 49 (rank 10).
		board(new int[] {13, 9, 21, 33}, new int[] {49}, new int[] {5}, new int[] {19}, new int[] {12}, new int[] {22});
		// 5 moves onto 19 (rank 6) because any suit may go one rank lower.
		click(top(2));
		click(top(3));
		assertEquals(5, ap.ba[2][3]);
		assertEquals(0, ap.ba[0][2]);
		// 5 は Q に重ならない
		click(top(3));
		click(top(4));
		assertFalse(ap.chofl);
		assertEquals(2, ap.ba[0][3]);
		// シークエンス全体: 途中からのドラッグは断られ、クリックでは全体が選ばれる
		drag(at(0, 3), top(1));
		assertEquals(4, ap.ba[0][0]);
		// A click in the middle of the run selects from position 2, and all three cards land on
		// the 10.
		click(at(0, 3));
		click(top(1));
		assertEquals(4, ap.ba[0][1]);
		assertEquals(33, ap.ba[4][1]);
		assertEquals(1, ap.ba[0][0]);
		// シークエンス内: 途中からでも動かせる
		canister.sqfl = 2;
		// With sqfl 2 only 8 and 7 move onto column 5's 22 (rank 9), leaving 2 cards in column 1.
		drag(at(1, 3), top(5));
		assertEquals(3, ap.ba[0][5]);
		assertEquals(2, ap.ba[0][1]);
		// 同スートでは Q♥ は K♠ に重ならず、赤黒では重なる
		canister.stfl = 0;
		board(new int[] {13}, new int[] {25});
		drag(top(1), top(0));
		assertEquals(1, ap.ba[0][0]);
		canister.stfl = 1;
		drag(top(1), top(0));
		assertEquals(25, ap.ba[2][0]);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllowsAndUncoveredCardTurnsUp() {
		canister.dpfl = false;
		// dpfl false, and op 3 leaves only the 7 face up in column 0.
		board(new int[] {3, 20, 7}, new int[] {8}, new int[] {26}, new int[] {5});
		ap.op[0] = 3;
		ap.sqncheck(0);
		// 裏向きのカードは選べない
		click(at(0, 1));
		assertFalse(ap.chofl);
		drag(top(0), top(1));
		assertEquals(7, ap.ba[2][1]);
		// Moving the 7 onto the 8 turns card 20 face up, so op drops to 2.
		assertEquals(2, ap.op[0]);
		canister.bafl = 0;
		drag(top(3), at(4, 0));
		assertEquals(0, ap.ba[0][4]);
		canister.bafl = 1;
		// With bafl 1 the 5 is refused an empty column, while 26 (rank 13) is accepted.
		drag(top(3), at(4, 0));
		assertEquals(0, ap.ba[0][4]);
		drag(top(2), at(4, 0));
		assertEquals(26, ap.ba[1][4]);
		canister.bafl = 2;
		drag(top(3), at(5, 0));
		assertEquals(5, ap.ba[1][5]);
	}

	@Test
	public void lastCardWinsAndNoMoveShowsTheMessage() throws Exception {
		// The tops are ranks 13, 11, 9, 7, 5, 3, 13 and 11: no two are one apart, there are no
		// aces and no empty column, so no move exists.
		board(new int[] {13}, new int[] {11}, new int[] {9}, new int[] {7}, new int[] {5}, new int[] {3}, new int[] {26}, new int[] {24});
		click(top(0));
		assertTrue(ap.chofl);
		assertFalse(ap.finishfl);
		canister.msgfl = false;
		click(top(0));
		assertTrue(ap.finishfl);
		canister.msgfl = true;
		board(new int[] {13});
		// The foundations hold 12, 26, 39 and 52, so only the king 13 is still out.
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
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsACardThatCanMove() {
		board(new int[] {7}, new int[] {19});
		rightClick();
		assertFalse(ap.chofl);
		rightClick();
		assertTrue(ap.chofl);
		// bfx is the column and bfy the card position: column 1, card 1 is 19 (rank 6), which fits
		// on the 7.
		assertEquals(1, ap.bfx);
		assertEquals(1, ap.bfy);
		click(top(0));
		assertEquals(19, ap.ba[2][0]);
	}

	@Test
	public void kingOnlyRunMoveIgnoresAFaceDownKing() {
		// Ｋのみ・シークエンス内: [K♠ 裏, 5♥ 裏, 9♣] と空の列、ほかに手なし
		canister.bafl = 1;
		canister.sqfl = 2;
		board(new int[] {13, 18, 48});
		ap.op[0] = 3;
		ap.sqncheck(0);
		// Clicking the empty column is not expected to set finishfl.
		click(at(1, 0));
		assertFalse(ap.finishfl);
		rightClick();
		rightClick();
		// No hint is selected, because only the 9 is face up and it cannot go to an empty column.
		assertFalse(ap.chofl);
		click(at(1, 0));
		assertEquals(3, ap.ba[0][0]);
		assertEquals(0, ap.ba[0][1]);
	}

	@Test
	public void newDealDropsTheSelection() {
		board(new int[] {13}, new int[] {11});
		click(top(0));
		assertTrue(ap.chofl);
		deal();
		assertFalse(ap.chofl);
	}

	@Test
	public void clickOnACoveredCardSelectsNothingWithTopCardOnly() {
		canister.sqfl = 0;
		board(new int[] {10, 22, 8}, new int[] {24});
		// Card 2 is the face-down-free 22 but is covered; with sqfl 0 only the top card can be
		// chosen.
		click(at(0, 2));
		assertFalse(ap.chofl);
		// Nothing was selected, so clicking column 1 moves nothing.
		click(top(1));
		assertEquals(3, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][1]);
	}

	// 右上の角を右クリックする (2 回でヒント)
	void rightClick() {
		// Sent without the zx/zy offset, as a button-3 click.
		ap.mouseClicked(new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3));
	}

	/**
	 * The setbt action runs on thread t, because showing a modal dialog blocks until it closes.
	 * This polls every 50 ms for up to 10 s.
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
	 * Looks only at the dialog's direct children and matches the label exactly.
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
		// Once a closing button disposes the dialog, t must finish within 10 s.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		CaniSet d = (CaniSet) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	void defaults() {
		assertEquals(1, canister.backnum);
		assertTrue(canister.dpfl && canister.msgfl);
		assertEquals(2, canister.bafl);
		assertEquals(3, canister.stfl);
		assertEquals(1, canister.sqfl);
	}

	@Test
	public void settingsDialogWritesDefaultsOrNothing() throws Exception {
		// Picks the first box of every group, which gives values 0 or false, except sqfl, which
		// comes out as 2.
		String[] mine = {"同スート数下がり", "不　可　能", "シークエンス内", "最上枚のみ表", "表示しない"};
		ap.dinum = 10;
		// Cancel writes nothing, and dinum 10 shows no new deal was made.
		setting(new String[] {"数下がりのみ", "何でも可能", "シークエンス全体", "全て表", "表示する"}, mine, "進　む", "キャンセル");
		defaults();
		assertEquals(10, ap.dinum);
		// Execute applies mine. chngfl is already cleared, and dinum 0 with op[0] 7 shows a new
		// deal with only the tops face up.
		setting(new String[0], mine, "進　む", "実　　　行");
		assertEquals(2, canister.backnum);
		assertFalse(canister.dpfl || canister.msgfl || canister.chngfl);
		assertEquals(0, canister.bafl + canister.stfl);
		assertEquals(2, canister.sqfl);
		assertEquals(0, ap.dinum);
		assertEquals(7, ap.op[0]);
		ap.dinum = 10;
		// The default button deals again with every card face up, so op[0] is 1.
		setting(mine, new String[0], "既定値");
		defaults();
		assertEquals(0, ap.dinum);
		assertEquals(1, ap.op[0]);
	}
}
