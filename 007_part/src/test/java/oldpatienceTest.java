/*
 * Tests the oldpatience applet by writing layouts straight into its stock (te, tenum), columns
 * (ba) and foundations (di, dinum), then sending synthetic clicks, drags and actions. Helpers turn
 * a column, card position, foundation or the stock into screen points matching the applet's layout
 * fields. The applet's rules are static flags (stfl, bafl, sqfl, difl, msgfl, backnum), so tests
 * set them before building a board and tearDown puts them back. The dialog tests run the settings
 * action on a second thread, find the OldptSet dialog among the open windows and press its buttons
 * directly.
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

public class oldpatienceTest {
	oldpatience ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new oldpatience();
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
		// The rule flags are static, so each is reset to the value the settings test checks as the
		// default; otherwise one test's rules would carry into the next.
		oldpatience.stfl = 0;
		oldpatience.bafl = 1;
		oldpatience.sqfl = 3;
		oldpatience.difl = 3;
		oldpatience.msgfl = true;
		oldpatience.backnum = 1;
	}

	MouseEvent ev(int id, int[] p) {
		// Points are relative to the board and shifted by ap.zx and ap.zy, as the click and drag
		// helpers expect.
		return new MouseEvent(ap, id, 0, 0, p[0] + ap.zx, p[1] + ap.zy, 1, false, MouseEvent.BUTTON1);
	}

	void click(int[] p) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, p));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, p));
	}

	void drag(int[] from, int[] to) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, from));
		// The drag event goes 20 right and 40 down from the press point before the release at the
		// target, so the release always follows a drag away from where the card was picked.
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + 20, from[1] + 40 }));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, to));
	}

	// 場札 i の j 枚目 (0 は空の場札、-1 は一番上)
	int[] col(int i, int j) {
		// ba[0][i] is the card count of column i and ba[1..count][i] its cards from the bottom up.
		// Cards are h apart until the count passes dspm, then disth/(count-1)+1 apart; j 0 aims at
		// the first card's place, where an empty column is hit. With three cards and three not
		// above dspm, j 2 gives bay + h + 5.
		int num = ap.ba[0][i];
		if (j < 0) j = num;
		int dsh = num > ap.dspm ? ap.disth / (num - 1) + 1 : ap.h;
		return new int[] { ap.bax + i * (oldpatience.cdw + ap.w) + 5, ap.bay + (j > 0 ? j - 1 : 0) * dsh + 5 };
	}

	int[] fnd(int i) {
		// Foundations sit in a row from dix, diy at the same pitch cdw + w as the columns.
		return new int[] { ap.dix + i * (oldpatience.cdw + ap.w) + 5, ap.diy + 5 };
	}

	int[] stock() {
		return new int[] { ap.tex + 5, ap.tey + 5 };
	}

	// 盤を空にして、山札を te (最後が一番上) にする
	void board(int... te) {
		// restart empties the board first; the last card given ends up on top of the stock.
		ap.restart();
		for (int i = 0; i < te.length; i++) ap.te[i] = te[i];
		ap.tenum = te.length;
	}

	void pile(int i, int... cards) {
		ap.ba[0][i] = cards.length;
		for (int j = 0; j < cards.length; j++) ap.ba[j + 1][i] = cards[j];
		// sqncheck(i) runs after the column is written, so whatever it derives from column i
		// matches the new cards before any click.
		ap.sqncheck(i);
	}

	// 台札 i の一番上を card にする
	void found(int i, int card) {
		// Card 16 gives r = 15 % 13 + 1 = 3 and suit 15 / 13 = 1, so the foundation shows the 3 of
		// suit 1; dinum grows by r because a foundation built up from the ace to rank r holds r
		// cards.
		int r = (card - 1) % 13 + 1;
		ap.di[0][i] = (card - 1) / 13;
		ap.di[1][i] = r;
		ap.di[2][i] = card;
		ap.di[3][i] = r;
		ap.dinum += r;
	}

	@Test
	public void newDealPutsAllCardsInTheStock() {
		// A stock of 3 before the deal shows the button refilled it to 52.
		ap.tenum = 3;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(52, ap.tenum);
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 52; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		for (int i = 0; i < 4; i++) {
			assertEquals(0, ap.ba[0][i]);
			assertEquals(0, ap.di[3][i]);
		}
		assertEquals(0, ap.dinum);
		assertFalse(ap.chofl);
	}

	@Test
	public void stockCardGoesToAFoundationOrAnyColumn() {
		// The stock's top is 1, an ace, so the first stock click plays it to foundation 0; column
		// 1 holds 30 cards, 2 to 31, to test the size limit.
		board(50, 5, 1);
		int[] full = new int[30];
		for (int i = 0; i < 30; i++) full[i] = i + 2;
		pile(1, full);
		pile(2, 20);
		click(stock());
		assertEquals(1, ap.di[3][0]);
		assertEquals(2, ap.tenum);
		// 台札に置けないカードは選ばれ、どの場札の上にも置ける
		click(stock());
		assertTrue(ap.chofl);
		click(col(2, -1));
		assertEquals(2, ap.ba[0][2]);
		assertEquals(5, ap.ba[2][2]);
		assertEquals(1, ap.tenum);
		// 30 枚の場札には置けない
		drag(stock(), col(1, -1));
		assertEquals(30, ap.ba[0][1]);
		assertEquals(1, ap.tenum);
		// With bafl at tearDown's value 1, 50 (rank 11) still enters the empty column 3 from the
		// stock.
		drag(stock(), col(3, 0));
		assertEquals(50, ap.ba[1][3]);
		assertEquals(0, ap.tenum);
	}

	@Test
	public void foundationsBuildUpUnderDifl() {
		// A♠ の上に 2♠ 2♥ 2♣ 2♦ (スート 0..3)
		int[] twos = { 2, 15, 28, 41 };
		// ok[d][c] is whether the two of suit c may go on the ace of suit 0 under difl d: 0 only
		// suit 0, 1 suits 1 and 3, 2 suits 0 and 2, 3 any suit.
		boolean[][] ok = { { true, false, false, false }, { false, true, false, true }, { true, false, true, false }, { true, true, true, true } };
		for (int d = 0; d < 4; d++) {
			oldpatience.difl = d;
			for (int c = 0; c < 4; c++) {
				board(50);
				found(0, 1);
				pile(0, twos[c]);
				click(col(0, -1));
				// Moved or not, a click on a column's top card never leaves it selected.
				assertEquals("difl " + d + " card " + twos[c], ok[d][c], ap.di[3][0] == 2);
				assertFalse(ap.chofl);
			}
		}
		// 場札の一番上のエースはクリックで、2 はドラッグで台札へ
		board(50);
		pile(0, 7, 1);
		pile(1, 2);
		click(col(0, -1));
		// The ace from column 0 went to foundation 0, so the two is dragged there.
		drag(col(1, -1), fnd(0));
		assertEquals(2, ap.di[3][0]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(0, ap.ba[0][1]);
	}

	@Test
	public void columnsBuildDownUnderStflSqflAndBafl() {
		oldpatience.sqfl = 0;
		board(50);
		pile(0, 5);
		pile(1, 17);
		pile(2, 4);
		pile(3, 13);
		// 同スートでない 4 は 5♠ に置けない
		click(col(1, -1));
		click(col(0, -1));
		// 17 is the 4 of suit 1, so under stfl 0 it may not go on 5 of suit 0; 4 of suit 0 may.
		assertEquals(1, ap.ba[0][0]);
		assertFalse(ap.chofl);
		click(col(2, -1));
		click(col(0, -1));
		assertEquals(4, ap.ba[2][0]);
		assertEquals(0, ap.ba[0][2]);
		// 空いた場札: bafl 0 は不可、1 は K のみ、2 は何でも
		oldpatience.bafl = 0;
		// 13 is the king of suit 0: bafl 0 refuses it, bafl 1 refuses 17 but takes 13, and bafl 2
		// takes 17 into column 3, left empty when 13 moved.
		click(col(3, -1));
		click(col(2, 0));
		assertEquals(0, ap.ba[0][2]);
		oldpatience.bafl = 1;
		click(col(1, -1));
		click(col(2, 0));
		assertEquals(0, ap.ba[0][2]);
		click(col(3, -1));
		click(col(2, 0));
		assertEquals(13, ap.ba[1][2]);
		oldpatience.bafl = 2;
		click(col(1, -1));
		click(col(3, 0));
		assertEquals(17, ap.ba[1][3]);
		// sqfl 1 はシークエンス全体だけ、2 はシークエンスの途中からも動かせる
		oldpatience.stfl = 3;
		oldpatience.sqfl = 1;
		board(50);
		// Ranks in column 0 are 7, 5, 4, 3, so from the second card up 5, 17, 3 form a run; 19 is
		// rank 6 and 18 rank 5.
		pile(0, 20, 5, 17, 3);
		pile(1, 19);
		pile(2, 18);
		// Under sqfl 1 the middle card 17 cannot be picked, while 5, first of the run, moves all
		// three cards onto 19.
		click(col(0, 3));
		assertFalse(ap.chofl);
		click(col(0, 2));
		click(col(1, -1));
		assertEquals(4, ap.ba[0][1]);
		assertEquals(1, ap.ba[0][0]);
		oldpatience.sqfl = 2;
		// The column is rewritten because the move above left only one card; under sqfl 2 the 17
		// and 3 move onto 18.
		pile(0, 20, 5, 17, 3);
		click(col(0, 3));
		click(col(2, -1));
		assertEquals(3, ap.ba[0][2]);
		assertEquals(2, ap.ba[0][0]);
	}

	@Test
	public void fullFoundationsWinAndNoMoveIsStuck() throws Exception {
		// With an empty stock and no legal move, a stock click leaves finishfl false while msgfl
		// is true and sets it once msgfl is false.
		board();
		pile(0, 5);
		pile(1, 6);
		click(stock());
		assertFalse(ap.finishfl);
		oldpatience.msgfl = false;
		click(stock());
		assertTrue(ap.finishfl);
		board();
		for (int i = 0; i < 4; i++) {
			// Each foundation i is built to the queen of suit i, 12 cards, and its column holds
			// the king; 4 × 12 = 48 from found plus the four kings gives 52.
			found(i, i * 13 + 12);
			pile(i, i * 13 + 13);
		}
		for (int i = 0; i < 4; i++) click(col(i, -1));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsAPlayableCard() {
		board(50);
		pile(0, 7);
		pile(2, 1);
		// The hint click's x is shifted by zx but its y is not.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + ap.zx + 4, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		// bfx 2 is the column holding the ace, which then goes to foundation 1.
		assertEquals(2, ap.bfx);
		click(fnd(1));
		assertEquals(1, ap.di[3][1]);
		assertEquals(0, ap.ba[0][2]);
	}

	@Test
	public void clickOnAFoundationDoesNotFallIntoTheColumnBelow() {
		// 5 is not an ace, so the stock click selects it instead of playing it.
		board(5);
		click(stock());
		assertTrue(ap.chofl);
		click(fnd(0));
		assertFalse(ap.chofl);
		assertEquals(1, ap.tenum);
		assertEquals(0, ap.ba[0][0]);
	}

	@Test
	public void dragChecksThePickedRunUnderSqfl() {
		oldpatience.sqfl = 1;
		board(50);
		// Under sqfl 1 and stfl 0, 5 and 4 of suit 0 form a run that moves onto the 6.
		pile(0, 10, 5, 4);
		pile(1, 7, 6);
		drag(col(0, 2), col(1, -1));
		assertEquals(4, ap.ba[0][1]);
		assertEquals(1, ap.ba[0][0]);
		oldpatience.stfl = 3;
		oldpatience.sqfl = 2;
		board(50);
		// Ranks are 9, 4, 5, 4: 30 (rank 4), 5, 4 do not run downward, so dragging from 30 onto 18
		// is refused, while 5, 4 goes onto 19 (rank 6).
		pile(0, 9, 30, 5, 4);
		pile(1, 18);
		pile(2, 19);
		drag(col(0, 2), col(1, -1));
		assertEquals(1, ap.ba[0][1]);
		assertEquals(4, ap.ba[0][0]);
		drag(col(0, 3), col(2, -1));
		assertEquals(3, ap.ba[0][2]);
		assertEquals(2, ap.ba[0][0]);
	}

	@Test
	public void clickSelectsTheTopCardUnderSqfl() {
		// 5♠ をクリックして 6♠ へ: sqfl 1 と 2 はドラッグと同じく選べ、3 は選べない
		for (int s = 1; s <= 3; s++) {
			oldpatience.sqfl = s;
			board(50);
			pile(0, 5);
			pile(1, 6);
			click(col(0, -1));
			assertEquals("sqfl " + s, s < 3, ap.chofl);
			click(col(1, -1));
			// Under sqfl 3 nothing was selected, so the second click moves nothing and column 1
			// keeps its one card.
			assertEquals("sqfl " + s, s < 3 ? 2 : 1, ap.ba[0][1]);
		}
	}

	@Test
	public void runStartFollowsACardPlayedToAFoundation() {
		// 4♥ を台札の 3♥ へ出すと、残る 6♠ 5♠ が並びになり 7♠ へ動かせる
		oldpatience.sqfl = 1;
		board(50);
		found(1, 16);
		pile(0, 10, 6, 5, 17);
		pile(1, 7);
		click(col(0, -1));
		assertEquals(4, ap.di[3][1]);
		// Under sqfl 1 only a run's first card can be picked, so this click on 6 works only if the
		// run start was found again after 17 left.
		click(col(0, 2));
		click(col(1, -1));
		assertEquals(3, ap.ba[0][1]);
		assertEquals(1, ap.ba[0][0]);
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

	// label の後ろの "/2" は同じ名前の二つ目 (場内移動の「不　可　能」)
	Component find(Dialog d, String label) {
		// A "/2" suffix makes n 2, so the first match only counts down and the second is returned;
		// the suffix is removed before comparing.
		int n = label.endsWith("/2") ? 2 : 1;
		label = label.replace("/2", "");
		for (Component c : d.getComponents()) {
			if (c instanceof Button && ((Button) c).getLabel().equals(label) && --n == 0) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label) && --n == 0) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、checks を選んで、buttons を順に押す
	void setting(String[] shown, String[] checks, String... buttons) throws Exception {
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		// The dialog found is cast to OldptSet, so any other showing dialog fails here.
		OldptSet d = (OldptSet) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	void assertSettings(int st, int ba, int sq, int di, boolean msg, int back) {
		assertEquals(st, oldpatience.stfl);
		assertEquals(ba, oldpatience.bafl);
		assertEquals(sq, oldpatience.sqfl);
		assertEquals(di, oldpatience.difl);
		assertEquals(msg, oldpatience.msgfl);
		assertEquals(back, oldpatience.backnum);
	}

	@Test
	public void settingsDialogShowsSetsAndRestoresDefaults() throws Exception {
		// Each label here picks a choice other than the default in its group.
		String[] mine = { "赤黒数下がり", "何でも可能", "シークエンス内", "同色数上がり", "表示しない" };
		ap.tenum = 5;
		// Forward then cancel: every setting stays at its default and tenum stays 5, so no new
		// deal was made.
		setting(new String[] { "同スート数下がり", "Ｋ（１３）", "不　可　能/2", "数上がりのみ", "表示する" }, mine, "進　む", "キャンセル");
		assertSettings(0, 1, 3, 3, true, 1);
		assertEquals(5, ap.tenum);
		// Execute stores each choice, moves the back to 2 and deals anew (tenum 52), and chngfl is
		// false again afterwards.
		setting(new String[0], mine, "進　む", "実　　　行");
		assertSettings(1, 2, 2, 2, false, 2);
		assertEquals(52, ap.tenum);
		assertFalse(oldpatience.chngfl);
		ap.tenum = 5;
		// 既定値はアプレット自身の既定値 (difl 3) に戻す
		setting(mine, new String[] { "同スート数上がり" }, "既定値");
		assertSettings(0, 1, 3, 3, true, 1);
		assertEquals(52, ap.tenum);
	}
}
