/*
 * JUnit tests that drive a klondike applet inside an AppletFrame by calling its listener methods
 * directly and reading its board arrays afterwards. Helpers turn a place number into coordinates,
 * build clicks, drags and hint right-clicks, and overwrite columns, stock, waste and foundations
 * with chosen cards, so each rule is checked on a small board. A card n has suit index (n-1)/13
 * and rank (n-1)%13+1, as board derives them for the foundations. The rule flags are statics
 * shared by every test, so tearDown resets them. The settings test opens KldkSet from a side
 * thread because its modal show blocks.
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

public class klondikeTest {
	klondike ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new klondike();
		fr = new AppletFrame(ap, 700, 550);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most 10 s; the next assertion fails setup if loading is still running instead
		// of letting tests race its board writes.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() throws Exception {
		Thread t = ap.th;
		// Lets any thread the test started finish before the frame is disposed.
		if (t != null) t.join(10000);
		fr.dispose();
		// These statics outlive each applet instance, so without this reset a test that changed
		// sqfl or stpmai would alter the rules of the next; the values equal those the KldkSet
		// default button writes.
		klondike.msgfl = true;
		klondike.backnum = 1;
		klondike.stfl = 1;
		klondike.bafl = 1;
		klondike.sqfl = 1;
		klondike.stpmai = 3;
	}

	void mouse(int id, int x, int y) {
		// Shifts the board coordinates by ap.zx and ap.zy and calls the listener directly, so the
		// move is complete when mouse returns.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	// 場所 p (0..6 列の row 段目、7 山札、8 捨て札、10..13 組札) の x, y
	int[] at(int p, int row) {
		// Columns step by card width plus gap w, rows by h from row 1, and the +5/+3 insets land
		// inside the card; column 2 row 3 gives x = bax + 2*(cdw+w) + 5, y = bay + 2*h + 3.
		if (p < 7) return new int[] {ap.bax + p * (klondike.cdw + ap.w) + 5, ap.bay + (row - 1) * ap.h + 3};
		if (p == 7) return new int[] {ap.tex + 5, ap.tey + 5};
		if (p == 8) return new int[] {ap.stx + 5, ap.sty + 5};
		return new int[] {ap.dix + (p - 10) * (klondike.cdw + ap.w) + 5, ap.diy + 5};
	}

	int[] at(int p) {
		// Aims at a column's top card, or at row 1 when the column is empty through max(...,1);
		// other places ignore the row.
		return at(p, p < 7 ? Math.max(ap.ba[0][p], 1) : 0);
	}

	void click(int[] a) {
		mouse(MouseEvent.MOUSE_PRESSED, a[0], a[1]);
		mouse(MouseEvent.MOUSE_RELEASED, a[0], a[1]);
	}

	void drag(int[] a, int[] b) {
		mouse(MouseEvent.MOUSE_PRESSED, a[0], a[1]);
		mouse(MouseEvent.MOUSE_DRAGGED, a[0] + 20, a[1] + 20);
		// The drag step moves 20 px from the press, and the release lands 10 px further inside the
		// target than its at point.
		mouse(MouseEvent.MOUSE_RELEASED, b[0] + 10, b[1] + 10);
	}

	void hint() {
		// A right-button click at allx+12, y 5: the first call leaves chofl false and the second
		// sets it, after which tests read bfpl or bfx for the source the hint chose.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
	}

	// 列 j に裏向き down 枚を含む cards を置く
	void col(int j, int down, int... cards) {
		// Clears all 31 rows so cards from the deal cannot remain above the new count.
		for (int i = 0; i < 31; i++) ap.ba[i][j] = 0;
		ap.ba[0][j] = cards.length;
		for (int i = 0; i < cards.length; i++) ap.ba[i + 1][j] = cards[i];
		// sq gets down+1, as in a fresh deal where column j holds j+1 cards and sq[j] is j+1; an
		// empty column gets 0.
		ap.sq[j] = cards.length == 0 ? 0 : down + 1;
	}

	// 全列を空にし、山札と捨て札は下から、組札は一番上のカード
	void board(int[] stock, int[] waste, int... goal) {
		for (int j = 0; j < 7; j++) col(j, 0);
		java.util.Arrays.fill(ap.te, 0);
		java.util.Arrays.fill(ap.st, 0);
		// Index 0 is the bottom card: turning the stock takes from te[tenum-1] first.
		System.arraycopy(stock, 0, ap.te, 0, stock.length);
		System.arraycopy(waste, 0, ap.st, 0, waste.length);
		ap.tenum = stock.length;
		ap.stnum = waste.length;
		ap.dinum = 0;
		for (int i = 0; i < 4; i++) {
			// Rebuilds each foundation from its top card n; for 14 that is suit 1, rank 1, and
			// dinum sums the ranks, so 13, 26, 39, 51 give 51.
			ap.di[0][i] = goal[i] == 0 ? 0 : (goal[i] - 1) / 13;
			ap.di[1][i] = goal[i] == 0 ? 0 : (goal[i] - 1) % 13 + 1;
			ap.di[2][i] = goal[i];
			ap.dinum += ap.di[1][i];
		}
		ap.chofl = false;
		ap.finishfl = true;
	}

	// 動かせるカードのない列 (K, Q, J と 10 の同色)
	void still() {
		// Top ranks by (n-1)%13+1 are 13, 13, 12, 12, 11, 10, 11.
		int[] tops = {13, 39, 12, 38, 11, 10, 37};
		for (int j = 0; j < 7; j++) col(j, 0, tops[j]);
	}

	@Test
	public void newDealLaysOutTheTriangle() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int j = 0; j < 7; j++) {
			// Column j holds j+1 cards with sq at j+1, the other 24 go to the stock, and with 52
			// slots each of 1..52 must appear once.
			assertEquals(j + 1, ap.ba[0][j]);
			assertEquals(j + 1, ap.sq[j]);
			for (int i = 1; i <= j + 1; i++) seen[ap.ba[i][j]] = true;
		}
		for (int i = 0; i < 24; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(24, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(0, ap.dinum);
		for (int i = 0; i < 4; i++) assertEquals(0, ap.di[1][i]);
	}

	@Test
	public void stockTurnsStpmaiCardsAndTakesTheWasteBackWithoutLimit() {
		// With stpmai 3 and 34 on top, the first click turns 34, 33, 32, the second turns 31 and
		// 30, and the third returns the waste in its first order; two passes show the stock can be
		// recycled again.
		board(new int[] {30, 31, 32, 33, 34}, new int[0], 0, 0, 0, 0);
		for (int pass = 0; pass < 2; pass++) {
			click(at(7));
			assertEquals(3, ap.stnum);
			assertEquals(32, ap.st[2]);
			click(at(7));
			assertEquals(0, ap.tenum);
			assertEquals(5, ap.stnum);
			assertEquals(30, ap.st[4]);
			click(at(7));
			assertEquals(0, ap.stnum);
			assertEquals(5, ap.tenum);
			assertEquals(34, ap.te[4]);
			assertEquals(30, ap.te[0]);
		}
		klondike.stpmai = 1;
		click(at(7));
		assertEquals(1, ap.stnum);
		assertEquals(34, ap.st[0]);
	}

	@Test
	public void cardsGoUpInSuitToTheFoundations() {
		board(new int[0], new int[] {3, 14, 1}, 0, 0, 0, 0);
		// The 14 on the waste has rank 1 and suit 1, so foundation 0 leaves it (stnum stays 2) and
		// foundation 1 takes it; column 0 holds 45 face down under the 2 of suit 0.
		col(0, 1, 45, 2);
		col(1, 0, 15);
		click(at(8));
		assertEquals(1, ap.di[2][0]);
		drag(at(8), at(10));
		assertEquals(2, ap.stnum);
		drag(at(8), at(11));
		assertEquals(14, ap.di[2][1]);
		// 列 0 の 2 が組札へ行き、下の裏向きカードが表になる
		click(at(0));
		assertEquals(2, ap.di[2][0]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.sq[0]);
		drag(at(1), at(11));
		assertEquals(15, ap.di[2][1]);
		assertEquals(0, ap.ba[0][1]);
		// ヒントで捨て札の 3 を選び、組札をクリックして置く
		hint();
		assertEquals(2, ap.bfpl);
		click(at(10));
		assertEquals(3, ap.di[2][0]);
		assertEquals(0, ap.stnum);
		// dinum 5 is rank 3 plus rank 2 on the two foundations.
		assertEquals(5, ap.dinum);
	}

	@Test
	public void runsMoveOntoColumnsAsSqflAllows() {
		board(new int[0], new int[0], 0, 0, 0, 0);
		// Ranks: column 0 holds 1, 9, 8, 7 with the 1 face down, column 1 a 10, column 2 an 8,
		// column 3 a 10.
		col(0, 1, 40, 22, 8, 20);
		col(1, 0, 10);
		col(2, 0, 34);
		col(3, 0, 36);
		klondike.sqfl = 0;
		// With sqfl 0 the 9 in row 2 is refused and only the top 7 moves onto the 8.
		drag(at(0, 2), at(1));
		assertEquals(1, ap.ba[0][1]);
		drag(at(0), at(2));
		assertEquals(20, ap.ba[2][2]);
		assertEquals(3, ap.ba[0][0]);
		klondike.sqfl = 1;
		// With sqfl 1 the run 9, 8 moves onto the 10, and the remaining card turns face up.
		drag(at(0, 2), at(1));
		assertEquals(3, ap.ba[0][1]);
		assertEquals(8, ap.ba[3][1]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.sq[0]);
		// 列の途中のカードはシークエンス内でだけ選べる
		click(at(1, 2));
		assertFalse(ap.chofl);
		klondike.sqfl = 2;
		click(at(1, 2));
		assertTrue(ap.chofl);
		click(at(3));
		assertEquals(3, ap.ba[0][3]);
		assertEquals(22, ap.ba[2][3]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void wasteGoesOntoColumnsAndEmptyColumnsFollowBafl() {
		board(new int[0], new int[] {21, 34}, 0, 0, 0, 0);
		// Waste top 34 and the 21 below it are both rank 8; columns hold 9s (22 and 9), a 13 and a
		// 12.
		col(0, 0, 22);
		col(1, 0, 9);
		col(2, 0, 13);
		col(4, 0, 12);
		// 赤黒数下がりでは同じ色の 8 を 9 に重ねられない
		click(at(8));
		assertTrue(ap.chofl);
		click(at(1));
		assertEquals(1, ap.ba[0][1]);
		click(at(8));
		click(at(0));
		assertEquals(34, ap.ba[2][0]);
		drag(at(8), at(1));
		assertEquals(21, ap.ba[2][1]);
		assertEquals(0, ap.stnum);
		// Under bafl 1 empty column 3 refuses the 12 but takes the 13; bafl 0 then refuses the 12
		// and bafl 2 accepts it.
		drag(at(4), at(3));
		assertEquals(0, ap.ba[0][3]);
		drag(at(2), at(3));
		assertEquals(13, ap.ba[1][3]);
		assertEquals(1, ap.sq[3]);
		assertEquals(0, ap.ba[0][2]);
		klondike.bafl = 0;
		drag(at(4), at(2));
		assertEquals(0, ap.ba[0][2]);
		klondike.bafl = 2;
		drag(at(4), at(2));
		assertEquals(12, ap.ba[1][2]);
	}

	@Test
	public void noMoveShowsTheMessageAndTheLastCardWins() throws Exception {
		board(new int[0], new int[0], 0, 0, 0, 0);
		still();
		// With stock and waste empty, the click with msgfl true clears finishfl, and with msgfl
		// false it stays set.
		click(at(7));
		assertFalse(ap.finishfl);
		klondike.msgfl = false;
		click(at(7));
		assertTrue(ap.finishfl);
		klondike.msgfl = true;
		board(new int[0], new int[0], 13, 26, 39, 51);
		col(0, 0, 52);
		assertEquals(51, ap.dinum);
		// Moving the 52 (suit 3, rank 13) raises dinum to 52; the loop then waits up to 10 s for
		// mtnum to reach 17.
		click(at(0));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsTheColumnCardThatCanGoUp() {
		board(new int[0], new int[0], 1, 0, 0, 0);
		still();
		// Foundation 0 holds card 1, and column 5 shows the 2 of suit 0 over one face-down card,
		// so the hint picks column 5.
		col(5, 1, 45, 2);
		hint();
		assertEquals(5, ap.bfx);
		// Clicking a foundation that cannot take the card clears the selection and moves nothing.
		click(at(11));
		assertFalse(ap.chofl);
		assertEquals(2, ap.ba[0][5]);
		hint();
		click(at(10));
		assertEquals(2, ap.di[2][0]);
		assertEquals(1, ap.ba[0][5]);
		assertEquals(1, ap.sq[5]);
	}

	@Test
	public void dragStartsOnlyFromAFaceUpCard() {
		assertEquals(7, ap.ba[0][6]);
		// Row 1 of column 6 is face down because sq[6] is 7; the test compares drgst for drags
		// from there and from the top card.
		mouse(MouseEvent.MOUSE_PRESSED, at(6, 1)[0], at(6, 1)[1]);
		mouse(MouseEvent.MOUSE_DRAGGED, at(6, 1)[0] + 20, at(6, 1)[1] + 20);
		assertTrue(ap.drgst);
		mouse(MouseEvent.MOUSE_RELEASED, at(6, 1)[0] + 20, at(6, 1)[1] + 20);
		assertEquals(7, ap.ba[0][6]);
		assertEquals(7, ap.sq[6]);
		mouse(MouseEvent.MOUSE_PRESSED, at(6)[0], at(6)[1]);
		mouse(MouseEvent.MOUSE_DRAGGED, at(6)[0] + 20, at(6)[1] + 20);
		assertFalse(ap.drgst);
	}

	Dialog openDialog(Thread t) throws Exception {
		// The setbt action blocks in the modal show, so it runs on t while this thread polls every
		// 50 ms, up to 10 s, for a showing Dialog.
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
			// Labels must match exactly, including the full-width spaces in button texts.
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、checks を選んで、buttons を順に押す
	void setting(String[] shown, String[] checks, String... buttons) throws Exception {
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		KldkSet d = (KldkSet) openDialog(t);
		// shown checks what the constructor loaded; setState(true) deselects the rest of its
		// group, and calling actionPerformed here closes the dialog so t can finish.
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsWritesAndDefaults() throws Exception {
		String[] mine = {"同色数下がり", "何でも可能", "シークエンス内", "１枚", "表示しない"};
		ap.tenum = 10;
		// Cancel after one arrow click leaves every static and backnum 1 as they were, and tenum
		// stays 10, so no new deal was made.
		setting(new String[] {"赤黒数下がり", "Ｋ（１３）", "シークエンス全体", "３枚", "表示する"}, mine, "進　む", "キャンセル");
		assertEquals(1, klondike.stfl);
		assertEquals(1, klondike.bafl);
		assertEquals(1, klondike.sqfl);
		assertEquals(3, klondike.stpmai);
		assertTrue(klondike.msgfl);
		assertEquals(1, klondike.backnum);
		assertEquals(10, ap.tenum);
		// Execute after one arrow click commits back 2; tenum back at 24 shows a new deal, and
		// chngfl is already false again.
		setting(new String[0], mine, "進　む", "実　　　行");
		assertEquals(2, klondike.stfl);
		assertEquals(2, klondike.bafl);
		assertEquals(2, klondike.sqfl);
		assertEquals(1, klondike.stpmai);
		assertFalse(klondike.msgfl);
		assertEquals(2, klondike.backnum);
		assertEquals(24, ap.tenum);
		assertFalse(klondike.chngfl);
		ap.tenum = 10;
		// Default overrides the boxes just loaded and still leads to a new deal.
		setting(mine, new String[0], "既定値");
		assertEquals(1, klondike.stfl);
		assertEquals(1, klondike.bafl);
		assertEquals(1, klondike.sqfl);
		assertEquals(3, klondike.stpmai);
		assertTrue(klondike.msgfl);
		assertEquals(1, klondike.backnum);
		assertEquals(24, ap.tenum);
	}

	// ページを離れて戻る (stop, start) と、勝っていない盤に新しいスレッドは作られない
	@Test
	public void pageLeftAndRevisitedStartsNoThread() {
		// After stop and start on an unfinished board, th stays null and mtnum stays 2.
		ap.stop();
		ap.start();
		assertNull(ap.th);
		assertEquals(2, ap.mtnum);
	}
}
