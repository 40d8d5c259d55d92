/*
 * Exercises the wings applet by calling its mouse and button handlers directly and checking its
 * arrays, one rule of play per test. setUp hosts a new applet and waits for its loader. board()
 * builds an eight-column position with start rank 5, up to four foundation cards, a hand, a waste
 * and a draw pile. Cards run from 1 to 52, with suit (n-1)/13 and rank (n-1)%13+1. Rule flags are
 * static fields of wings and are reset in tearDown. The last test checks that stop followed by
 * start on an unfinished game creates no thread.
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

public class wingsTest {
	wings ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new wings();
		fr = new AppletFrame(ap, 700, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits up to ten seconds for the loader thread th; mtnum 2 is the starting state every
		// test asserts.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// Static flags would carry over into the next test. These values match the labels the
		// settings test expects to be checked on first open, for example sqfl 0 as "最上枚のみ".
		wings.tefl = false;
		wings.stfl = 0;
		wings.bafl = 2;
		wings.sqfl = 0;
		wings.msgfl = true;
		wings.backnum = 1;
	}

	void mouse(int id, int[] p) {
		// Board-relative points are shifted by the applet origin zx/zy, and the listener is called
		// directly, so its effect is visible on return.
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
		// The midpoint drag event makes the press-move-release sequence of a real drag.
		mouse(MouseEvent.MOUSE_DRAGGED, new int[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
		mouse(MouseEvent.MOUSE_RELEASED, to);
	}

	int[] draw() {
		return new int[] {ap.tex + 5, ap.tey + 5};
	}

	int[] waste() {
		return new int[] {ap.stx + 5, ap.sty + 5};
	}

	int[] hand(int i) {
		// Hand cards stack downward one row height h apart from hoy. Only the last card, at row
		// honum-1, is uncovered, so with two cards hand(0) is the covered one.
		return new int[] {ap.hox + 5, ap.hoy + ap.h * i + 5};
	}

	int[] fd(int i) {
		// Foundation slots step right by one card width cdw plus the gap w.
		return new int[] {ap.dix + i * (wings.cdw + ap.w) + 5, ap.diy + 5};
	}

	// 場札 i の r 段目 (空の場札は r = 1)
	int[] col(int i, int r) {
		// Each column has its own position in baxy (row 0 holds x, row 1 holds y) because the
		// eight columns do not share one baseline; row r lies (r-1)*h below that point.
		return new int[] {ap.baxy[0][i] + 5, ap.baxy[1][i] + (r - 1) * ap.h + 5};
	}

	int[] top(int i) {
		return col(i, Math.max(ap.ba[0][i], 1));
	}

	// 開始ランク 5、台札 fd (0 は空)、場札 cols、手札 ho、捨て札 st、引き札 te (最後が一番上)
	void board(int[] fd, int[][] cols, int[] ho, int[] st, int... te) {
		// Start rank 5 decides what an empty foundation accepts; the ♣5 in FD and the ♦5 and ♥5
		// played in the tests are all rank 5.
		ap.difst = 5;
		for (int i = 0; i < 4; i++) {
			// A foundation value of 0 means empty, with both suit and rank set to 0. Otherwise,
			// card 26, for example, gives suit 1 and rank 13.
			ap.di[0][i] = fd[i] > 0 ? (fd[i] - 1) / 13 : 0;
			ap.di[1][i] = fd[i] > 0 ? (fd[i] - 1) % 13 + 1 : 0;
			ap.di[2][i] = fd[i];
		}
		for (int i = 0; i < 8; i++) {
			// Only rows 0 to 12 exist per column, so a column holds at most 12 cards after the
			// count in row 0.
			for (int j = 0; j < 13; j++) ap.ba[j][i] = 0;
			ap.ba[0][i] = cols[i].length;
			for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
		}
		ap.honum = ho.length;
		for (int i = 0; i < 13; i++) ap.ho[i] = i < ho.length ? ho[i] : 0;
		ap.stnum = st.length;
		ap.tenum = te.length;
		// The waste and the draw pile have 30 slots each, and the last card listed is the top one.
		for (int i = 0; i < 30; i++) {
			ap.st[i] = i < st.length ? st[i] : 0;
			ap.te[i] = i < te.length ? te[i] : 0;
		}
		// Twenty foundation cards keep the position well short of the 52 that wins, and no card
		// starts out selected.
		ap.dinum = 20;
		ap.chofl = false;
	}

	/**
	 * ♣5 on the first foundation; the other three are empty.
	 */
	static final int[] FD = {5, 0, 0, 0};
	static final int[] NONE = {};

	@Test
	public void newDealSetsStartRankAndFillsColumnsHandAndDrawPile() {
		ap.stnum = 3;
		// A waste count of 3 is planted to show that the deal resets it.
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		// The first foundation's card sets the start rank; card 31, for example, would give
		// 30%13+1 = 5.
		assertEquals((ap.di[2][0] - 1) % 13 + 1, ap.difst);
		assertEquals(ap.difst, ap.di[1][0]);
		seen[ap.di[2][0]] = true;
		for (int i = 1; i < 4; i++) assertEquals(0, ap.di[1][i]);
		for (int i = 0; i < 8; i++) {
			assertEquals(1, ap.ba[0][i]);
			seen[ap.ba[1][i]] = true;
			// Column heights mirror each other, column i matching column 7-i, and the next
			// assertion checks that column 0 sits lower on screen than column 3.
			assertEquals(ap.baxy[1][i], ap.baxy[1][7 - i]);
		}
		assertTrue(ap.baxy[1][0] > ap.baxy[1][3]);
		assertEquals(13, ap.honum);
		for (int i = 0; i < 13; i++) seen[ap.ho[i]] = true;
		assertEquals(30, ap.tenum);
		for (int i = 0; i < 30; i++) seen[ap.te[i]] = true;
		// The slots add up to 52 (1 foundation + 8 columns + 13 hand + 30 draw), so seeing every
		// card means each card was dealt exactly once.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(0, ap.stnum);
		assertEquals(1, ap.dinum);
	}

	@Test
	public void drawPilePlaysOrGoesToWasteAndTurnsBackOnlyWithTefl() {
		// The draw pile is ♦5 on top of ♠9, ♠10 and ♠J. The columns are ♣10, ♦J, ♥J, ♠6, ♦8, ♥8,
		// ♥3 and ♠Q.
		board(FD, new int[][] {{10}, {24}, {37}, {45}, {21}, {34}, {29}, {51}}, NONE, NONE, 50, 49, 48, 18);
		click(draw());                 // ♦5 は空き台札へ
		assertEquals(18, ap.di[2][1]);
		click(waste());                // 空の捨て札をクリックで 1 枚めくる
		assertEquals(48, ap.st[0]);
		click(draw());                 // 置けない ♠10 は選ばれ、捨て札へ
		assertTrue(ap.chofl);
		click(waste());
		drag(draw(), waste());
		assertEquals(3, ap.stnum);
		assertEquals(50, ap.st[2]);
		assertEquals(0, ap.tenum);
		// With tefl false, a click on the empty draw pile does nothing.
		click(draw());
		assertEquals(0, ap.tenum);
		wings.tefl = true;
		click(draw());
		// Turning back reverses the waste onto the draw pile, so ♠9, the first card turned, is on
		// top again at te[2].
		assertEquals(3, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(48, ap.te[2]);
	}

	@Test
	public void cardsGoUpInSuitOnFoundationsByClickAndDrag() {
		// 台札: ♣5, ♦K, 空, 空
		board(new int[] {5, 26, 0, 0}, new int[][] {{10}, {24}, {31}, {45}, {21}, {34}, {29}, {51}}, new int[] {7, 14}, new int[] {6});
		click(waste());                // ♣6
		assertEquals(6, ap.di[2][0]);
		click(hand(0));                // 下の ♣7 は取れない
		assertEquals(6, ap.di[2][0]);
		drag(hand(1), fd(1));          // ♦A は ♦K の上へ
		assertEquals(14, ap.di[2][1]);
		click(hand(0));
		assertEquals(7, ap.di[2][0]);
		click(top(2));                 // ♥5 は空き台札へ
		assertEquals(31, ap.di[2][2]);
		assertEquals(0, ap.ba[0][2]);
		// An empty foundation takes only a card of the start rank, so ♠6 is refused.
		drag(top(3), fd(3));           // ♠6 は空き台札に置けない
		drag(top(4), fd(0));           // ♦8 は ♣7 に置けない
		assertEquals(0, ap.di[1][3]);
		assertEquals(7, ap.di[2][0]);
		assertEquals(1, ap.ba[0][3]);
		assertEquals(1, ap.ba[0][4]);
		// Four cards went up: ♣6, ♦A, ♣7 and ♥5.
		assertEquals(24, ap.dinum);
	}

	@Test
	public void coveredColumnCardNeverGoesToAFoundation() {
		// ♠5 lies under ♣10 in column 0, while foundation 3 is empty and the start rank is 5.
		board(FD, new int[][] {{44, 10}, {24}, {37}, {45}, {21}, {34}, {29}, {51}}, NONE, NONE);
		drag(col(0, 1), fd(3));
		wings.sqfl = 2;
		// With sqfl 2, the covered ♠5 can be picked as the start of a run, yet the foundation
		// still refuses it.
		click(col(0, 1));
		assertTrue(ap.chofl);
		click(fd(3));
		assertEquals(0, ap.di[1][3]);
		assertEquals(2, ap.ba[0][0]);
		assertEquals(44, ap.ba[1][0]);
		assertEquals(10, ap.ba[2][0]);
		assertEquals(20, ap.dinum);
	}

	@Test
	public void cardsAndRunsBuildDownInSuitOnColumns() {
		// A column already holding 12 cards, the most a column can hold.
		int[] full = {27, 28, 29, 30, 32, 33, 34, 36, 39, 38, 52, 51};
		// The columns are ♣10, ♦9 over ♦10 over ♦J, ♦Q, ♣A, the full column topped by ♠Q, ♠7, ♦8
		// and ♣8. The hand is ♣9 over ♠J, and the waste is ♣K.
		board(FD, new int[][] {{10}, {24, 23, 22}, {25}, {1}, full, {46}, {21}, {8}}, new int[] {50, 9}, new int[] {13});
		click(hand(1));                // ♣9 は選ばれ、♣10 の上へ
		click(top(0));
		assertEquals(9, ap.ba[2][0]);
		// ♠J would fit on ♠Q by suit and rank, but the column is full.
		drag(hand(0), top(4));         // 12 枚の場札には置けない
		assertEquals(12, ap.ba[0][4]);
		assertEquals(1, ap.honum);
		drag(waste(), top(0));         // ♣K は ♣9 に置けず、♣A の上へ
		drag(waste(), top(3));
		assertEquals(2, ap.ba[0][0]);
		assertEquals(13, ap.ba[2][3]);
		drag(top(7), top(1));          // ♣8 は ♦9 に置けない
		assertEquals(3, ap.ba[0][1]);
		drag(col(1, 1), top(2));       // sqfl 0 では列は動かない
		wings.sqfl = 1;
		drag(col(1, 2), top(2));       // sqfl 1 では場札全体だけ
		assertEquals(1, ap.ba[0][2]);
		// The whole column ♦J, ♦10, ♦9 moves onto ♦Q, and column 1 is left empty rather than
		// refilled.
		drag(col(1, 1), top(2));
		assertEquals(4, ap.ba[0][2]);
		assertEquals(22, ap.ba[4][2]);
		assertEquals(0, ap.ba[0][1]);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllows() {
		// Column 0 is empty, and column 4 holds ♦4, one below the start rank.
		board(FD, new int[][] {{}, {24, 23, 22}, {13}, {45}, {17}, {46}, {21}, {8}}, NONE, NONE);
		wings.bafl = 0;
		// bafl 0 lets nothing onto an empty column, and bafl 1 lets on only a King.
		drag(top(3), top(0));
		wings.bafl = 1;
		drag(top(3), top(0));
		assertEquals(0, ap.ba[0][0]);
		drag(top(2), top(0));          // K のみ
		assertEquals(13, ap.ba[1][0]);
		wings.bafl = 3;
		drag(top(3), top(2));
		assertEquals(0, ap.ba[0][2]);
		drag(top(4), top(2));          // 開始ランクの一つ下 (4)
		assertEquals(17, ap.ba[1][2]);
		// bafl 2 allows any card, but a run taken from inside column 1 still stays put until sqfl
		// is 2.
		wings.bafl = 2;
		drag(col(1, 2), top(4));
		assertEquals(0, ap.ba[0][4]);
		wings.sqfl = 2;
		drag(col(1, 2), top(4));
		assertEquals(2, ap.ba[0][4]);
		assertEquals(23, ap.ba[1][4]);
		assertEquals(1, ap.ba[0][1]);
	}

	@Test
	public void lastCardWinsAndNoMoveWithEmptyDrawPileShowsTheMessage() throws Exception {
		board(FD, new int[][] {{6}, {}, {}, {}, {}, {}, {}, {}}, NONE, NONE);
		// dinum 51 plus ♣6 on ♣5 makes 52, which wins.
		ap.dinum = 51;
		click(top(0));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
		// The only play is ♣9 from the waste onto ♣10. The hand's ♠8 has no play, and the draw
		// pile is empty.
		board(FD, new int[][] {{10}, {24}, {37}, {45}, {21}, {34}, {29}, {51}}, new int[] {47}, new int[] {9});
		click(waste());
		click(top(0));
		assertEquals(9, ap.ba[2][0]);
		assertFalse(ap.finishfl);
		wings.msgfl = false;
		// With msgfl cleared, clicking ♦J, which cannot move, sets finishfl.
		click(top(1));
		assertTrue(ap.finishfl);
	}

	void hint() {
		// Right-button clicks past the board's width drive the hint. The first click selects
		// nothing, and the second selects the hinted card.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
	}

	@Test
	public void hintSelectsAWasteCardThatFitsAColumn() {
		board(FD, new int[][] {{10}, {24}, {37}, {45}, {21}, {34}, {29}, {51}}, new int[] {47}, new int[] {9});
		hint();
		// bfpl 3 records that the hinted card is the waste card ♣9.
		assertEquals(3, ap.bfpl);
		click(top(0));
		assertEquals(9, ap.ba[2][0]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void hintMarksTheRunThatFreesAFoundationCard() {
		// 数下がりのみ、台札 ♦5: [♠6] と [♦6, ♣5, ♥4]
		wings.sqfl = 2;
		wings.stfl = 3;
		board(new int[] {18, 0, 0, 0}, new int[][] {{45}, {19, 5, 30}, {2}, {9}, {11}, {13}, {35}, {37}}, NONE, NONE);
		hint();
		// bfy 2 marks ♣5, the first card of the run, rather than the column's top card.
		assertEquals(2, ap.bfy);
		click(top(0));
		assertEquals(3, ap.ba[0][0]);
		assertEquals(30, ap.ba[3][0]);
		assertEquals(1, ap.ba[0][1]);
	}

	// 盤を描き、暗く描かれたカードを返す
	List<Integer> darkCards() {
		List<Image> drawn = new ArrayList<>();
		BufferedImage bi = new BufferedImage(ap.allx, ap.ally, BufferedImage.TYPE_INT_RGB);
		// Only four-argument drawImage calls are recorded; each darkimg[i] found among them counts
		// card i as dark.
		ap.playgame(new DebugGraphics(bi.createGraphics()) {
			public boolean drawImage(Image img, int x, int y, ImageObserver o) {
				drawn.add(img);
				return true;
			}
		});
		List<Integer> dark = new ArrayList<>();
		for (int i = 1; i <= 52; i++) if (drawn.contains(ap.darkimg[i])) dark.add(i);
		return dark;
	}

	@Test
	public void hintedWasteAndHandCardsAreShownDark() {
		int[][] cols = {{10}, {24}, {37}, {45}, {21}, {34}, {29}, {51}};
		board(FD, cols, new int[] {47}, new int[] {9});
		hint();
		assertEquals(List.of(9), darkCards());
		// The same ♣9, now the top hand card instead of the waste card; bfpl 5 marks a hand card.
		board(FD, cols, new int[] {47, 9}, NONE);
		hint();
		assertEquals(5, ap.bfpl);
		assertEquals(List.of(9), darkCards());
	}

	List<String> opened = new ArrayList<>();

	Dialog openDialog(Thread t) throws Exception {
		// A modal dialog blocks the thread that opens it, so this thread polls every 50 ms, for up
		// to ten seconds, for any showing Dialog.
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
		// setbt's handler shows the modal SetWng dialog and returns only after it closes, so it
		// runs on its own thread.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetWng d = (SetWng) openDialog(t);
		opened.clear();
		for (Component c : d.getComponents())
			if (c instanceof Checkbox && ((Checkbox) c).getState()) opened.add(((Checkbox) c).getLabel());
		// Turning a box on turns off the other boxes in its CheckboxGroup.
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// A closing button must be pressed last, because the join below waits for the dialog to
		// close.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogWritesEveryRuleAndTheBack() throws Exception {
		String[] defaults = {"１回のみ", "同スート数下がり", "何でも可能", "最上枚のみ", "表示する"};
		String[] mine = {"制限なし", "赤黒数下がり", "台札開始ランクの一つ下", "シークエンス内", "表示しない"};
		ap.dinum = 20;
		// Paging and then cancelling keeps every flag, back 1 and the deal count of 20.
		setting(mine, "戻　る", "キャンセル");
		assertEquals(List.of(defaults), opened);
		assertFalse(wings.tefl);
		assertEquals(2, wings.bafl);
		assertEquals(1, wings.backnum);
		assertEquals(20, ap.dinum);
		// "台札開始ランクの一つ下" maps to bafl 3. Back goes from 1 to 0, then wraps to backmax-1, and next
		// wraps to 0.
		setting(mine, "戻　る", "戻　る", "進　む", "実　　　行");
		assertTrue(wings.tefl);
		assertEquals(1, wings.stfl);
		assertEquals(3, wings.bafl);
		assertEquals(2, wings.sqfl);
		assertFalse(wings.msgfl);
		assertEquals(0, wings.backnum);
		// dinum 1 shows that a new deal followed, and chngfl is already cleared again.
		assertEquals(1, ap.dinum);
		assertFalse(wings.chngfl);
		ap.dinum = 20;
		// The dialog opens showing the saved choices; Default then restores back 1 and sqfl 0.
		setting(new String[0], "進　む", "既定値");
		assertEquals(List.of(mine), opened);
		assertFalse(wings.tefl);
		assertEquals(0, wings.stfl);
		assertEquals(2, wings.bafl);
		assertEquals(0, wings.sqfl);
		assertTrue(wings.msgfl);
		assertEquals(1, wings.backnum);
		assertEquals(1, ap.dinum);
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
