/*
 * Drives the strhouse applet with mouse and button calls made straight to its handlers, then
 * checks its card arrays, one rule of play per test. setUp hosts a new applet in an AppletFrame
 * and waits for its loading thread. board() then overwrites the dealt layout with a hand-built
 * position before the clicks. Cards are numbered 1 to 52, with suit (n-1)/13 and rank (n-1)%13+1,
 * and the tests' own comments read the four blocks of 13 as ♣, ♦, ♥, ♠. The rule switches are
 * static fields of strhouse, so tearDown puts them back after every test.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class strhouseTest {
	/**
	 * Recreated in setUp for every test; fr hosts it in a window and is disposed in tearDown.
	 */
	strhouse ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new strhouse();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most ten seconds; the next assertion fails the test if the loader is still
		// running, and mtnum 2 is the starting state every test relies on.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// The rule flags are static and would carry over into the next test, so each one is
		// restored to the value the settings test expects to find checked when the dialog first
		// opens.
		strhouse.tefl = false;
		strhouse.stfl = 0;
		strhouse.sqfl = 1;
		strhouse.bafl = 2;
		strhouse.msgfl = true;
		strhouse.backnum = 1;
	}

	void mouse(int id, int[] p) {
		// Points are given relative to the board, so the applet's origin offset zx/zy is added.
		// The listener method is called directly rather than through the AWT event queue, so its
		// effect is visible as soon as it returns.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, p[0] + ap.zx, p[1] + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	void click(int[] p) {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
	}

	void drag(int[] from, int[] to) {
		mouse(MouseEvent.MOUSE_PRESSED, from);
		// A single drag event at the midpoint is sent, so the applet sees a press, a movement and
		// a release as a real drag would produce them.
		mouse(MouseEvent.MOUSE_DRAGGED, new int[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
		mouse(MouseEvent.MOUSE_RELEASED, to);
	}

	int[] deck() {
		// Every locator aims 5 pixels inside the top-left corner of a card slot, so the point
		// lands on the card and not on its edge.
		return new int[] {ap.tex + 5, ap.tey + 5};
	}

	int[] waste() {
		return new int[] {ap.stx + 5, ap.sty + 5};
	}

	int[] reserve() {
		// The uncovered reserve card is the last one, drawn honum-1 rows below hoy; with two cards
		// the point is one row height h down.
		return new int[] {ap.hox + 5, ap.hoy + ap.h * (ap.honum - 1) + 5};
	}

	int[] fd(int i) {
		// Foundation slots sit side by side, each one card width cdw plus the gap w to the right
		// of the previous one.
		return new int[] {ap.dix + i * (strhouse.cdw + ap.w) + 5, ap.diy + 5};
	}

	// 場札 i の r 段目 (空の場札は r = 1)
	int[] col(int i, int r) {
		// Row r is drawn (r-1)*h below the column's top, so row 1 is the column's first card and
		// row ba[0][i] is the uncovered last one.
		return new int[] {ap.bax + i * (strhouse.cdw + ap.w) + 5, ap.bay + (r - 1) * ap.h + 5};
	}

	int[] top(int i) {
		// Row 0 of ba holds each column's card count; clamping it to 1 still gives an empty column
		// a point at its first slot.
		return col(i, Math.max(ap.ba[0][i], 1));
	}

	// 置き場は 4 枚の 2、場札 cols、予備 ho、捨て札 st (最後が一番上)、山札は空
	void board(int[][] cols, int[] ho, int... st) {
		// Foundation i gets suit i at rank 2, with card i*13+2 on top; for example, i = 3 gives
		// card 41, the ♠2.
		for (int i = 0; i < 4; i++) {
			ap.di[0][i] = i;
			ap.di[1][i] = 2;
			ap.di[2][i] = i * 13 + 2;
			// Rows 1 to 30 hold column cards after the count in row 0. All 31 rows are cleared, so
			// no dealt card is left past the new count.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			ap.ba[0][i] = cols[i].length;
			for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
		}
		// The reserve and waste lists are zero-padded past their counts (13 and 35 slots). The
		// stock is left empty, so clicking the deck can only turn the waste back.
		ap.honum = ho.length;
		for (int i = 0; i < 13; i++) ap.ho[i] = i < ho.length ? ho[i] : 0;
		ap.stnum = st.length;
		for (int i = 0; i < 35; i++) {
			ap.st[i] = i < st.length ? st[i] : 0;
			ap.te[i] = 0;
		}
		ap.tenum = 0;
		ap.teset = 0;
		// dinum counts the cards on the foundations; 20 keeps a test position well short of the 52
		// that wins. chofl false means no card starts out selected.
		ap.dinum = 20;
		ap.chofl = false;
	}

	@Test
	public void newDealPutsTheTwosUpAndFillsReserveColumnsAndStock() {
		// A nonzero waste count and turn count are planted first, so the assertions show that a
		// new deal resets both.
		ap.stnum = 3;
		ap.teset = 2;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 4; i++) {
			assertEquals(i * 13 + 2, ap.di[2][i]);
			assertEquals(2, ap.di[1][i]);
			assertEquals(1, ap.ba[0][i]);
			seen[ap.di[2][i]] = true;
			seen[ap.ba[1][i]] = true;
		}
		assertEquals(13, ap.honum);
		for (int i = 0; i < 13; i++) seen[ap.ho[i]] = true;
		assertEquals(31, ap.tenum);
		for (int i = 0; i < 31; i++) seen[ap.te[i]] = true;
		// The slots add up to 52 (4 foundations + 4 columns + 13 reserve + 31 stock), so seeing
		// every card from 1 to 52 means each card was dealt exactly once.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(0, ap.stnum);
		assertEquals(0, ap.teset);
		// After a deal, only the four twos count as being on the foundations.
		assertEquals(4, ap.dinum);
	}

	@Test
	public void stockTurnsOneAndTheWasteGoesBackTwiceUnlessTeflAllowsMore() {
		board(new int[][] {{45}, {24}, {10}, {36}}, new int[0]);
		// te is a stack whose top is te[tenum-1], so card 31 is turned first.
		ap.te[0] = 30;
		ap.te[1] = 31;
		ap.tenum = 2;
		click(deck());
		assertEquals(31, ap.st[0]);
		assertEquals(1, ap.tenum);
		// Each pass empties the stock onto the waste and then clicks the empty deck. The first two
		// such clicks turn both cards back and raise teset to 1 and then 2. The third click finds
		// teset at 2 and leaves the stock empty.
		for (int pass = 1; pass <= 3; pass++) {
			while (ap.tenum > 0) click(deck());
			assertEquals(2, ap.stnum);
			click(deck());
			assertEquals(Math.min(pass, 2), ap.teset);
			assertEquals(pass < 3 ? 2 : 0, ap.tenum);
		}
		// With tefl set, the empty deck turns the waste back again regardless of teset. te[1] = 31
		// shows that the turned pile keeps its original order, with 31 on top.
		strhouse.tefl = true;
		click(deck());
		assertEquals(2, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(31, ap.te[1]);
	}

	@Test
	public void cardsGoUpInSuitOnFoundationsByClickAndDrag() {
		// 置き場: ♣2, ♦K, ♥2, ♠2
		board(new int[][] {{5, 29}, {10}, {1}, {45}}, new int[] {50, 14}, 17, 3);
		// Foundation 1 is raised to ♦K (rank 13, card 26), so the next ♦A tests the wrap from K
		// back to A.
		ap.di[1][1] = 13;
		ap.di[2][1] = 26;
		click(waste());                // ♣3
		assertEquals(3, ap.di[2][0]);
		drag(reserve(), fd(1));        // ♦A は ♦K の上へ
		assertEquals(14, ap.di[2][1]);
		assertEquals(1, ap.honum);
		click(top(0));                 // ♥3
		assertEquals(29, ap.di[2][2]);
		assertEquals(1, ap.ba[0][0]);
		click(waste());                // ♦4 はどこにも置けず選択される
		assertTrue(ap.chofl);
		// Clicking the ♣ foundation while ♦4 is selected leaves both cards where they were, as the
		// unchanged counts below confirm.
		click(fd(0));
		drag(top(3), fd(3));           // ♠6 は ♠2 に置けない
		assertEquals(3, ap.di[2][0]);
		assertEquals(41, ap.di[2][3]);
		assertEquals(1, ap.stnum);
		assertEquals(1, ap.ba[0][3]);
		// Three cards went up (♣3, ♦A, ♥3), so 20 becomes 23.
		assertEquals(23, ap.dinum);
	}

	@Test
	public void cardsAndRunsBuildDownInSuitOnColumns() {
		// Columns are ♦9 over ♦10, then ♦J, ♣10 and ♣A. The reserve is ♣K over ♠J, and the waste
		// is ♣9.
		board(new int[][] {{23, 22}, {24}, {10}, {1}}, new int[] {50, 13}, 9);
		drag(top(0), top(2));          // ♦9 は ♣10 に置けない
		assertEquals(2, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][2]);
		click(waste());                // ♣9 は選ばれ、♣10 の上へ
		click(top(2));
		assertEquals(9, ap.ba[2][2]);
		assertEquals(0, ap.stnum);
		drag(reserve(), top(2));       // ♣K は ♣9 に置けない
		// A King may be built on an Ace of the same suit, so rank order wraps on the columns too.
		drag(reserve(), top(3));       // ♣K は ♣A の上へ
		assertEquals(2, ap.ba[0][2]);
		assertEquals(13, ap.ba[2][3]);
		assertEquals(1, ap.honum);
		// With sqfl 0 only the uncovered card may move, so dragging from row 1 of the two-card
		// column changes nothing.
		strhouse.sqfl = 0;
		drag(col(0, 1), top(1));
		assertEquals(1, ap.ba[0][1]);
		strhouse.sqfl = 1;
		drag(col(0, 1), top(1));       // 場札全体が ♦J の上へ、空いた場札は予備から
		assertEquals(3, ap.ba[0][1]);
		assertEquals(22, ap.ba[3][1]);
		// The emptied column is refilled at once from the reserve's top card, here ♠J, which
		// empties the reserve.
		assertEquals(1, ap.ba[0][0]);
		assertEquals(50, ap.ba[1][0]);
		assertEquals(0, ap.honum);
	}

	@Test
	public void redBlackRuleTellsDiamondsAndHeartsRedAndCloversBlack() {
		// 赤黒数下がり: 場札 ♥7, ♣7、捨て札 ♦6, ♥6 (♥6 が上)
		strhouse.stfl = 1;
		board(new int[][] {{33}, {7}, {10}, {45}}, new int[0], 19, 32);
		click(waste());                // ♥6 は ♣7 の上へ
		click(top(1));
		assertEquals(2, ap.ba[0][1]);
		assertEquals(32, ap.ba[2][1]);
		// Same colour fails even though the ranks fit, so the waste keeps its one card.
		drag(waste(), top(0));         // ♦6 は ♥7 に置けない
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.stnum);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllowsOnceTheReserveIsOut() {
		// Columns are ♣3, ♦9 over ♦10 over ♦J, ♣K and ♠6, and the reserve holds only ♣4.
		board(new int[][] {{3}, {24, 23, 22}, {13}, {45}}, new int[] {4});
		click(top(0));
		assertEquals(4, ap.ba[1][0]);
		assertEquals(0, ap.honum);
		// With the reserve now empty, sending ♣4 up leaves column 0 empty for the bafl checks.
		click(top(0));
		assertEquals(0, ap.ba[0][0]);
		assertEquals(4, ap.di[2][0]);
		// bafl 0 accepts nothing and bafl 1 accepts only a King, so ♠6 is refused twice and then
		// ♣K is accepted.
		strhouse.bafl = 0;
		drag(top(3), top(0));
		strhouse.bafl = 1;
		drag(top(3), top(0));
		assertEquals(0, ap.ba[0][0]);
		drag(top(2), top(0));
		assertEquals(13, ap.ba[1][0]);
		assertEquals(0, ap.ba[0][2]);
		strhouse.bafl = 2;
		drag(col(1, 2), top(2));       // sqfl 1 では途中からの列は動かない
		assertEquals(0, ap.ba[0][2]);
		// sqfl 2 lets the run ♦10, ♦9 leave from inside column 1, and bafl 2 lets it onto the
		// empty column.
		strhouse.sqfl = 2;
		drag(col(1, 2), top(2));
		assertEquals(2, ap.ba[0][2]);
		assertEquals(23, ap.ba[1][2]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void lastCardWinsAndNoMoveShowsTheMessage() throws Exception {
		board(new int[][] {{3}, {}, {}, {}}, new int[0]);
		// One card short of the full 52, so sending ♣3 up wins.
		ap.dinum = 51;
		click(top(0));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
		// A fresh position whose only play is ♣9 from the waste onto ♣10; after that play,
		// finishfl must still be false while msgfl is set.
		board(new int[][] {{45}, {24}, {10}, {36}}, new int[0], 9);
		click(waste());
		click(top(2));
		assertEquals(9, ap.ba[2][2]);
		assertFalse(ap.finishfl);
		strhouse.msgfl = false;
		// With msgfl cleared, clicking ♠6, which has nowhere to go, sets finishfl.
		click(top(0));
		assertTrue(ap.finishfl);
	}

	void hint() {
		// Right-button clicks at x = allx+12, past the board's width, drive the hint. The first
		// click leaves nothing selected, and the tests inspect the result of the second.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
	}

	@Test
	public void hintSelectsAColumnCardForItsFoundation() {
		board(new int[][] {{45}, {24, 23, 3}, {10}, {36}}, new int[0]);
		hint();
		assertTrue(ap.chofl);
		// bfpl, bfx and bfy record where the selected card lies: place 4, column 1, row 3, which
		// is the uncovered ♣3.
		assertEquals(4, ap.bfpl);
		assertEquals(1, ap.bfx);
		assertEquals(3, ap.bfy);
		click(fd(0));
		assertEquals(3, ap.di[2][0]);
		assertEquals(2, ap.ba[0][1]);
	}

	@Test
	public void hintMarksTheRowOfTheSplitFoundInsideAColumn() {
		// 数下がりのみ: ♠6 と ♦6・♣5・♥4、♦5 は置き場に。♣5 から下を動かすと ♦6 が上がる
		strhouse.sqfl = 2;
		strhouse.stfl = 3;
		board(new int[][] {{45}, {19, 5, 30}, {13}, {36}}, new int[0]);
		// Foundation 1 is set to ♦5, so freeing ♦6 gives it a play.
		ap.di[1][1] = 5;
		ap.di[2][1] = 18;
		hint();
		assertTrue(ap.chofl);
		assertEquals(1, ap.bfx);
		// bfy 2 marks ♣5, the first card of the run to move, not the column's top card.
		assertEquals(2, ap.bfy);
		click(top(0));
		assertEquals(3, ap.ba[0][0]);
		assertEquals(30, ap.ba[3][0]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void hintDarkensOnlyTheSelectedCardNotTheWholeColumn() {
		board(new int[][] {{45}, {24, 23, 3}, {10}, {36}}, new int[0]);
		hint();
		List<Image> drawn = new ArrayList<>();
		BufferedImage bi = new BufferedImage(ap.allx, ap.ally, BufferedImage.TYPE_INT_RGB);
		// The DebugGraphics subclass records every four-argument drawImage call, so the test can
		// see which card images playgame drew.
		ap.playgame(new DebugGraphics(bi.createGraphics()) {
			public boolean drawImage(Image img, int x, int y, ImageObserver o) {
				drawn.add(img);
				return true;
			}
		});
		List<Integer> dark = new ArrayList<>();
		// darkimg[i] is card i's darkened image. Only the hinted ♣3 may appear dark, not the ♦J
		// and ♦10 beneath it in the same column.
		for (int i = 1; i <= 52; i++) if (drawn.contains(ap.darkimg[i])) dark.add(i);
		assertEquals(List.of(3), dark);
	}

	/**
	 * Labels of the checkboxes that were on when the last dialog opened, in component order.
	 */
	List<String> opened = new ArrayList<>();

	Dialog openDialog(Thread t) throws Exception {
		// A thread that opens a modal dialog blocks until the dialog closes, so it runs separately
		// while this thread polls every 50 ms, for up to ten seconds, for a showing Dialog.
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
			// Labels must match exactly, full-width spaces included.
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、開いた時に選ばれていた項目を opened に残し、checks を選んで buttons を順に押す
	void setting(String[] checks, String... buttons) throws Exception {
		// setbt's handler shows the modal SetShs dialog and does not return until it closes, hence
		// the separate thread.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetShs d = (SetShs) openDialog(t);
		opened.clear();
		for (Component c : d.getComponents())
			if (c instanceof Checkbox && ((Checkbox) c).getState()) opened.add(((Checkbox) c).getLabel());
		// Boxes in a CheckboxGroup act as radio buttons, so turning one on turns off the other
		// boxes in its group.
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// Buttons are pressed by calling the dialog's handler directly. A closing button must come
		// last, because the join below waits for the dialog to go away.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		// A thread still alive here means no button closed the dialog.
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogWritesEveryRuleAndTheBack() throws Exception {
		String[] defaults = {"３回のみ", "同スート数下がり", "何でも可能", "シークエンス全体", "表示する"};
		String[] mine = {"制限なし", "赤黒数下がり", "Ｋ（１３）", "シークエンス内", "表示しない"};
		ap.dinum = 20;
		// Paging the back and then cancelling must change nothing: the flags, back 1 and the deal
		// count of 20 all survive.
		setting(mine, "戻　る", "キャンセル");
		assertEquals(List.of(defaults), opened);
		assertFalse(strhouse.tefl);
		assertEquals(1, strhouse.backnum);
		assertEquals(20, ap.dinum);
		// Pressing back twice from back 1 goes to 0 and then wraps to the last design; next wraps
		// again to 0, which OK stores.
		setting(mine, "戻　る", "戻　る", "進　む", "実　　　行");
		assertTrue(strhouse.tefl);
		assertEquals(1, strhouse.stfl);
		assertEquals(1, strhouse.bafl);
		assertEquals(2, strhouse.sqfl);
		assertFalse(strhouse.msgfl);
		assertEquals(0, strhouse.backnum);
		// The deal count dropping to 4 shows that the new rules started a new deal, after which
		// chngfl is clear again.
		assertEquals(4, ap.dinum);
		assertFalse(strhouse.chngfl);
		ap.dinum = 20;
		// The dialog reopens showing the rules just saved. Default then resets them and restores
		// back 1, even though next was pressed first.
		setting(new String[0], "進　む", "既定値");
		assertEquals(List.of(mine), opened);
		assertFalse(strhouse.tefl);
		assertEquals(0, strhouse.stfl);
		assertEquals(2, strhouse.bafl);
		assertEquals(1, strhouse.sqfl);
		assertTrue(strhouse.msgfl);
		assertEquals(1, strhouse.backnum);
		assertEquals(4, ap.dinum);
	}
}
