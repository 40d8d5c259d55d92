/*
 * Drives the bndaleys applet inside an AppletFrame by calling its listener methods directly, with
 * no real mouse. setUp waits for the loading thread, board lays out a fixed position, and click
 * and drag replay press, drag and release events at points built from the applet's layout fields.
 * Cards are numbered 1 to 52 in blocks of 13, so board's aces are i * 13 + 1. The rule settings
 * are static fields of bndaleys, shared by every instance in the JVM, so tearDown restores them
 * after each test. The settings test opens the real dialog on a second thread and presses its
 * buttons directly.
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

public class bndaleysTest {
	bndaleys ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new bndaleys();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most 10 seconds, so a stuck load fails the next assertion instead of hanging
		// the run; the tests expect mtnum to read 2 at that point.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// Without this reset, a test that changes stfl, tefl or backnum would carry its rules into
		// whichever test runs next.
		bndaleys.stfl = 1;
		bndaleys.bafl = 2;
		bndaleys.sqfl = 1;
		bndaleys.tefl = false;
		bndaleys.msgfl = true;
		bndaleys.backnum = 1;
	}

	MouseEvent ev(int id, int x, int y) {
		// ap.zx and ap.zy are added here once, so every helper below can pass points built
		// straight from the applet's layout fields.
		return new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
	}

	/**
	 * Each step to the next column is a card width plus ap.w, and the +5 lands inside the card:
	 * column 2 is hit at ap.bax + 2 * (cdw + ap.w) + 5.
	 */
	int colx(int i) { return ap.bax + i * (bndaleys.cdw + ap.w) + 5; }
	/**
	 * Rows are 1-based like the card slots of ap.ba, whose slot 0 holds the count, so coly(1) hits
	 * the first card and each later card is ap.h lower.
	 */
	int coly(int j) { return ap.bay + (j - 1) * ap.h + 5; }
	int dix(int i) { return ap.dix + i * (bndaleys.cdw + ap.w) + 5; }

	void click(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	void drag(int x, int y, int tx, int ty) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, tx, ty));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, tx, ty));
	}

	// 場札を cols で決め (すべて表向き)、台札を A に、手札と捨て札を空にする
	void board(int[]... cols) {
		// Clears 16 slots per column, with the count in slot 0 and cards in slots 1 to 15, so a
		// column here holds at most 15 cards.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 16; j++) ap.ba[j][i] = 0;
			if (i < cols.length) {
				ap.ba[0][i] = cols[i].length;
				for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
			}
			// Gives 1 to a non-empty column and 0 to an empty one; tests that need another value,
			// such as 2, overwrite ap.sq after calling board.
			ap.sq[i] = ap.ba[0][i] > 0 ? 1 : 0;
		}
		for (int i = 0; i < 4; i++) {
			// Each foundation i starts with its ace, i * 13 + 1, which gives 1, 14, 27 and 40 and
			// hence dinum 4.
			ap.di[0][i] = i;
			ap.di[1][i] = 1;
			ap.di[2][i] = i * 13 + 1;
		}
		ap.dinum = 4;
		ap.tenum = 0;
		ap.stnum = 0;
		ap.chofl = false;
	}

	@Test
	public void newDealPutsAcesUpSixColumnsOfThreeAndAStock() {
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 4; i++) seen[ap.di[2][i]] = true;
		for (int i = 0; i < 52; i += 13) assertTrue(seen[i + 1]);
		for (int i = 0; i < 6; i++) {
			assertEquals(3, ap.ba[0][i]);
			assertEquals(3, ap.sq[i]);
			for (int j = 1; j <= 3; j++) seen[ap.ba[j][i]] = true;
		}
		for (int i = 0; i < 30; i++) seen[ap.te[i]] = true;
		// 4 aces, 6 columns of 3 and 30 stock cards make 52, and each number from 1 to 52 must
		// appear among them.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(30, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(4, ap.dinum);
	}

	@Test
	public void stockTurnsToWasteAndTurnsBackOnceOrWithoutLimit() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		int first = ap.te[29];
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(29, ap.tenum);
		assertEquals(first, ap.st[0]);
		for (int round = 0; round < 3; round++) {
			while (ap.tenum > 0) click(ap.tex + 5, ap.tey + 5);
			assertEquals(30, ap.stnum);
			// With tefl false, the first gather succeeds and the second is refused, so in round 2
			// the while loop finds the stock already empty. Once tefl is set, the gather works
			// again and puts the first-drawn card back on top at te[29].
			if (round == 2) bndaleys.tefl = true;
			click(ap.tex + 5, ap.tey + 5);
			// ２回のみ: 一度だけ戻せる、制限なしなら何度でも
			assertEquals(round == 1 ? 0 : 30, ap.tenum);
			if (round != 1) assertEquals(first, ap.te[29]);
		}
	}

	@Test
	public void wasteAndColumnTopsGoToFoundationsAndUncoverACard() {
		board(new int[] {30, 2}, new int[] {15}, new int[] {3, 41});
		ap.sq[0] = 2;
		ap.st[0] = 16;
		ap.stnum = 1;
		// The 2 goes onto ace 1, and sq[0], raised to 2 above, drops back to 1; then 15 and the
		// waste's 16 build up the second suit.
		click(colx(0), coly(2));
		assertEquals(2, ap.di[2][0]);
		assertEquals(1, ap.sq[0]);
		drag(colx(1), coly(1), dix(1), ap.diy + 5);
		assertEquals(15, ap.di[2][1]);
		click(ap.stx + 5, ap.sty + 5);
		assertEquals(16, ap.di[2][1]);
		assertEquals(0, ap.stnum);
		// 4 は A に、下になった 3 は台札に置けない
		drag(colx(0), coly(1), dix(2), ap.diy + 5);
		drag(colx(2), coly(1), dix(0), ap.diy + 5);
		assertEquals(27, ap.di[2][2]);
		assertEquals(2, ap.di[2][0]);
		assertEquals(7, ap.dinum);
	}

	@Test
	public void cardsAndRunsMoveUnderStflAndSqfl() {
		board(new int[] {20, 13}, new int[] {5, 25, 11}, new int[] {39}, new int[] {26});
		ap.sq[0] = 2;
		ap.sq[1] = 2;
		ap.st[0] = 38;
		ap.stnum = 1;
		// 赤黒: 同じ色の Q (38) は K (13) に置けない
		drag(ap.stx + 5, ap.sty + 5, colx(0), coly(2));
		assertEquals(1, ap.stnum);
		// Under sqfl 0 only a top card moves, so grabbing the Q beneath the J fails; under sqfl 1
		// the Q-J run moves and column 0 becomes 20, 13, 25, 11.
		bndaleys.sqfl = 0;
		drag(colx(1), coly(2), colx(0), coly(2));
		assertEquals(2, ap.ba[0][0]);
		bndaleys.sqfl = 1;
		drag(colx(1), coly(2), colx(0), coly(2));
		assertEquals(4, ap.ba[0][0]);
		assertEquals(11, ap.ba[4][0]);
		assertEquals(1, ap.ba[0][1]);
		assertEquals(1, ap.sq[1]);
		// 系列の途中から: sqfl 1 では不可、2 なら可
		drag(colx(0), coly(3), colx(2), coly(1));
		assertEquals(1, ap.ba[0][2]);
		bndaleys.sqfl = 2;
		drag(colx(0), coly(3), colx(2), coly(1));
		assertEquals(3, ap.ba[0][2]);
		assertEquals(2, ap.ba[0][0]);
		// 捨て札をクリックで選び、列をクリックして置く
		click(ap.stx + 5, ap.sty + 5);
		assertTrue(ap.chofl);
		// K 26 tops column 3, so the selected Q 38 lands there as its second card and the waste
		// empties.
		click(colx(3), coly(1));
		assertEquals(38, ap.ba[2][3]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllows() {
		board(new int[] {7}, new int[] {13});
		// bafl 0 refuses even the K. bafl 1 takes only the K and gives the new column sq 1. bafl 2
		// takes the 7 as well.
		bndaleys.bafl = 0;
		drag(colx(1), coly(1), colx(2), coly(1));
		assertEquals(0, ap.ba[0][2]);
		bndaleys.bafl = 1;
		drag(colx(0), coly(1), colx(2), coly(1));
		assertEquals(0, ap.ba[0][2]);
		drag(colx(1), coly(1), colx(2), coly(1));
		assertEquals(13, ap.ba[1][2]);
		assertEquals(1, ap.sq[2]);
		bndaleys.bafl = 2;
		drag(colx(0), coly(1), colx(3), coly(1));
		assertEquals(7, ap.ba[1][3]);
	}

	@Test
	public void releaseOverACoveredCardComparesWithTheColumnTop() {
		// 列 0 は Q (25) の上に J (11)。bafl 2 でも 4 は J に置けない
		bndaleys.bafl = 2;
		board(new int[] {25, 11}, new int[] {4}, new int[] {49});
		drag(colx(1), coly(1), colx(0), coly(1));
		assertEquals(2, ap.ba[0][0]);
		click(colx(1), coly(1));
		assertTrue(ap.chofl);
		click(colx(0), coly(1));
		assertEquals(2, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][1]);
		// 10 (49) は J に合うので、覆われた札の上で離しても一番上に置かれる
		drag(colx(2), coly(1), colx(0), coly(1));
		assertEquals(49, ap.ba[3][0]);
	}

	@Test
	public void wasteCardClickedOntoAFullColumnIsRefusedAfterAColumnSelection() {
		// 列 0 は 15 枚で一番上が K (13)、Q (25) は合うが 16 枚目は置けない
		int[] full = new int[15];
		// Cards 27 to 40 fill 14 slots and K 13 fills the fifteenth, the last slot board provides.
		for (int j = 0; j < 14; j++) full[j] = 27 + j;
		full[14] = 13;
		board(full, new int[] {5, 30, 44});
		ap.st[0] = 25;
		ap.stnum = 1;
		// 先に列 1 の 3 段目を選んで外す
		click(colx(1), coly(3));
		assertTrue(ap.chofl);
		click(colx(1), coly(3));
		assertFalse(ap.chofl);
		click(ap.stx + 5, ap.sty + 5);
		assertTrue(ap.chofl);
		click(colx(0), coly(15));
		assertEquals(15, ap.ba[0][0]);
		assertEquals(1, ap.stnum);
	}

	@Test
	public void fullFoundationsWinAndNoMoveShowsTheMessage() throws Exception {
		board(new int[] {5}, new int[] {9});
		bndaleys.msgfl = false;
		click(colx(0), coly(1));
		assertTrue(ap.finishfl);
		bndaleys.msgfl = true;
		click(colx(0), coly(1));
		assertFalse(ap.finishfl);
		board(new int[] {13});
		// Foundation 0 stops at Q 12 and the rest at kings 26, 39 and 52, so dinum is 51 and K 13
		// is the last card.
		ap.di[1][0] = 12;
		ap.di[2][0] = 12;
		for (int i = 1; i < 4; i++) {
			ap.di[1][i] = 13;
			ap.di[2][i] = i * 13 + 13;
		}
		ap.dinum = 51;
		click(colx(0), coly(1));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		// Polls every 50 ms for up to 10 seconds, because mtnum need not reach 17 by the time the
		// click returns.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsACardThatCanMove() {
		board(new int[] {5}, new int[] {9}, new int[] {2});
		// A right click at ap.allx + 12, y 5; unlike ev, this point is not shifted by ap.zx and
		// ap.zy.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		// The second right click selects the 2 in column 2, recorded as bfx 2 and bfpl 3, and the
		// next click on foundation 0 places it.
		assertTrue(ap.chofl);
		assertEquals(3, ap.bfpl);
		assertEquals(2, ap.bfx);
		click(dix(0), ap.diy + 5);
		assertEquals(2, ap.di[2][0]);
	}

	Dialog openDialog(Thread t) throws Exception {
		// t runs the settings action because that call may stay inside the dialog until it closes;
		// this loop checks all windows every 50 ms for up to 10 seconds for a showing Dialog.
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
			// Only direct children are searched, and labels must match exactly, full-width spaces
			// included; a missing label fails the test with that label as its message.
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、checks を選んで、buttons を順に押す
	void setting(String[] shown, String[] checks, String... buttons) throws Exception {
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetBal d = (SetBal) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		// Setting one Checkbox of a CheckboxGroup to true clears the others in that group, so
		// checks picks one option per group.
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// Buttons are pressed by calling the dialog's actionPerformed with the found component as
		// source; after that, t must end within 10 seconds.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsWritesAndRestoresTheRules() throws Exception {
		bndaleys.stfl = 0;
		bndaleys.bafl = 0;
		bndaleys.sqfl = 2;
		bndaleys.tefl = true;
		bndaleys.msgfl = false;
		ap.tenum = 0;
		setting(new String[] {"同スート数下がり", "不　可　能", "シークエンス内", "制限なし", "表示しない"},
				new String[] {"数下がりのみ", "何でも可能", "２回のみ"}, "進　む", "キャンセル");
		// Cancel writes nothing: the rules and backnum keep their values despite the next press,
		// and the stock stays empty, so no deal happened.
		assertEquals(0, bndaleys.stfl);
		assertEquals(0, bndaleys.bafl);
		assertTrue(bndaleys.tefl);
		assertEquals(1, bndaleys.backnum);
		assertEquals(0, ap.tenum);
		// Execute writes every group and the back index, moved from 1 to 2 by the next button; a
		// new deal refills the stock to 30, and chngfl reads false once the action returns.
		setting(new String[0], new String[] {"同色数下がり", "Ｋ（１３）", "最上枚のみ", "２回のみ", "表示する"}, "進　む", "実　　　行");
		assertEquals(2, bndaleys.stfl);
		assertEquals(1, bndaleys.bafl);
		assertEquals(0, bndaleys.sqfl);
		assertFalse(bndaleys.tefl);
		assertTrue(bndaleys.msgfl);
		assertEquals(2, bndaleys.backnum);
		assertEquals(30, ap.tenum);
		assertFalse(bndaleys.chngfl);
		bndaleys.tefl = true;
		bndaleys.msgfl = false;
		ap.tenum = 0;
		// The shown list confirms that the dialog reads back the executed values; the default
		// button ignores the new check, writes its fixed values and deals again.
		setting(new String[] {"同色数下がり", "Ｋ（１３）", "最上枚のみ", "制限なし", "表示しない"}, new String[] {"同スート数下がり"}, "既定値");
		assertEquals(1, bndaleys.stfl);
		assertEquals(2, bndaleys.bafl);
		assertEquals(1, bndaleys.sqfl);
		assertFalse(bndaleys.tefl);
		assertTrue(bndaleys.msgfl);
		assertEquals(1, bndaleys.backnum);
		assertEquals(30, ap.tenum);
	}
}
