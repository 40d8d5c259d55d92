/*
 * JUnit tests that drive a rainbow game inside an AppletFrame by calling its mouse and action
 * handlers directly from the test thread, then reading its fields. setUp waits for the loading
 * thread, and most tests then replace the whole position with board(), so each result depends only
 * on the arranged cards and the static rule flags. Helpers turn a pile or column into a point five
 * pixels inside its card and replay press, drag and release events there. The rule flags are
 * static and shared with the settings dialog, so tearDown restores every one before the next test.
 * The settings test runs the dialog on a second thread and presses its controls from the test
 * thread.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class rainbowTest {
	/**
	 * Game under test; setUp builds a fresh one for each test, but its static rule flags carry
	 * over from test to test.
	 */
	rainbow ap;
	AppletFrame fr;
	/**
	 * Empty card list for board() arguments, meaning no foundation tops, no hand, no waste or no
	 * stock.
	 */
	static final int[] NONE = new int[0];

	@Before
	public void setUp() throws Exception {
		ap = new rainbow();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most 10 seconds; the assertFalse then fails the test if the thread is still
		// running, instead of letting it go on alongside the event calls.
		load.join(10000);
		assertFalse(load.isAlive());
		// The tests expect mtnum to be 2 once loading ends; the win test later waits for it to
		// reach 17.
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() throws Exception {
		// ap.th is read again because a test may have replaced it or set it to null, so it is
		// joined only when present.
		Thread t = ap.th;
		if (t != null) t.join(10000);
		fr.dispose();
		// These statics outlive each test; the values put back are the same ones the default
		// button gives in the settings test, so every test starts from the defaults.
		rainbow.stfl = 3;
		rainbow.bafl = 2;
		rainbow.sqfl = 1;
		rainbow.tefl = true;
		rainbow.msgfl = true;
		rainbow.backnum = 1;
	}

	/**
	 * Card code used by the game arrays: ranks 1 to 13 within a suit, so codes run 1 to 52 and 0
	 * marks an empty slot; cd(2, 5) is 31, and board() decodes it as suit (31 - 1) / 13 = 2, rank
	 * (31 - 1) % 13 + 1 = 5.
	 */
	static int cd(int suit, int rank) {
		return suit * 13 + rank;
	}

	void mouse(int id, int[] p, int button) {
		// Callers give points without the ap.zx/ap.zy offset; it is added here, and the event
		// carries a click count of 1 and the given button.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, p[0] + ap.zx, p[1] + ap.zy, 1, false, button);
		// The handlers run directly on the test thread, not through the event queue, so their
		// effect is visible as soon as this returns; any id not listed falls through to
		// mouseClicked.
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else if (id == MouseEvent.MOUSE_RELEASED) ap.mouseReleased(e);
		else ap.mouseClicked(e);
	}

	void click(int[] p) {
		mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1);
	}

	void drag(int[] from, int[] to) {
		mouse(MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1);
		// The drag point is 20 pixels right of and below the press point, not the target; only the
		// release point decides where the card is dropped.
		mouse(MouseEvent.MOUSE_DRAGGED, new int[] {from[0] + 20, from[1] + 20}, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1);
	}

	// 右上隅の右クリック (押す、離す、クリック)
	void rightClick() {
		// Subtracting zx and zy cancels the addition in mouse(), so the event lands at x = allx +
		// 12, y = 5; the hint tests right-click there twice.
		int[] p = {ap.allx + 12 - ap.zx, 5 - ap.zy};
		mouse(MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_CLICKED, p, MouseEvent.BUTTON3);
	}

	int[] stock() { return new int[] {ap.tex + 5, ap.tey + 5}; }
	int[] waste() { return new int[] {ap.stx + 5, ap.sty + 5}; }
	/**
	 * Points at the last card in the hand: with honum 2 the y is hoy + h + 5, one row step below
	 * the first card.
	 */
	int[] hand() { return new int[] {ap.hox + 5, ap.hoy + (ap.honum - 1) * ap.h + 5}; }
	/**
	 * Foundations sit in a row with a step of card width plus gap; foundation 2 is at dix + 2 *
	 * (cdw + w) + 5.
	 */
	int[] found(int i) { return new int[] {ap.dix + i * (rainbow.cdw + ap.w) + 5, ap.diy + 5}; }

	// 場札 j の r 段目 (0 は一番下のカード、空の列は枠)
	int[] col(int j, int r) {
		// r 0 becomes the column's card count, so the point hits its last card, and an empty
		// column uses 1 so the point hits the first slot; for a 3-card column, col(j, 0) and
		// col(j, 3) both give y = bay + 2h + 5.
		if (r == 0) r = Math.max(ap.ba[0][j], 1);
		return new int[] {ap.bax + j * (rainbow.cdw + ap.w) + 5, ap.bay + (r - 1) * ap.h + 5};
	}

	// 台札の開始数 first、台札の一番上 tops (0 は空)、場札 cols、手札・山から出したカード・山札の下から上
	void board(int first, int[] tops, int[][] cols, int[] hand, int[] waste, int[] stock) {
		int left = hand.length + waste.length + stock.length;
		ap.difst = first;
		for (int i = 0; i < 4; i++) {
			int n = i < tops.length ? tops[i] : 0;
			// Each foundation is stored as suit, rank and card code in rows 0, 1 and 2; an empty
			// one (code 0) gets suit 0 and rank 0.
			ap.di[0][i] = n > 0 ? (n - 1) / 13 : 0;
			ap.di[1][i] = n > 0 ? (n - 1) % 13 + 1 : 0;
			ap.di[2][i] = n;
			// Clears all 31 rows of column i, the count row and every slot, so no card from the
			// deal made in setUp stays above the new ones.
			for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
			ap.ba[0][i] = cols[i].length;
			for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
			left += cols[i].length;
		}
		// The hand has 13 slots, and the waste and stock have 40 each; slots past the given cards
		// are set to 0, and the last element of each list is its top.
		for (int i = 0; i < 13; i++) ap.ho[i] = i < hand.length ? hand[i] : 0;
		for (int i = 0; i < 40; i++) {
			ap.st[i] = i < waste.length ? waste[i] : 0;
			ap.te[i] = i < stock.length ? stock[i] : 0;
		}
		ap.honum = hand.length;
		ap.stnum = waste.length;
		ap.tenum = stock.length;
		// In the foundation test, 2 hand cards, 1 waste card and 5 column cards leave 44 on the
		// foundations; four plays later it asserts 48.
		ap.dinum = 52 - left;
		ap.chofl = false;
		// finishfl is set to true and the selection and hint state are cleared, so each test
		// starts with nothing selected; the win test then checks whether a move leaves finishfl
		// true or clears it.
		ap.finishfl = true;
		ap.hntfl = false;
		ap.hntcnt = 0;
	}

	@Test
	public void newDealStartsAFoundationHandColumnsAndStock() {
		// With tenum at 0, the later assert of 34 stock cards shows that pressing the try button
		// dealt again.
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		// seen is indexed by card code 1 to 52: one foundation card, four column cards, 13 hand
		// cards and 34 stock cards make 52, so every code being marked means no card is missing or
		// repeated.
		boolean[] seen = new boolean[53];
		seen[ap.di[2][0]] = true;
		// The start rank is the rank of the dealt foundation card; a code of 31 gives (31 - 1) %
		// 13 + 1 = 5.
		assertEquals((ap.di[2][0] - 1) % 13 + 1, ap.difst);
		for (int i = 1; i < 4; i++) assertEquals(0, ap.di[2][i]);
		for (int j = 0; j < 4; j++) {
			assertEquals(1, ap.ba[0][j]);
			seen[ap.ba[1][j]] = true;
		}
		for (int i = 0; i < 13; i++) seen[ap.ho[i]] = true;
		for (int i = 0; i < 34; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(13, ap.honum);
		assertEquals(34, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(1, ap.dinum);
	}

	@Test
	public void stockTurnsOneCardAndTurnsTheWasteBackOnlyWithoutLimit() {
		int[][] cols = {{cd(0, 9)}, {cd(1, 9)}, {cd(2, 9)}, {cd(3, 9)}};
		// The stock is listed bottom to top, so the first click turns cd(1, 5), the top card, into
		// waste slot 0.
		board(1, NONE, cols, NONE, NONE, new int[] {cd(0, 5), cd(1, 5)});
		click(stock());
		assertEquals(1, ap.tenum);
		assertEquals(cd(1, 5), ap.st[0]);
		click(stock());
		assertEquals(0, ap.tenum);
		assertEquals(2, ap.stnum);
		// 既定の１回のみでは山札は戻らない
		click(stock());
		assertEquals(0, ap.tenum);
		assertEquals(2, ap.stnum);
		// With tefl false, a click on the empty stock turns the waste back, and the next click
		// turns cd(1, 5) over first again.
		rainbow.tefl = false;
		click(stock());
		assertEquals(2, ap.tenum);
		assertEquals(0, ap.stnum);
		click(stock());
		assertEquals(cd(1, 5), ap.st[0]);
	}

	@Test
	public void cardsGoToFoundationsInSuitUpFromTheStartRank() {
		int[][] cols = {{cd(2, 5), cd(0, 2)}, {cd(1, 12)}, {cd(3, 9)}, {cd(2, 7)}};
		// Start rank 12 with a queen already on foundation 0, so that suit goes on with the waste
		// K, the hand A and the 2 from column 0.
		board(12, new int[] {cd(0, 12)}, cols, new int[] {cd(3, 4), cd(0, 1)}, new int[] {cd(0, 13)}, NONE);
		click(waste());
		assertEquals(cd(0, 13), ap.di[2][0]);
		assertEquals(0, ap.stnum);
		// K の次は A
		click(hand());
		assertEquals(cd(0, 1), ap.di[2][0]);
		drag(col(0, 0), found(0));
		assertEquals(cd(0, 2), ap.di[2][0]);
		assertEquals(1, ap.ba[0][0]);
		// 空の台札は開始の数だけを受ける
		drag(col(2, 0), found(1));
		assertEquals(0, ap.di[2][1]);
		assertEquals(1, ap.ba[0][2]);
		// Q は最初の空の台札へ行き、空いた列は手札から埋まる
		click(col(1, 0));
		assertEquals(cd(1, 12), ap.di[2][1]);
		assertEquals(cd(3, 4), ap.ba[1][1]);
		assertEquals(0, ap.honum);
		// 合わないカードは選ばれ、合わない台札のクリックは断られる
		click(col(3, 0));
		assertTrue(ap.chofl);
		click(found(2));
		assertEquals(0, ap.di[2][2]);
		assertEquals(1, ap.ba[0][3]);
		assertEquals(48, ap.dinum);
	}

	@Test
	public void cardsAndRunsMoveDownOntoColumnsAsStflAndSqflAllow() {
		rainbow.stfl = 1;
		int[][] cols = {{cd(2, 6)}, {cd(3, 6)}, {cd(2, 1)}, {cd(0, 4)}};
		board(13, NONE, cols, new int[] {cd(0, 3), cd(3, 13)}, new int[] {cd(0, 5)}, new int[] {cd(1, 2)});
		// 赤黒数下がり: 同じ色の 6 には置けない
		click(waste());
		click(col(0, 0));
		assertEquals(1, ap.stnum);
		assertEquals(1, ap.ba[0][0]);
		click(waste());
		click(col(1, 0));
		assertEquals(cd(0, 5), ap.ba[2][1]);
		assertEquals(0, ap.stnum);
		// K は A の下に置ける
		drag(hand(), col(2, 0));
		assertEquals(cd(3, 13), ap.ba[2][2]);
		assertEquals(1, ap.honum);
		rainbow.stfl = 3;
		cols = new int[][] {{cd(0, 9), cd(1, 8)}, {cd(2, 10)}, {cd(3, 9)}, {cd(0, 4)}};
		board(13, NONE, cols, new int[] {cd(1, 1), cd(1, 2)}, NONE, new int[] {cd(3, 3)});
		// 列全体のみ: 途中からは動かせず、列全体は動き、空いた列は手札から埋まる
		drag(col(0, 2), col(2, 0));
		assertEquals(2, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][2]);
		drag(col(0, 1), col(1, 0));
		assertEquals(3, ap.ba[0][1]);
		assertEquals(cd(1, 8), ap.ba[3][1]);
		assertEquals(cd(1, 2), ap.ba[1][0]);
		assertEquals(1, ap.honum);
		// With sqfl 2, dragging from row 3 of column 1 moves only its top card cd(1, 8) onto the 9
		// in column 2, so both columns end with 2 cards.
		rainbow.sqfl = 2;
		drag(col(1, 3), col(2, 0));
		assertEquals(2, ap.ba[0][2]);
		assertEquals(2, ap.ba[0][1]);
	}

	@Test
	public void emptiedColumnRefillsThenEmptyColumnTakesOnlyWhatBaflAllows() {
		int[][] cols = {{cd(0, 7)}, {cd(1, 5)}, {cd(2, 13)}, {cd(3, 9), cd(3, 8)}};
		board(6, new int[] {cd(0, 6)}, cols, new int[] {cd(0, 8)}, new int[] {cd(0, 9)}, new int[] {cd(0, 10)});
		// 手札、山から出したカード、山札の順に埋まり、全部出ると空のまま
		for (int r = 8; r <= 11; r++) {
			// Each click plays column 0's only card to foundation 0 and the column refills: with
			// start 6, the 7 goes up and the hand's 8 drops in, then the waste 9, then the stock
			// 10; the fourth click plays the 10, and with nothing left the slot stays 0.
			click(col(0, 0));
			assertEquals(cd(0, r - 1), ap.di[2][0]);
			assertEquals(r < 11 ? cd(0, r) : 0, ap.ba[1][0]);
		}
		assertEquals(0, ap.honum + ap.stnum + ap.tenum);
		// Ｋ（１３）のみ
		rainbow.bafl = 1;
		// With bafl 1, only a king may fill an empty column, so the 5 picked here and the 9
		// dragged next are refused at column 0, while the king from column 2 is placed.
		click(col(1, 0));
		assertTrue(ap.chofl);
		click(col(0, 0));
		assertEquals(0, ap.ba[0][0]);
		assertEquals(1, ap.ba[0][1]);
		drag(col(3, 1), col(0, 0));
		assertEquals(0, ap.ba[0][0]);
		assertEquals(2, ap.ba[0][3]);
		drag(col(2, 0), col(0, 0));
		assertEquals(cd(2, 13), ap.ba[1][0]);
		assertEquals(0, ap.ba[0][2]);
		// 台札開始の一つ下 (開始 6 なので 5 のみ)
		rainbow.bafl = 3;
		// With bafl 3 and start 6, only a 5 fits an empty column: the 8 dragged from column 3 is
		// refused and the 5 from column 1 is placed.
		drag(col(3, 1), col(2, 0));
		assertEquals(0, ap.ba[0][2]);
		click(col(1, 0));
		click(col(2, 0));
		assertEquals(cd(1, 5), ap.ba[1][2]);
		assertEquals(0, ap.ba[0][1]);
	}

	@Test
	public void allOnFoundationsWinsAndNoMoveShowsTheMessage() throws Exception {
		int[][] cols = {{cd(0, 5), cd(0, 1)}, {cd(1, 9)}, {cd(2, 12)}, {cd(3, 3)}};
		board(1, NONE, cols, NONE, NONE, NONE);
		click(col(0, 0));
		assertEquals(cd(0, 1), ap.di[2][0]);
		assertFalse(ap.finishfl);
		// With msgfl false, the same dead position leaves finishfl true, where with msgfl true the
		// previous click had cleared it.
		rainbow.msgfl = false;
		click(col(1, 0));
		assertTrue(ap.finishfl);
		rainbow.msgfl = true;
		cols = new int[][] {{cd(0, 13)}, {}, {}, {}};
		// Foundation 0 stands at the queen and its king lies alone in column 0; playing it makes
		// dinum 52.
		board(1, new int[] {cd(0, 12), cd(1, 13), cd(2, 13), cd(3, 13)}, cols, NONE, NONE, NONE);
		click(col(0, 0));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		// mtnum reaches 17 only some time after the winning click returns, so the test polls every
		// 50 ms for up to 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsAPlayableCard() {
		int[][] cols = {{cd(0, 9)}, {cd(1, 9)}, {cd(2, 9)}, {cd(3, 9)}};
		board(1, NONE, cols, new int[] {cd(1, 7)}, new int[] {cd(2, 1)}, NONE);
		// The first right click leaves nothing selected and the second selects the hinted card,
		// the waste ace, with bfpl at 2; clicking foundation 2 then plays it.
		rightClick();
		assertFalse(ap.chofl);
		rightClick();
		assertTrue(ap.chofl);
		assertEquals(2, ap.bfpl);
		click(found(2));
		assertEquals(cd(2, 1), ap.di[2][2]);
	}

	@Test
	public void hintMovesARunThatFreesTheCardAboveItForTheFoundation() {
		rainbow.sqfl = 2;
		// 台札 4♠ と 3♦、場 [5♠, 4♥] [4♦, 3♣, 2♥] [J♠] [9♣]: 3♣ から 4♥ へ動かすと 4♦ が出せる
		int[][] cols = {{cd(0, 5), cd(1, 4)}, {cd(3, 4), cd(2, 3), cd(1, 2)}, {cd(0, 11)}, {cd(2, 9)}};
		board(1, new int[] {cd(0, 4), cd(3, 3)}, cols, NONE, NONE, NONE);
		rightClick();
		rightClick();
		// bfy 2 is the row in column 1 where the hinted run starts; clicking column 0 moves the 3
		// and 2 onto the 4 there, leaving 4 cards in column 0 and only the 4 of suit 3 in column
		// 1.
		assertEquals(2, ap.bfy);
		click(col(0, 0));
		assertEquals(4, ap.ba[0][0]);
		assertEquals(cd(3, 4), ap.ba[1][1]);
		// 5♣ はどの台札にも出せないが、同じ手があるので詰みではない
		cols[0][0] = cd(2, 5);
		board(1, new int[] {cd(0, 4), cd(3, 3)}, cols, NONE, NONE, NONE);
		rightClick();
		rightClick();
		assertTrue(ap.chofl);
		assertEquals(2, ap.bfy);
	}

	boolean dark(int x, int y) {
		// Reads the blue component, the low byte of the ARGB pixel; a value below 212 counts as
		// darkened.
		return (((BufferedImage) ap.imgbf).getRGB(x, y) & 0xff) < 212;
	}

	@Test
	public void hintDarkensOnlyTheHintedCardOfAColumn() {
		int[][] cols = {{cd(1, 9), cd(2, 8), cd(0, 2)}, {cd(1, 9)}, {cd(2, 9)}, {cd(3, 9)}};
		board(1, new int[] {cd(0, 1)}, cols, NONE, NONE, NONE);
		rightClick();
		rightClick();
		assertEquals(3, ap.bfy);
		// x is the middle of column 0; the first two samples fall in rows 1 and 2, one h apart,
		// and the third in the middle of the full-height card at row 3, the only one expected to
		// be dark.
		int x = ap.bax + rainbow.cdw / 2;
		assertFalse(dark(x, ap.bay + ap.h / 2));
		assertFalse(dark(x, ap.bay + ap.h + ap.h / 2));
		assertTrue(dark(x, ap.bay + 2 * ap.h + rainbow.cdh / 2));
	}

	Dialog openDialog(Thread t) throws Exception {
		// The thread calls the settings handler, which does not return until the dialog closes, so
		// it runs off the test thread; the loop polls all windows every 50 ms for up to 10 seconds
		// for one that is showing.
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
	 * Searches only the dialog's direct children and needs an exact label match, including
	 * full-width characters and spacing; a miss fails the test.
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
		// shown is checked before checks changes anything, and the join waits for the handler to
		// return before the caller asserts.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetRbw d = (SetRbw) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	void expect(int back, int st, int ba, int sq, boolean te, boolean msg, int tenum) {
		assertEquals(back, rainbow.backnum);
		assertEquals(st, rainbow.stfl);
		assertEquals(ba, rainbow.bafl);
		assertEquals(sq, rainbow.sqfl);
		assertEquals(te, rainbow.tefl);
		assertEquals(msg, rainbow.msgfl);
		assertEquals(tenum, ap.tenum);
	}

	@Test
	public void settingsDialogSetsEveryRuleAndDealsAnew() throws Exception {
		String[] defaults = {"数下がりのみ", "何でも可能", "列全体のみ", "１回のみ", "表示する"};
		String[] mine = {"赤黒数下がり", "Ｋ（１３）のみ", "途中からでも可", "制限なし", "表示しない"};
		// tenum is set to 5 so that a later 34 shows a new deal followed, while a cancel keeps 5.
		ap.tenum = 5;
		// Back then cancel: the changed boxes are discarded and every static keeps its default.
		setting(defaults, mine, "戻　る", "キャンセル");
		expect(1, 3, 2, 1, true, true, 5);
		// Back then execute: backnum goes from 1 to 0 and every selected rule is stored.
		setting(defaults, mine, "戻　る", "実　　　行");
		expect(0, 1, 1, 2, false, false, 34);
		// The flag the dialog sets is expected to read false again once the handler has returned.
		assertFalse(rainbow.chngfl);
		setting(mine, new String[] {"同色数下がり", "台札開始の一つ下", "最上枚のみ"}, "実　　　行");
		expect(0, 2, 3, 0, false, false, 34);
		ap.tenum = 5;
		// The default button ignores the boxes, restores the values tearDown also uses, and deals
		// again from tenum 5 to 34.
		setting(new String[] {"同色数下がり", "台札開始の一つ下", "最上枚のみ"}, new String[0], "既定値");
		expect(1, 3, 2, 1, true, true, 34);
	}
}
