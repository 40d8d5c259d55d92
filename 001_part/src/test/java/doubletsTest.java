/*
 * Drives the doublets applet inside an AppletFrame with synthetic mouse and action events, then
 * checks its board arrays directly. setUp waits for the loader thread th to finish and expects
 * mtnum to be 2 before any test touches the board. tearDown restores the static msgfl and backnum,
 * so one test's changes cannot leak into the next. board builds an exact position, click hits a
 * pile's top card, and setting drives the modal settings dialog from a second thread.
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

public class doubletsTest {
	doublets ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new doublets();
		fr = new AppletFrame(ap, 700, 480);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// The timed join returns even if loading hangs; the isAlive check then turns the hang into
		// a failure.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		doublets.msgfl = true;
		doublets.backnum = 1;
	}

	// 場札 i の一番上のカードをクリックする
	void click(int i) {
		// Piles 0-5 form the top row and piles 6-11 the second row, so i % 6 gives the column; the
		// +5 lands inside the card.
		int x = ap.bax + (i % 6) * (doublets.cdw + ap.w) + 5;
		// The top card sits ba[0][i]-1 overlaps of h down the pile. The second row starts one card
		// height, three overlaps and 30 pixels lower than the first.
		int y = (i > 5 ? ap.bay + doublets.cdh + ap.h * 3 + 30 : ap.bay) + ap.ba[0][i] * ap.h - ap.h + 5;
		ap.mousePressed(new MouseEvent(ap, MouseEvent.MOUSE_PRESSED, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1));
		ap.mouseReleased(new MouseEvent(ap, MouseEvent.MOUSE_RELEASED, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1));
	}

	// 各場札を 1 枚にして、上のカードを cards で決める (0 は空)
	void board(int... cards) {
		// Row 0 holds the pile size and rows 1-4 hold its cards, so all five rows are cleared
		// before the single card is written.
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < 5; j++) ap.ba[j][i] = 0;
			if (cards[i] > 0) {
				ap.ba[0][i] = 1;
				ap.ba[1][i] = cards[i];
			}
		}
		ap.honum = 0;
		ap.chofl = false;
	}

	@Test
	public void newDealHasTwelvePilesOfFourAndAPair() {
		ap.dinum = 10;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		int pair = 0;
		int[] rank = new int[14];
		for (int i = 0; i < 12; i++) {
			assertEquals(4, ap.ba[0][i]);
			for (int j = 1; j <= 4; j++) seen[ap.ba[j][i]] = true;
			// Rank is (card-1)%13+1, so cards 1 and 14 both count as rank 1.
			rank[(ap.ba[4][i] - 1) % 13 + 1]++;
		}
		// The 48 pile cards and the four reserve cards must together cover every card from 1 to
		// 52.
		for (int i = 0; i < 4; i++) seen[ap.ho[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		for (int r = 1; r <= 13; r++) if (rank[r] > 1) pair++;
		assertEquals(4, ap.honum);
		assertEquals(0, ap.dinum);
		assertTrue(pair > 0);
	}

	@Test
	public void pairGoesToDiscardAndEmptiedPileTakesFromReserve() {
		board(1, 14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		ap.ba[0][1] = 2;
		ap.ba[1][1] = 40;
		ap.ba[2][1] = 14;
		// A single reserve card, 30, lets the test see an emptied pile being refilled.
		ap.ho[0] = 30;
		ap.honum = 1;
		// 違う数のカードは除けない
		click(0);
		click(2);
		assertFalse(ap.chofl);
		assertEquals(1, ap.ba[0][0]);
		// 選んだ場札をもう一度クリックすると選択が外れる
		click(0);
		click(0);
		assertFalse(ap.chofl);
		assertEquals(0, ap.dinum);
		click(0);
		click(1);
		assertEquals(1, ap.di[0]);
		assertEquals(14, ap.di[1]);
		assertEquals(2, ap.dinum);
		assertEquals(1, ap.ba[0][0]);
		// Pile 0 emptied and took 30 from the reserve; pile 1 simply shows the 40 that lay beneath
		// 14.
		assertEquals(30, ap.ba[1][0]);
		assertEquals(0, ap.honum);
		assertEquals(1, ap.ba[0][1]);
		assertEquals(40, ap.ba[1][1]);
	}

	@Test
	public void lastPairWinsAndNoPairShowsTheMessage() throws Exception {
		// No two of the cards 1..12 share a rank, so no pair exists. finishfl turns on only after
		// msgfl is set to false.
		board(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		ap.dinum = 40;
		click(0);
		click(1);
		assertFalse(ap.finishfl);
		doublets.msgfl = false;
		click(0);
		click(1);
		assertTrue(ap.finishfl);
		doublets.msgfl = true;
		// 5 and 18 are both rank 5, and 50 discarded plus this pair reaches 52.
		board(5, 18, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		ap.dinum = 50;
		click(0);
		click(1);
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsAPileThatHasAPair() {
		board(0, 5, 7, 18, 1, 2, 3, 4, 6, 8, 9, 10);
		// The hint is a right click at allx+12. The first click leaves chofl false; the second
		// selects pile 3, which holds 18.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(3, ap.bfx);
		click(1);
		assertEquals(2, ap.dinum);
	}

	/**
	 * The thread that opens the dialog blocks while the dialog is up, so this polls every 50 ms
	 * for a showing Dialog.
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

	Component find(Dialog d, String label) {
		for (Component c : d.getComponents()) {
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、checks を選んで、buttons を順に押す
	void setting(String[] checks, String... buttons) throws Exception {
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetDbl d = (SetDbl) openDialog(t);
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		// Joining proves that the last button closed the dialog and let actionPerformed return.
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogStepsBackAndSetsMessage() throws Exception {
		ap.dinum = 10;
		setting(new String[] {"表示しない"}, "戻　る", "戻　る", "キャンセル");
		assertEquals(1, doublets.backnum);
		assertTrue(doublets.msgfl);
		assertEquals(10, ap.dinum);
		// Execute applies the settings and redeals, which resets dinum. Two steps back and one
		// forward leave backnum at 0.
		setting(new String[] {"表示しない"}, "戻　る", "戻　る", "進　む", "実　　　行");
		assertEquals(0, doublets.backnum);
		assertFalse(doublets.msgfl);
		assertEquals(0, ap.dinum);
		assertFalse(doublets.chngfl);
		ap.dinum = 10;
		setting(new String[0], "進　む", "既定値");
		assertEquals(1, doublets.backnum);
		assertTrue(doublets.msgfl);
		assertEquals(0, ap.dinum);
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
