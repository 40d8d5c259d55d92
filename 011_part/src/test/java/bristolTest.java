/*
 * Drives the bristol applet by calling its listener methods directly, with points taken from its
 * layout fields. Here board fills eight columns through ap.sqncheck, and the foundations start
 * empty. The waste is three piles in ap.st, where slot 0 of each pile holds its count, and waste
 * pushes one card onto a pile. tearDown restores the statics to the values that SetEof's default
 * button writes, the same values the first dialog in the settings test expects to see.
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

public class bristolTest {
	bristol ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new bristol();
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
		bristol.difl = false;
		bristol.bafl = 0;
		bristol.tefl = false;
		bristol.stfl = 3;
		bristol.sqfl = 0;
		bristol.msgfl = true;
		bristol.backnum = 1;
	}

	MouseEvent ev(int id, int x, int y) {
		return new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
	}

	int colx(int i) { return ap.bax + i * (bristol.cdw + ap.w) + 5; }
	int coly(int j) { return ap.bay + (j - 1) * ap.h + 5; }
	/**
	 * Foundations stack downward, one card height plus ap.hd apart, while stx steps across the
	 * waste piles at the column pitch; for example, diy(2) is ap.diy + 2 * (cdh + ap.hd) + 5.
	 */
	int diy(int i) { return ap.diy + i * (bristol.cdh + ap.hd) + 5; }
	int stx(int i) { return ap.stx + i * (bristol.cdw + ap.w) + 5; }

	void click(int x, int y) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, x, y));
	}

	void drag(int x, int y, int tx, int ty) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, x, y));
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, tx, ty));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, tx, ty));
	}

	// 場札を cols で決め、台札・手札・捨て札を空にする
	void board(int[]... cols) {
		// Clears 31 slots per column, a count plus up to 30 cards, and calls ap.sqncheck(i) only
		// after column i is filled.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			if (i < cols.length) {
				ap.ba[0][i] = cols[i].length;
				for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
			}
			ap.sqncheck(i);
		}
		for (int i = 0; i < 4; i++) for (int j = 0; j < 3; j++) ap.di[j][i] = 0;
		// Each waste pile has slot 0 for its count and 10 card slots.
		for (int i = 0; i < 3; i++) for (int j = 0; j < 11; j++) ap.st[j][i] = 0;
		ap.dinum = 0;
		ap.tenum = 0;
		ap.stnum = 0;
		ap.chofl = false;
	}

	void waste(int pile, int card) {
		// The count is raised first, so a pile's first card lands in slot 1: waste(1, 3) on an
		// empty pile sets st[1][1] = 3.
		ap.st[0][pile]++;
		ap.st[ap.st[0][pile]][pile] = card;
		ap.stnum++;
	}

	@Test
	public void newDealHasEightColumnsOfThreeAndAStock() {
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 8; i++) {
			assertEquals(3, ap.ba[0][i]);
			for (int j = 1; j <= 3; j++) seen[ap.ba[j][i]] = true;
		}
		for (int i = 0; i < 28; i++) seen[ap.te[i]] = true;
		// 8 columns of 3 and 28 stock cards make 52, while the foundations and waste piles are all
		// empty.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(28, ap.tenum);
		assertEquals(0, ap.stnum + ap.dinum + ap.st[0][0] + ap.st[0][1] + ap.st[0][2]);
		for (int i = 0; i < 4; i++) assertEquals(0, ap.di[2][i]);
		// The foundations must sit to the right of column 7's right edge.
		assertTrue(ap.dix >= colx(7) + bristol.cdw);
	}

	@Test
	public void stockDealsOneCardOnEachWastePileAndGathersBackWithTefl() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		int a = ap.te[27], c = ap.te[25];
		// One click deals te[27], te[26] and te[25] to piles 0, 1 and 2, leaving 25 in the stock.
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(25, ap.tenum);
		assertEquals(3, ap.stnum);
		assertEquals(a, ap.st[1][0]);
		assertEquals(c, ap.st[1][2]);
		while (ap.tenum > 0) click(ap.tex + 5, ap.tey + 5);
		// 28 cards give 9 full rounds of three plus one more card, which goes to pile 0, so the
		// piles hold 10, 9 and 9.
		assertEquals(10, ap.st[0][0]);
		assertEquals(9, ap.st[0][1]);
		assertEquals(9, ap.st[0][2]);
		// With tefl false an empty stock stays empty; with tefl true the click gathers all 28 back
		// and clears the three piles.
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(0, ap.tenum);
		bristol.tefl = true;
		click(ap.tex + 5, ap.tey + 5);
		assertEquals(28, ap.tenum);
		assertEquals(0, ap.stnum + ap.st[0][0] + ap.st[0][1] + ap.st[0][2]);
	}

	@Test
	public void topCardsGoToFoundationsUpFromAceAndInSuitWithDifl() {
		board(new int[] {5, 1}, new int[] {15}, new int[] {}, new int[] {17}, new int[] {4}, new int[] {43, 30});
		waste(1, 3);
		// Clicking the uncovered ace sends it to the empty first foundation.
		click(colx(0), coly(2));
		assertEquals(1, ap.di[2][0]);
		// 数上がりのみ: スートは問わない
		drag(colx(1), coly(1), ap.dix + 5, diy(0));
		assertEquals(15, ap.di[2][0]);
		// The 3 on top of waste pile 1 follows the 2 and empties the waste.
		click(stx(1), ap.sty + 5);
		assertEquals(3, ap.di[2][0]);
		assertEquals(0, ap.stnum);
		// 下になった札は置けない
		drag(colx(5), coly(1), ap.dix + 5, diy(0));
		bristol.difl = true;
		// With difl set, 17, a 4 of the second suit, is refused on the first suit's 3, while 4 is
		// taken. dinum 4 counts 1, 15, 3 and 4, so the covered 43 never moved.
		drag(colx(3), coly(1), ap.dix + 5, diy(0));
		assertEquals(3, ap.di[2][0]);
		drag(colx(4), coly(1), ap.dix + 5, diy(0));
		assertEquals(4, ap.di[2][0]);
		assertEquals(4, ap.dinum);
	}

	@Test
	public void cardsAndRunsMoveUnderStflAndSqfl() {
		bristol.stfl = 0;
		board(new int[] {13}, new int[] {12}, new int[] {25}, new int[] {20, 11, 10}, new int[] {24});
		waste(1, 23);
		// Under stfl 0, Q 25 is refused on K 13, while Q 12, of the K's suit, is taken.
		drag(colx(2), coly(1), colx(0), coly(1));
		assertEquals(1, ap.ba[0][0]);
		drag(colx(1), coly(1), colx(0), coly(1));
		assertEquals(12, ap.ba[2][0]);
		// sqfl 0 は一番上だけ、1 なら系列全体
		drag(colx(3), coly(2), colx(0), coly(1));
		assertEquals(2, ap.ba[0][0]);
		bristol.sqfl = 1;
		drag(colx(3), coly(2), colx(0), coly(2));
		assertEquals(4, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][3]);
		// 系列の途中から: sqfl 1 では不可、2 なら可
		bristol.stfl = 3;
		drag(colx(0), coly(3), colx(2), coly(1));
		assertEquals(1, ap.ba[0][2]);
		bristol.sqfl = 2;
		drag(colx(0), coly(3), colx(2), coly(1));
		assertEquals(3, ap.ba[0][2]);
		assertEquals(2, ap.ba[0][0]);
		// 捨て札をクリックで選び、列をクリックして置く
		click(stx(1), ap.sty + 5);
		assertTrue(ap.chofl);
		// 23, a 10, lands on J 24 as the second card of column 4.
		click(colx(4), coly(1));
		assertEquals(23, ap.ba[2][4]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllows() {
		board(new int[] {7}, new int[] {13});
		waste(0, 30);
		// bafl 0 refuses the K, and bafl 1 takes only the K; bafl 2 also takes the waste's 30,
		// which empties pile 0.
		drag(colx(1), coly(1), colx(2), coly(1));
		assertEquals(0, ap.ba[0][2]);
		bristol.bafl = 1;
		drag(colx(0), coly(1), colx(2), coly(1));
		assertEquals(0, ap.ba[0][2]);
		drag(colx(1), coly(1), colx(2), coly(1));
		assertEquals(13, ap.ba[1][2]);
		bristol.bafl = 2;
		drag(stx(0), ap.sty + 5, colx(3), coly(1));
		assertEquals(30, ap.ba[1][3]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void fullFoundationsWinAndNoMoveShowsTheMessage() throws Exception {
		board(new int[] {5}, new int[] {9});
		bristol.msgfl = false;
		click(colx(0), coly(1));
		assertTrue(ap.finishfl);
		bristol.msgfl = true;
		click(colx(0), coly(1));
		assertFalse(ap.finishfl);
		board(new int[] {13});
		// Foundation i holds suit i; only foundation 0 stops at Q 12, while the rest hold kings
		// 26, 39 and 52, so K 13 completes the 52.
		for (int i = 0; i < 4; i++) {
			ap.di[0][i] = i;
			ap.di[1][i] = i == 0 ? 12 : 13;
			ap.di[2][i] = i * 13 + ap.di[1][i];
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
		board(new int[] {5}, new int[] {1});
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		// The ace in column 1 is the card found, recorded as bfx 1 and bfpl 1; the click on the
		// third foundation shows that an ace may start any empty foundation.
		assertEquals(1, ap.bfpl);
		assertEquals(1, ap.bfx);
		click(ap.dix + 5, diy(2));
		assertEquals(1, ap.di[2][2]);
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
		SetEof d = (SetEof) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsWritesAndRestoresTheRules() throws Exception {
		ap.tenum = 0;
		setting(new String[] {"数下がりのみ", "不　可　能", "最上枚のみ", "数上がりのみ", "１回のみ", "表示する"},
				new String[] {"赤黒数下がり", "何でも可能"}, "進　む", "キャンセル");
		// Cancel keeps stfl 3, bafl 0 and backnum 1 and deals nothing, despite the new checks and
		// the next press.
		assertEquals(3, bristol.stfl);
		assertEquals(0, bristol.bafl);
		assertEquals(1, bristol.backnum);
		assertEquals(0, ap.tenum);
		setting(new String[0], new String[] {"同色数下がり", "Ｋ（１３）のみ", "シークエンス内", "同スート数上がり", "制限なし", "表示しない"},
				"戻　る", "実　　　行");
		// The previous button moves backnum from 1 to 0; execute writes every group, deals 28
		// fresh stock cards, and chngfl is false again once the action returns.
		assertEquals(2, bristol.stfl);
		assertEquals(1, bristol.bafl);
		assertEquals(2, bristol.sqfl);
		assertTrue(bristol.difl);
		assertTrue(bristol.tefl);
		assertFalse(bristol.msgfl);
		assertEquals(0, bristol.backnum);
		assertEquals(28, ap.tenum);
		assertFalse(bristol.chngfl);
		ap.tenum = 0;
		setting(new String[] {"同色数下がり", "Ｋ（１３）のみ", "シークエンス内", "同スート数上がり", "制限なし", "表示しない"},
				new String[] {"同スート数下がり"}, "既定値");
		// The dialog showed the executed values; the default button then writes its fixed values
		// regardless of the checked box, and a new deal follows.
		assertEquals(3, bristol.stfl);
		assertEquals(0, bristol.bafl);
		assertEquals(0, bristol.sqfl);
		assertFalse(bristol.difl);
		assertFalse(bristol.tefl);
		assertTrue(bristol.msgfl);
		assertEquals(1, bristol.backnum);
		assertEquals(28, ap.tenum);
	}
}
