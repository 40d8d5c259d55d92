/*
 * Drives the kngalbt game by sending mouse events straight to its listener methods and checking
 * its board arrays after each move. setUp builds the applet inside an AppletFrame and waits for
 * its loader thread. The helpers turn board places into pixel points (at), imitate clicks and
 * drags, and overwrite columns, reserve and foundations directly (col, board, still), so each test
 * starts from a known layout. The options stfl, sqfl, bafl, msgfl and backnum are static and
 * shared by every instance, so tests change them and tearDown puts them back. The settings test
 * opens the real modal dialog on its own thread and presses its buttons.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class kngalbtTest {
	kngalbt ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new kngalbt();
		fr = new AppletFrame(ap, 800, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// The join is bounded by ten seconds, so a loader that hangs fails the isAlive check
		// instead of blocking the suite. mtnum must then read 2; the win test later waits for it
		// to reach 17.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() throws Exception {
		Thread t = ap.th;
		// th can be null, so it is checked before joining. Any thread still held there is allowed
		// to end before the frame goes away.
		if (t != null) t.join(10000);
		fr.dispose();
		// These fields are static and would otherwise carry into the next test. The values are the
		// ones the settings test expects after 既定値: msgfl true, backnum 1, stfl 1, sqfl 0 and bafl
		// 2.
		kngalbt.msgfl = true;
		kngalbt.backnum = 1;
		kngalbt.stfl = 1;
		kngalbt.sqfl = 0;
		kngalbt.bafl = 2;
	}

	void mouse(int id, int x, int y) {
		// The zx and zy offsets are added here, so callers pass board coordinates. The event is
		// handed to the listener method directly rather than through the event queue, so the move
		// has finished when mouse returns.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
		// Any id that is neither pressed nor dragged is treated as a release.
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	// 場所 p (0..8 列の row 段目、9 てづるの row 枚目、10..13 組札) の x, y
	int[] at(int p, int row) {
		// Columns step right by one card width cdw plus the gap w, and rows step down by h. For
		// example, p 2 and row 3 give bax + 2*(cdw+w) + 5 and bay + 2h + 3. The small offsets keep
		// the point inside the card.
		if (p < 9) return new int[] {ap.bax + p * (kngalbt.cdw + ap.w) + 5, ap.bay + (row - 1) * ap.h + 3};
		// Reserve cards are stacked down a single column that starts at tex, tey.
		if (p == 9) return new int[] {ap.tex + 5, ap.tey + (row - 1) * ap.h + 3};
		// Foundations 10..13 sit two card slots apart, so p 12 gives dix + 4*(cdw+w) + 5.
		return new int[] {ap.dix + (p - 10) * 2 * (kngalbt.cdw + ap.w) + 5, ap.diy + 5};
	}

	int[] at(int p) {
		// For a column the row is its count in ba[0][p], which is the last card. An empty column
		// is clamped to row 1 so the point still lands on its slot. The reserve and foundations
		// use row 1.
		return at(p, p < 9 ? Math.max(ap.ba[0][p], 1) : 1);
	}

	void click(int[] a) {
		mouse(MouseEvent.MOUSE_PRESSED, a[0], a[1]);
		mouse(MouseEvent.MOUSE_RELEASED, a[0], a[1]);
	}

	void drag(int[] a, int[] b) {
		mouse(MouseEvent.MOUSE_PRESSED, a[0], a[1]);
		// The drag step moves 20 pixels away from the press. The release lands 10 pixels inside
		// the target.
		mouse(MouseEvent.MOUSE_DRAGGED, a[0] + 20, a[1] + 20);
		mouse(MouseEvent.MOUSE_RELEASED, b[0] + 10, b[1] + 10);
	}

	void hint() {
		// The same right-button click at allx + 12 is sent twice. The assertions require the first
		// to leave chofl false and the second to leave a card selected.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
	}

	void col(int j, int... cards) {
		// Rows 0..30 are cleared. Row 0 holds the count, and cards fill rows 1 upward in the order
		// given. sqncheck(j) then lets the game re-evaluate the column it was handed.
		for (int i = 0; i < 31; i++) ap.ba[i][j] = 0;
		ap.ba[0][j] = cards.length;
		for (int i = 0; i < cards.length; i++) ap.ba[i + 1][j] = cards[i];
		ap.sqncheck(j);
	}

	// 全列を空にし、てづるを reserve に、組札は一番上のカード
	void board(int[] reserve, int... goal) {
		for (int j = 0; j < 9; j++) col(j);
		// The reserve is zero-filled before the copy, so cards left over from the deal cannot
		// remain past tenum.
		java.util.Arrays.fill(ap.te, 0);
		System.arraycopy(reserve, 0, ap.te, 0, reserve.length);
		ap.tenum = reserve.length;
		ap.dinum = 0;
		for (int i = 0; i < 4; i++) {
			// Cards are numbered 1..52, giving suit (n-1)/13 and rank (n-1)%13+1. For example, 14
			// is suit 1, rank 1. A 0 leaves the foundation empty with rank 0.
			ap.di[0][i] = goal[i] == 0 ? 0 : (goal[i] - 1) / 13;
			ap.di[1][i] = goal[i] == 0 ? 0 : (goal[i] - 1) % 13 + 1;
			ap.di[2][i] = goal[i];
			// dinum adds up the ranks, which is the number of cards on the foundations. For
			// example, goals 2, 14, 0, 0 give 2 + 1 = 3.
			ap.dinum += ap.di[1][i];
		}
		ap.chofl = false;
		ap.bfpl = 0;
		// finishfl starts true so a test can see the game clear it when it shows the no-move
		// message.
		ap.finishfl = true;
	}

	// 動かせるカードのない列 (K, Q, J, 10, 9 の同色)
	void still() {
		// Under the numbering above, these are ranks 13, 13, 12, 12, 11, 11, 10, 10 and 9 from
		// suits 0 and 2 only, one card per column.
		int[] tops = {13, 39, 12, 38, 11, 37, 10, 36, 9};
		for (int j = 0; j < 9; j++) col(j, tops[j]);
	}

	@Test
	public void newDealLaysOutNineColumnsAndSevenReserveCards() {
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int j = 0; j < 9; j++) {
			assertEquals(j + 1, ap.ba[0][j]);
			// Columns hold 1 + 2 + ... + 9 = 45 cards and the reserve holds 7, 52 in all. Every
			// number 1..52 being seen therefore means no card is dealt twice.
			for (int i = 1; i <= j + 1; i++) seen[ap.ba[i][j]] = true;
		}
		for (int i = 0; i < 7; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(7, ap.tenum);
		assertEquals(0, ap.dinum);
		for (int i = 0; i < 4; i++) assertEquals(0, ap.di[2][i]);
	}

	@Test
	public void cardsGoUpInSuitToTheFoundations() {
		board(new int[] {14, 1, 31}, 0, 0, 0, 0);
		col(0, 2);
		col(1, 15);
		// てづるの途中のカードも取れ、下のカードが詰まる
		click(at(9, 2));
		assertEquals(1, ap.di[2][0]);
		assertEquals(31, ap.te[1]);
		assertEquals(2, ap.tenum);
		// Card 14 is refused on foundation 0, which holds suit 0, so tenum stays 2. It is then
		// accepted on foundation 11.
		drag(at(9, 1), at(10));
		assertEquals(2, ap.tenum);
		drag(at(9, 1), at(11));
		assertEquals(14, ap.di[2][1]);
		click(at(0));
		assertEquals(2, ap.di[2][0]);
		assertEquals(0, ap.ba[0][0]);
		drag(at(1), at(11));
		assertEquals(15, ap.di[2][1]);
		// dinum counts 2 + 2 = 4 cards after the column cards 2 and 15 follow their aces.
		assertEquals(4, ap.dinum);
	}

	@Test
	public void cardsAndRunsMoveOntoColumnsAsStflAndSqflAllow() {
		// Layout: reserve 22 and 35 are 9s of suits 1 and 2. Columns hold 10 of suit 0; 23, 9 and
		// 21 (10, 9, 8); 49 (10 of suit 3); and 37 (J of suit 2).
		board(new int[] {22, 35}, 0, 0, 0, 0);
		col(0, 10);
		col(2, 23, 9, 21);
		col(4, 49);
		col(6, 37);
		// 赤黒数下がりでは同じ色の 9 を 10 に重ねられない
		click(at(9, 2));
		assertTrue(ap.chofl);
		click(at(0));
		assertEquals(1, ap.ba[0][0]);
		// Card 22, of suit 1, is taken onto the 10 of suit 0, and 35 moves up to reserve slot 0.
		drag(at(9, 1), at(0));
		assertEquals(22, ap.ba[2][0]);
		assertEquals(35, ap.te[0]);
		kngalbt.sqfl = 0;
		// With sqfl 0, the two-card run starting at row 2 is refused. With sqfl 2 it moves from
		// the middle of the column, so column 4 grows to 3 cards and column 2 keeps 1.
		drag(at(2, 2), at(4));
		assertEquals(1, ap.ba[0][4]);
		kngalbt.sqfl = 2;
		drag(at(2, 2), at(4));
		assertEquals(3, ap.ba[0][4]);
		assertEquals(21, ap.ba[3][4]);
		assertEquals(1, ap.ba[0][2]);
		kngalbt.sqfl = 1;
		// With sqfl 1, row 2 cannot be selected. Row 1 can, and the whole three-card column then
		// moves onto 37.
		click(at(4, 2));
		assertFalse(ap.chofl);
		click(at(4, 1));
		click(at(6));
		assertEquals(4, ap.ba[0][6]);
		assertEquals(0, ap.ba[0][4]);
	}

	@Test
	public void emptyColumnTakesWhatBaflAllows() {
		board(new int[0], 0, 0, 0, 0);
		col(0, 10);
		col(5, 13);
		kngalbt.bafl = 0;
		// With bafl 0 even a K (13) is refused by an empty column. Bafl 1 refuses the 10 and takes
		// the K, and bafl 2 takes the 10.
		drag(at(5), at(3));
		assertEquals(0, ap.ba[0][3]);
		kngalbt.bafl = 1;
		drag(at(0), at(3));
		assertEquals(0, ap.ba[0][3]);
		drag(at(5), at(3));
		assertEquals(13, ap.ba[1][3]);
		kngalbt.bafl = 2;
		drag(at(0), at(7));
		assertEquals(10, ap.ba[1][7]);
		assertEquals(0, ap.ba[0][0]);
	}

	@Test
	public void foundationCardMovesBackAndIsCountedOff() {
		board(new int[0], 2, 14, 0, 0);
		assertEquals(3, ap.dinum);
		// Dragging card 2 off foundation 0 puts it in the column and leaves the ace showing. dinum
		// drops from 3 to 2.
		drag(at(10), at(0));
		assertEquals(2, ap.ba[1][0]);
		assertEquals(1, ap.di[2][0]);
		assertEquals(2, ap.dinum);
		// A foundation card can also move to another, empty foundation, and dinum is unchanged.
		drag(at(11), at(12));
		assertEquals(14, ap.di[2][2]);
		assertEquals(0, ap.di[2][1]);
		assertEquals(2, ap.dinum);
		click(at(12));
		click(at(13));
		assertEquals(14, ap.di[2][3]);
		assertEquals(2, ap.dinum);
		// クリックで選んだ組札を空いた列へ
		click(at(10));
		click(at(1));
		assertEquals(1, ap.ba[1][1]);
		assertEquals(0, ap.di[2][0]);
		assertEquals(1, ap.dinum);
	}

	@Test
	public void noMoveShowsTheMessageAndTheLastCardWins() throws Exception {
		board(new int[0], 0, 0, 0, 0);
		still();
		// Card 52 is already in place on a board of 51 at this point is not reached yet; here
		// every column is stuck and the reserve is empty. With msgfl true the game clears
		// finishfl, and with msgfl false it leaves finishfl set.
		click(at(9));
		assertFalse(ap.finishfl);
		kngalbt.msgfl = false;
		click(at(9));
		assertTrue(ap.finishfl);
		kngalbt.msgfl = true;
		// Foundations at 13, 26, 39 and 51 give 13 + 13 + 13 + 12 = 51 cards. Card 52 is the only
		// one left to play.
		board(new int[0], 13, 26, 39, 51);
		col(0, 52);
		assertEquals(51, ap.dinum);
		click(at(0));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsAReserveCardThatThenGoesToTheClickedFoundation() {
		board(new int[] {30, 2, 31}, 1, 0, 0, 0);
		still();
		hint();
		// The hint picks reserve slot 2, which holds card 2, the only card that fits foundation
		// 0's ace.
		assertEquals(1, ap.bfpl);
		assertEquals(2, ap.bfy);
		click(at(10));
		assertEquals(2, ap.di[2][0]);
		assertEquals(2, ap.tenum);
		assertEquals(31, ap.te[1]);
	}

	@Test
	public void columnCardSelectedInColumnsFourToEightThenFoundationClick() {
		board(new int[0], 1, 0, 0, 0);
		still();
		col(6, 3);
		col(7, 2);
		// Card 3 does not fit foundation 0's ace, so it stays selected. The click on the
		// foundation is then refused and clears the selection.
		click(at(6));
		assertTrue(ap.chofl);
		click(at(10));
		assertFalse(ap.chofl);
		assertEquals(1, ap.ba[0][6]);
		hint();
		assertEquals(7, ap.bfx);
		click(at(10));
		assertEquals(2, ap.di[2][0]);
		assertEquals(0, ap.ba[0][7]);
	}

	// drawImage の絵と位置を記録する
	static class Rec extends DebugGraphics {
		Map<String, Image> shown = new HashMap<>();

		Rec(Graphics g) {
			super(g);
		}

		public boolean drawImage(Image img, int x, int y, ImageObserver o) {
			shown.put(x + "," + y, img);
			return super.drawImage(img, x, y, o);
		}
	}

	@Test
	public void draggingAFoundationCardShowsTheCardUnderItAtItsSource() {
		board(new int[0], 2, 14, 0, 0);
		col(1, 5);
		// 前の選択 (列 1) を残す
		click(at(1));
		click(at(1));
		assertEquals(1, ap.bfx);
		Graphics old = ap.gdr;
		Rec rec = new Rec(old);
		ap.gdr = rec;
		mouse(MouseEvent.MOUSE_PRESSED, at(10)[0], at(10)[1]);
		mouse(MouseEvent.MOUSE_DRAGGED, at(10)[0] + 20, at(10)[1] + 20);
		// gdr is restored before the assertions, so a failure cannot leave the recorder in place.
		// The source slot must show card 1, the card under the dragged 2, and foundation 11 keeps
		// 14.
		ap.gdr = old;
		assertSame(ap.cardimg[1], rec.shown.get(ap.dix + "," + ap.diy));
		assertSame(ap.cardimg[14], rec.shown.get((ap.dix + 2 * (kngalbt.cdw + ap.w)) + "," + ap.diy));
	}

	Dialog openDialog(Thread t) throws Exception {
		// The settings action shows a modal dialog and blocks, so it runs on its own thread. This
		// thread polls for ten seconds for a showing Dialog.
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
		// Only the dialog's direct children are searched. A missing label fails the test rather
		// than returning null to the caller.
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
		SetScp d = (SetScp) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		// A closing button must dispose the dialog so the blocked action returns and the thread
		// ends.
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsWritesAndDefaults() throws Exception {
		String[] mine = {"同色数下がり", "Ｋ（１３）", "どこからでも可", "表示しない"};
		ap.tenum = 3;
		// 進む changes only the previewed back, and キャンセル then discards both it and the checked
		// boxes, so every static and tenum stay as they were.
		setting(new String[] {"赤黒数下がり", "何でも可能", "最上枚のみ", "表示する"}, mine, "進　む", "キャンセル");
		assertEquals(1, kngalbt.stfl);
		assertEquals(2, kngalbt.bafl);
		assertEquals(0, kngalbt.sqfl);
		assertTrue(kngalbt.msgfl);
		assertEquals(1, kngalbt.backnum);
		assertEquals(3, ap.tenum);
		// 実行 writes the checked boxes and backnum 2, one step past 1. The game then deals again,
		// setting tenum to 7, and has cleared chngfl by the time the action returns.
		setting(new String[0], mine, "進　む", "実　　　行");
		assertEquals(2, kngalbt.stfl);
		assertEquals(1, kngalbt.bafl);
		assertEquals(2, kngalbt.sqfl);
		assertFalse(kngalbt.msgfl);
		assertEquals(2, kngalbt.backnum);
		assertEquals(7, ap.tenum);
		assertFalse(kngalbt.chngfl);
		ap.tenum = 3;
		// 既定値 restores the defaults even with the player's choices still shown, and it also deals
		// a new game.
		setting(mine, new String[0], "既定値");
		assertEquals(1, kngalbt.stfl);
		assertEquals(2, kngalbt.bafl);
		assertEquals(0, kngalbt.sqfl);
		assertTrue(kngalbt.msgfl);
		assertEquals(1, kngalbt.backnum);
		assertEquals(7, ap.tenum);
	}
}
