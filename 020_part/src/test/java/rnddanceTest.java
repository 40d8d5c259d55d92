/*
 * JUnit tests for rnddance that build it inside an AppletFrame, call its mouse and action handlers
 * directly from the test thread, and check the effect through its fields. board() replaces the
 * whole position, an up pile and a down pile per suit plus hand and waste, so each rule is checked
 * on a known layout. The statics tefl, msgfl and backnum are shared with the settings dialog and
 * reset in tearDown. The settings test runs the dialog on its own thread and presses its controls
 * from the test thread.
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

public class rnddanceTest {
	rnddance ap;
	AppletFrame fr;
	static final int[] NONE = new int[0];

	@Before
	public void setUp() throws Exception {
		ap = new rnddance();
		fr = new AppletFrame(ap, 700, 480);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() throws Exception {
		// ap.th is read again because a test may replace it or, as in the last test, leave it
		// null.
		Thread t = ap.th;
		if (t != null) t.join(10000);
		fr.dispose();
		// These match what the dialog's default button writes, so the next test starts from the
		// defaults.
		rnddance.tefl = false;
		rnddance.msgfl = true;
		rnddance.backnum = 1;
	}

	/**
	 * Ranks 1 to 13 per suit, so cd(1, 10) is 23, and 0 marks an empty slot.
	 */
	static int cd(int suit, int rank) {
		return suit * 13 + rank;
	}

	void mouse(int id, int x, int y) {
		// Always button 1; x and y are given without ap.zx/ap.zy, which is added here.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
		// Any id other than pressed or dragged goes to mouseReleased.
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	void click(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void clickHand() {
		click(ap.tex + 5, ap.tey + 5);
	}

	void clickWaste() {
		click(ap.stx + 5, ap.sty + 5);
	}

	// 山から出したカードを上り台札 (z = ap.diuz) か下り台札 (z = ap.dilz) の i へドラッグする
	void drag(int[][] z, int i) {
		// Presses on the waste top, moves 20 pixels, then releases five pixels inside pile i, with
		// its x taken from z[0] and its y from z[1].
		mouse(MouseEvent.MOUSE_PRESSED, ap.stx + 5, ap.sty + 5);
		mouse(MouseEvent.MOUSE_DRAGGED, ap.stx + 25, ap.sty + 25);
		mouse(MouseEvent.MOUSE_RELEASED, z[0][i] + 5, z[1][i] + 5);
	}

	// 上り台札 (スート i) の数 up[i]、下り台札の数 down[i]、手札と山から出したカード (下から上)、入替回数
	void board(int[] up, int[] down, int[] hand, int[] waste, int turns) {
		for (int i = 0; i < 4; i++) {
			// Pile i holds suit i in both rows; row 1 is the rank and row 2 the card code built
			// from it.
			ap.diu[0][i] = ap.dil[0][i] = i;
			ap.diu[1][i] = up[i];
			ap.diu[2][i] = cd(i, up[i]);
			ap.dil[1][i] = down[i];
			ap.dil[2][i] = cd(i, down[i]);
		}
		for (int i = 0; i < 40; i++) {
			ap.te[i] = i < hand.length ? hand[i] : 0;
			ap.st[i] = i < waste.length ? waste[i] : 0;
		}
		ap.tenum = hand.length;
		ap.stnum = waste.length;
		// Only hand and waste cards count as off the piles: 6 waste cards and an empty hand give
		// dinum 46, and the waste test ends at 51 after five plays.
		ap.dinum = 52 - hand.length - waste.length;
		// teset counts turn-backs already used; the hand test watches it go from 0 to 2.
		ap.teset = turns;
		ap.finishfl = true;
	}

	@Test
	public void newDealStartsThePilesAndAFortyCardHand() {
		// tenum 0 beforehand makes the asserted 40 proof of a fresh deal.
		ap.tenum = 0;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 4; i++) {
			assertEquals(cd(i, 6), ap.diu[2][i]);
			assertEquals(6, ap.diu[1][i]);
			assertEquals(cd(i, 5), ap.dil[2][i]);
			assertEquals(5, ap.dil[1][i]);
			assertEquals(cd(i, 12), ap.ba[i]);
			// The three cards per suit laid out on the table are marked first, so a hand card
			// equal to any of them, or a repeat in the hand, fails assertFalse; 4 × 3 = 12 is the
			// dinum asserted.
			seen[cd(i, 5)] = seen[cd(i, 6)] = seen[cd(i, 12)] = true;
		}
		for (int i = 0; i < 40; i++) {
			assertFalse(seen[ap.te[i]]);
			seen[ap.te[i]] = true;
		}
		assertEquals(40, ap.tenum);
		assertEquals(0, ap.stnum);
		assertEquals(12, ap.dinum);
		assertEquals(0, ap.teset);
	}

	@Test
	public void handTurnsOneCardAndTheWasteGoesBackTwice() {
		int[] six = {6, 6, 6, 6}, five = {5, 5, 5, 5};
		board(six, five, new int[] {cd(0, 10), cd(1, 10)}, NONE, 0);
		// The hand is listed bottom to top, so cd(1, 10) turns first; the second click empties the
		// hand.
		clickHand();
		assertEquals(1, ap.tenum);
		assertEquals(cd(1, 10), ap.st[0]);
		clickHand();
		for (int turn = 1; turn <= 2; turn++) {
			// With the hand empty, a click turns the waste back and teset counts up; this holds
			// for turns 1 and 2.
			clickHand();
			assertEquals(2, ap.tenum);
			assertEquals(0, ap.stnum);
			assertEquals(turn, ap.teset);
			clickHand();
			assertEquals(cd(1, 10), ap.st[0]);
			clickHand();
		}
		// ２回のみ: ３回目は戻らない
		clickHand();
		// The third turn-back is refused while tefl is false and allowed once it is true.
		assertEquals(0, ap.tenum);
		assertEquals(2, ap.stnum);
		rnddance.tefl = true;
		clickHand();
		assertEquals(2, ap.tenum);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void wasteCardGoesToThePileThatTakesIt() {
		int[] up = {6, 11, 6, 6}, down = {1, 5, 5, 3};
		// Down pile 0 stands at the ace and down pile 3 at 3, ready for the king-after-ace play
		// and the 2 played below.
		board(up, down, NONE, new int[] {cd(1, 13), cd(3, 2), cd(0, 8), cd(0, 13), cd(2, 4), cd(0, 7)}, 0);
		// クリックでは上りへ
		clickWaste();
		assertEquals(cd(0, 7), ap.diu[2][0]);
		assertEquals(7, ap.diu[1][0]);
		// 下りへ、A の次は K
		clickWaste();
		assertEquals(cd(2, 4), ap.dil[2][2]);
		clickWaste();
		assertEquals(cd(0, 13), ap.dil[2][0]);
		// ドラッグは落とした台札だけを試す
		drag(ap.diuz, 1);
		assertEquals(3, ap.stnum);
		drag(ap.diuz, 0);
		assertEquals(cd(0, 8), ap.diu[2][0]);
		drag(ap.dilz, 2);
		assertEquals(2, ap.stnum);
		drag(ap.dilz, 3);
		assertEquals(cd(3, 2), ap.dil[2][3]);
		// J の上り台札に K は置けず、どこにも合わないカードは残る
		clickWaste();
		assertEquals(1, ap.stnum);
		assertEquals(cd(1, 11), ap.diu[2][1]);
		assertEquals(cd(1, 5), ap.dil[2][1]);
		assertEquals(51, ap.dinum);
	}

	@Test
	public void allOnThePilesWinsAndNoMoveShowsTheMessage() throws Exception {
		int[] six = {6, 6, 6, 6}, five = {5, 5, 5, 5};
		// 入替が残れば下のカードも数える
		board(six, five, NONE, new int[] {cd(0, 7), cd(1, 9), cd(2, 9)}, 1);
		clickWaste();
		assertTrue(ap.finishfl);
		ap.teset = 2;
		clickWaste();
		assertFalse(ap.finishfl);
		rnddance.msgfl = false;
		clickWaste();
		assertTrue(ap.finishfl);
		rnddance.msgfl = true;
		// Only the king of suit 3 remains, and down pile 3, standing at the ace, takes it next,
		// making dinum 52.
		board(new int[] {11, 11, 11, 11}, new int[] {13, 13, 13, 1}, NONE, new int[] {cd(3, 13)}, 2);
		clickWaste();
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		// mtnum reaches 17 some time after the winning click, so the test polls every 50 ms for up
		// to 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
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
		// The handler does not return while the dialog is open, so it runs on its own thread and
		// is joined after the buttons are pressed.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetRdc d = (SetRdc) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogSetsBackTurnsAndMessage() throws Exception {
		String[] mine = {"制限なし", "表示しない"};
		ap.tenum = 5;
		// Next then cancel: the preview moved, but backnum stays 1, and tenum 5 shows that no new
		// deal followed.
		setting(new String[] {"２回のみ", "表示する"}, mine, "進　む", "キャンセル");
		assertEquals(1, rnddance.backnum);
		assertFalse(rnddance.tefl);
		assertTrue(rnddance.msgfl);
		assertEquals(5, ap.tenum);
		// Back then execute: backnum becomes 1 - 1 = 0, both chosen options are stored, and a new
		// 40-card deal follows; chngfl reads false afterwards.
		setting(new String[0], mine, "戻　る", "実　　　行");
		assertEquals(0, rnddance.backnum);
		assertTrue(rnddance.tefl);
		assertFalse(rnddance.msgfl);
		assertEquals(40, ap.tenum);
		assertFalse(rnddance.chngfl);
		ap.tenum = 5;
		setting(mine, new String[0], "既定値");
		assertEquals(1, rnddance.backnum);
		assertFalse(rnddance.tefl);
		assertTrue(rnddance.msgfl);
		assertEquals(40, ap.tenum);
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
