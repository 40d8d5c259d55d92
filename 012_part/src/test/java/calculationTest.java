/*
 * Drives the calculation applet inside an AppletFrame by calling its mouse and action handlers
 * directly, and checks the deal, card moves, hints, the end-of-game state and the settings dialog.
 * setUp waits for the loader thread, and tearDown restores the static flags, because every
 * instance shares them. The pile, stock and foundation helpers turn indexes into a point 5 px
 * inside a card, and board() overwrites the current deal with a chosen position. Cards are numbers
 * 1..52: board() stores (c-1)/13 as the suit and (c-1)%13+1 as the rank.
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

public class calculationTest {
	calculation ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new calculation();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most 10 s; the test expects mtnum to read 2 once loading is over.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// These are the values the settings dialog's default button writes, so each test starts
		// from those settings.
		calculation.msgfl = true;
		calculation.backnum = 1;
		calculation.bafl = false;
		calculation.dsfl = false;
		calculation.stfl = false;
		calculation.chngfl = false;
	}

	void mouse(int id, int x, int y) {
		// The event position is the board point plus ap.zx and ap.zy, so callers pass points built
		// from the layout fields such as tex, dix and bax.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	/**
	 * Press and release at one point, with no drag event in between.
	 */
	void click(int[] p) {
		mouse(MouseEvent.MOUSE_PRESSED, p[0], p[1]);
		mouse(MouseEvent.MOUSE_RELEASED, p[0], p[1]);
	}

	/**
	 * Sends a single drag event straight to q, then releases there.
	 */
	void drag(int[] p, int[] q) {
		mouse(MouseEvent.MOUSE_PRESSED, p[0], p[1]);
		mouse(MouseEvent.MOUSE_DRAGGED, q[0], q[1]);
		mouse(MouseEvent.MOUSE_RELEASED, q[0], q[1]);
	}

	int[] stock() {
		return new int[] {ap.tex + 5, ap.tey + 5};
	}

	int[] found(int i) {
		// Foundations sit cdw+w apart; for example, i = 2 gives dix + 2*(cdw+w) + 5.
		return new int[] {ap.dix + i * (calculation.cdw + ap.w) + 5, ap.diy + 5};
	}

	// 捨て札 i の一番上 (空なら枠)
	int[] pile(int i) {
		// With Math.max an empty pile (count 0) aims at its frame, at row 0. A pile of 3 cards
		// aims at bay + 2h + 5, which is the top card.
		int n = Math.max(ap.ba[0][i], 1);
		return new int[] {ap.bax + i * (calculation.cdw + ap.w) + 5, ap.bay + (n - 1) * ap.h + 5};
	}

	// 台札の一番上を f で、手札を te (最後が一番上) で、捨て札を piles で決める
	void board(int[] f, int[] te, int[]... piles) {
		for (int i = 0; i < 4; i++) {
			// For example, f = 15 stores suit 1, rank 2 and card 15.
			ap.di[0][i] = (f[i] - 1) / 13;
			ap.di[1][i] = (f[i] - 1) % 13 + 1;
			ap.di[2][i] = f[i];
			// Row 0 holds the pile's count and rows 1.. hold its cards from bottom to top.
			// Clearing all 31 rows removes cards left from the deal.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			ap.ba[0][i] = piles[i].length;
			for (int j = 0; j < piles[i].length; j++) ap.ba[j + 1][i] = piles[i][j];
		}
		for (int j = 0; j < te.length; j++) ap.te[j] = te[j];
		ap.tenum = te.length;
		// dinum is set to 10 whatever f holds; the win test later overrides it to 51.
		ap.dinum = 10;
		// Drops any selection left over from an earlier step.
		ap.chofl = false;
	}

	@Test
	public void newDealStartsFoundationsAndFullStock() {
		ap.dinum = 10;
		// With stfl the foundations start at rank i+1 in suit i (cards 1, 15, 29, 43); without it
		// all four come from suit 0 (cards 1..4).
		for (boolean st : new boolean[] {false, true}) {
			calculation.stfl = st;
			ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
			// 4 foundation cards and 48 stock cards fill 52 slots, so marking every one of 1..52
			// means each card appears exactly once.
			boolean[] seen = new boolean[53];
			for (int i = 0; i < 4; i++) {
				assertEquals(i + 1, ap.di[1][i]);
				assertEquals(st ? i : 0, ap.di[0][i]);
				assertEquals(0, ap.ba[0][i]);
				seen[ap.di[2][i]] = true;
			}
			for (int j = 0; j < 48; j++) seen[ap.te[j]] = true;
			for (int c = 1; c <= 52; c++) assertTrue(seen[c]);
			assertEquals(48, ap.tenum);
			assertEquals(4, ap.dinum);
			assertFalse(ap.chofl);
		}
	}

	@Test
	public void stockCardGoesToFoundationOrAnyPile() {
		// 台札 A,2,3,4 は次に 2,4,6,8 を待つ
		board(new int[] {1, 2, 3, 4}, new int[] {9, 21, 30, 5, 15}, new int[] {50}, new int[0], new int[0], new int[0]);
		click(stock());
		assertEquals(15, ap.di[2][0]);
		assertEquals(4, ap.tenum);
		// 合わない 5 は選ばれ、次のクリックで捨て札へ
		click(stock());
		assertTrue(ap.chofl);
		click(pile(0));
		assertEquals(2, ap.ba[0][0]);
		assertEquals(5, ap.ba[2][0]);
		assertEquals(3, ap.tenum);
		// 4 を台札 3 (8 待ち) へドラッグしても断られ、台札 1 へは置ける
		drag(stock(), found(3));
		assertEquals(3, ap.tenum);
		drag(stock(), found(1));
		assertEquals(30, ap.di[2][1]);
		// 手札はどの捨て札へもドラッグできる
		drag(stock(), pile(3));
		assertEquals(21, ap.ba[1][3]);
		assertEquals(1, ap.tenum);
		// スートありでは数が合ってもスート違いは断られる
		calculation.stfl = true;
		// Foundation 1 holds 15 (suit 1, rank 2) and waits for 4. Card 4 is suit 0 and is refused;
		// card 17 is suit 1, rank 4 and is accepted.
		board(new int[] {1, 15, 29, 43}, new int[] {4}, new int[0], new int[0], new int[0], new int[0]);
		drag(stock(), found(1));
		assertEquals(1, ap.tenum);
		ap.te[0] = 17;
		drag(stock(), found(1));
		assertEquals(17, ap.di[2][1]);
		assertEquals(0, ap.tenum);
	}

	@Test
	public void wasteTopGoesToFoundationOrEmptyPileWithBafl() {
		// Pile 0 is [11,15]. Its top 15 goes to foundation 0, leaving the rank-11 card, which
		// cannot go on pile 1's 12.
		board(new int[] {1, 2, 3, 4}, new int[0], new int[] {11, 15}, new int[] {12}, new int[0], new int[] {24});
		click(pile(0));
		assertEquals(15, ap.di[2][0]);
		assertEquals(1, ap.ba[0][0]);
		// 捨て札どうしへは重ねられず、bafl なしでは空の捨て札へも移せない
		click(pile(0));
		assertTrue(ap.chofl);
		click(pile(1));
		assertFalse(ap.chofl);
		assertEquals(1, ap.ba[0][1]);
		drag(pile(0), pile(2));
		assertEquals(0, ap.ba[0][2]);
		click(pile(0));
		click(pile(2));
		assertEquals(0, ap.ba[0][2]);
		calculation.bafl = true;
		// Even with bafl the drag onto the non-empty pile 3 is refused; only the empty pile 2
		// takes the 11.
		drag(pile(0), pile(3));
		assertEquals(1, ap.ba[0][3]);
		click(pile(0));
		click(pile(2));
		assertEquals(11, ap.ba[1][2]);
		assertEquals(0, ap.ba[0][0]);
		drag(pile(1), pile(0));
		assertEquals(12, ap.ba[1][0]);
		assertEquals(0, ap.ba[0][1]);
	}

	@Test
	public void kingsEverywhereWinAndNoMoveShowsTheMessage() throws Exception {
		// The lone 9 fits no foundation and the stock is empty. finishfl is only expected after
		// the second click, with msgfl switched off.
		board(new int[] {1, 2, 3, 4}, new int[0], new int[] {9}, new int[0], new int[0], new int[0]);
		click(pile(0));
		assertTrue(ap.chofl);
		assertFalse(ap.finishfl);
		calculation.msgfl = false;
		click(pile(0));
		assertTrue(ap.finishfl);
		calculation.msgfl = true;
		// Foundation 0 holds rank 12 and waits for 13. The other three hold kings, so dragging 52
		// onto foundation 3 leaves dinum at 51, while a click sends it to foundation 0 and reaches
		// 52.
		board(new int[] {12, 13, 26, 39}, new int[] {52}, new int[0], new int[0], new int[0], new int[0]);
		ap.dinum = 51;
		drag(stock(), found(3));
		assertEquals(51, ap.dinum);
		click(stock());
		assertEquals(52, ap.dinum);
		assertEquals(52, ap.di[2][0]);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsAPileTopThatFits() {
		board(new int[] {1, 2, 3, 4}, new int[0], new int[] {9}, new int[] {10, 19}, new int[0], new int[0]);
		// A button-3 click near the top-right corner, sent without the zx/zy offset. Only the
		// second click is expected to select.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		// bfx is the pile and bfy the row: pile 1, card 2 is 19 (suit 1, rank 6), which fits
		// foundation 2 as it waits for 6.
		assertEquals(1, ap.bfx);
		assertEquals(2, ap.bfy);
		click(found(2));
		assertEquals(19, ap.di[2][2]);
	}

	// 空の捨て札 bnum 枚で掘り出せるのは上から 2..bnum+1 枚目まで; ヒントは一番上を選ぶ
	@Test
	public void digOutReachesOnlyWhatEmptyPilesFreeAndHintMarksTheTop() {
		calculation.bafl = true;
		board(new int[] {1, 2, 3, 4}, new int[0], new int[] {15, 10, 11}, new int[] {12}, new int[] {24}, new int[0]);
		click(pile(1));
		assertTrue(ap.chofl);
		assertFalse(ap.finishfl);
		// Piles 2 and 3 are empty, so 11 and 10 can be moved off to reach 15 (rank 2) for
		// foundation 0. The hint marks the top card, row 4.
		board(new int[] {1, 2, 3, 4}, new int[0], new int[] {9, 15, 10, 11}, new int[] {12}, new int[0], new int[0]);
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(0, ap.bfx);
		assertEquals(4, ap.bfy);
		click(pile(2));
		assertEquals(11, ap.ba[1][2]);
		assertEquals(3, ap.ba[0][0]);
		assertEquals(10, ap.ba[3][0]);
	}

	// 選択中はドラッグで動かず、選んだ札は一番上のまま移る
	@Test
	public void dragWhileACardIsSelectedMovesNothing() {
		calculation.bafl = true;
		board(new int[] {1, 2, 3, 4}, new int[] {5}, new int[] {9}, new int[0], new int[0], new int[0]);
		click(pile(0));
		assertTrue(ap.chofl);
		// This drag is ignored while pile 0's 9 is selected; the following click then moves the 9.
		drag(stock(), pile(0));
		assertEquals(1, ap.tenum);
		assertEquals(1, ap.ba[0][0]);
		click(pile(2));
		assertEquals(9, ap.ba[1][2]);
		assertEquals(0, ap.ba[0][0]);
		assertEquals(5, ap.te[0]);
	}

	/**
	 * The dialog is opened on thread t because showing a modal dialog blocks until it closes. This
	 * polls every 50 ms for up to 10 s for any showing Dialog.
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
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		ClcSet d = (ClcSet) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// Calls the dialog's handler directly, with the found component as the source.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogWritesDefaultsOrNothing() throws Exception {
		// Picks the box of each group that differs from the defaults.
		String[] all = {"同スート", "可　　　能", "表　向　き", "表示しない"};
		ap.dinum = 10;
		// Cancel writes nothing: backnum stays 1 even after a step, and dinum stays 10, so no new
		// deal happened.
		setting(new String[] {"無　関　係", "不　可　能", "裏　向　き", "表示する"}, all, "進　む", "キャンセル");
		assertFalse(calculation.stfl || calculation.bafl || calculation.dsfl);
		assertTrue(calculation.msgfl);
		assertEquals(1, calculation.backnum);
		assertEquals(10, ap.dinum);
		setting(new String[0], all, "進　む", "実　　　行");
		// Execute applies every choice. chngfl already back to false, together with dinum 4 and
		// foundation 3 holding 43 (suit 3, rank 4), shows a new deal was made with stfl on.
		assertTrue(calculation.stfl && calculation.bafl && calculation.dsfl);
		assertFalse(calculation.msgfl);
		assertEquals(2, calculation.backnum);
		assertFalse(calculation.chngfl);
		assertEquals(4, ap.dinum);
		assertEquals(43, ap.di[2][3]);
		ap.dinum = 10;
		// The default button resets the flags and deals again; foundation 3 then holds 4 (suit 0,
		// rank 4) because stfl is off.
		setting(all, new String[0], "既定値");
		assertFalse(calculation.stfl || calculation.bafl || calculation.dsfl);
		assertTrue(calculation.msgfl);
		assertEquals(1, calculation.backnum);
		assertEquals(4, ap.dinum);
		assertEquals(4, ap.di[2][3]);
	}
}
