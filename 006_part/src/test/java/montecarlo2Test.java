/*
 * Tests the montecarlo2 applet through its own handlers: each test builds the applet inside an
 * AppletFrame and waits for its loading thread. Tests either deal through the new-deal button or
 * write a layout straight into ba, te, tenum and maisuu, then send synthetic mouse or action
 * events and check the arrays. Settings live in static fields of montecarlo2, so tearDown puts
 * them back after every test. The dialog tests open the settings dialog from a second thread, find
 * it among the open windows, and press its buttons by calling its actionPerformed.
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

public class montecarlo2Test {
	/**
	 * Created afresh for each test; the frame in fr hosts it at 700 by 600 and is disposed in
	 * tearDown.
	 */
	montecarlo2 ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new montecarlo2();
		fr = new AppletFrame(ap, 700, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// Waits at most 10 seconds; a thread still running then fails the next assertion instead
		// of hanging the test.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// These settings are static, so a change made by one test would reach the next unless
		// reset here to the values the settings test treats as defaults.
		montecarlo2.stck = true;
		montecarlo2.mvck = 0;
		montecarlo2.msgfl = true;
		montecarlo2.backnum = 1;
	}

	void press(int x, int y) {
		// Coordinates are given relative to the board and shifted by ap.zx and ap.zy before being
		// sent; a press followed by a release at the same point is how every click here is
		// delivered.
		ap.mousePressed(new MouseEvent(ap, MouseEvent.MOUSE_PRESSED, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1));
		ap.mouseReleased(new MouseEvent(ap, MouseEvent.MOUSE_RELEASED, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1));
	}

	// 列 x、行 y のカードをクリックする
	void click(int x, int y) {
		// Aims 5 pixels inside the card: column x starts at bax plus x times the pitch w + cdw,
		// and row y at bay plus y times h, so column 2, row 1 lands at bax + 2*(w+cdw) + 5, bay +
		// h + 5.
		press(ap.bax + x * (ap.w + montecarlo2.cdw) + 5, ap.bay + y * ap.h + 5);
	}

	void hand() {
		press(ap.tex + 5, ap.tey + 5);
	}

	// 盤を rows (行ごと、0 は空) にし、手持ちを hand (最後が一番上) にする
	void board(int[][] rows, int... hand) {
		// maisuu becomes the number of cards still in play, the hand size plus each nonzero cell;
		// six board cards and a hand of one give 7. rows is copied cell by cell, so the caller's
		// array stays as it was and can be reused.
		int n = hand.length;
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 5; x++) {
				ap.ba[y][x] = rows[y][x];
				if (rows[y][x] > 0) n++;
			}
		for (int i = 0; i < hand.length; i++) ap.te[i] = hand[i];
		ap.tenum = hand.length;
		ap.maisuu = n;
		// Clears any selection left by an earlier click.
		ap.fstfl = false;
	}

	@Test
	public void newDealIsAFiveByFiveGridAndAHandOf27() {
		// Starting from a state that is not a full deal means the checks below pass only if the
		// new-deal button rebuilt all of it.
		ap.tenum = 0;
		ap.maisuu = 10;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 5; x++) {
				assertTrue(ap.ba[y][x] > 0);
				seen[ap.ba[y][x]] = true;
			}
		assertEquals(27, ap.tenum);
		for (int i = 0; i < 27; i++) seen[ap.te[i]] = true;
		// 25 cells plus 27 hand cards make 52, so finding every card 1 to 52 marked also proves
		// there is no duplicate.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(52, ap.maisuu);
		assertFalse(ap.fstfl);
	}

	@Test
	public void neighbouringPairOfARankIsRemoved() {
		int[][] b = { { 1, 2, 3, 0, 0 }, { 5, 14, 16, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
		// Six board cards and a one-card hand give maisuu 7; each removed pair lowers it by 2, to
		// 5 and then 3.
		board(b, 50);
		// 違う数では除けず、選択が外れる
		click(0, 0);
		assertTrue(ap.fstfl);
		click(1, 0);
		assertFalse(ap.fstfl);
		assertEquals(1, ap.ba[0][0]);
		// 斜め無しでは斜めの同じ数は除けない
		montecarlo2.stck = false;
		click(0, 0);
		click(1, 1);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(14, ap.ba[1][1]);
		// 縦横の隣なら除ける
		click(2, 0);
		click(2, 1);
		assertEquals(0, ap.ba[0][2]);
		assertEquals(0, ap.ba[1][2]);
		assertEquals(5, ap.maisuu);
		// 斜め有りなら斜めも除ける
		montecarlo2.stck = true;
		click(1, 1);
		click(0, 0);
		assertEquals(0, ap.ba[1][1]);
		assertEquals(0, ap.ba[0][0]);
		assertEquals(3, ap.maisuu);
		assertFalse(ap.fstfl);
	}

	@Test
	public void handClosesGapsAsMvckSaysAndFills() {
		int[][] b = { { 0, 1, 0, 2, 3 }, { 4, 5, 6, 7, 8 }, { 0, 9, 10, 11, 12 }, { 13, 17, 18, 19, 20 }, { 21, 22, 23, 24, 25 } };
		// 左移動: 行の中で左に詰め、空きを行順に手持ちの上から埋める
		board(b, 40, 41, 42, 43);
		hand();
		assertArrayEquals(new int[] { 1, 2, 3, 43, 42 }, ap.ba[0]);
		assertArrayEquals(new int[] { 9, 10, 11, 12, 41 }, ap.ba[2]);
		assertEquals(1, ap.tenum);
		// 上移動: 列の中で上に詰める
		montecarlo2.mvck = 1;
		// With mvck 1, column 0 {0,4,0,13,21} closes up to {4,13,21,_,_} and column 2 to
		// {6,10,18,23,_}; filling in row order puts 43 at (3,0), 42 at (4,0) and 41 at (4,2).
		board(b, 40, 41, 42, 43);
		hand();
		assertArrayEquals(new int[] { 4, 1, 6, 2, 3 }, ap.ba[0]);
		assertArrayEquals(new int[] { 13, 5, 10, 7, 8 }, ap.ba[1]);
		assertArrayEquals(new int[] { 43, 17, 23, 19, 20 }, ap.ba[3]);
		assertArrayEquals(new int[] { 42, 22, 41, 24, 25 }, ap.ba[4]);
		// 固定: そのまま埋める
		montecarlo2.mvck = 2;
		// With mvck 2 nothing moves: the two hand cards fill (0,0) and then (0,2), and (2,0) stays
		// empty once the hand runs out.
		board(b, 40, 41);
		hand();
		assertArrayEquals(new int[] { 41, 1, 40, 2, 3 }, ap.ba[0]);
		assertEquals(0, ap.ba[2][0]);
		assertEquals(0, ap.tenum);
	}

	@Test
	public void emptyBoardWinsAndNoMoveIsStuck() throws Exception {
		int[][] b = { { 1, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 14 } };
		// 1 and 14 are not neighbours and the hand is empty; fnschk gives false while msgfl is
		// true and true once it is false.
		board(b);
		assertFalse(ap.fnschk());
		montecarlo2.msgfl = false;
		assertTrue(ap.fnschk());
		montecarlo2.msgfl = true;
		// 手持ちがあり空きがあれば詰まりではない
		board(b, 30);
		assertTrue(ap.fnschk());
		// 最後の二枚を除くと完成
		b[3][3] = 40;
		b[0][0] = 0;
		board(b);
		click(4, 4);
		click(3, 3);
		assertEquals(0, ap.maisuu);
		assertTrue(ap.fnschk());
		// mtnum is not expected to reach 17 at once, so the test polls every 50 ms for up to 10
		// seconds.
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsACardOfAPair() {
		int[][] b = { { 1, 2, 3, 4, 0 }, { 6, 7, 5, 8, 0 }, { 9, 10, 11, 18, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
		board(b);
		// A BUTTON3 click at allx + 12, y 5 asks for a hint; these coordinates are not shifted by
		// zx and zy. The second click selects 5 at column 2, row 1, which pairs diagonally with 18
		// at (3,2).
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.fstfl);
		ap.mouseClicked(r);
		assertTrue(ap.fstfl);
		assertEquals(2, ap.fstx);
		assertEquals(1, ap.fsty);
		click(3, 2);
		assertEquals(0, ap.ba[1][2]);
		assertEquals(0, ap.ba[2][3]);
	}

	Dialog openDialog(Thread t) throws Exception {
		// The action runs on its own thread so this one can find the dialog and press its buttons;
		// open windows are polled every 50 ms for up to 10 seconds, and the first showing Dialog
		// is returned.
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
		// Only direct children are searched, and the first Button or Checkbox whose label matches
		// exactly is returned.
		for (Component c : d.getComponents()) {
			if (c instanceof Button && ((Button) c).getLabel().equals(label)) return c;
			if (c instanceof Checkbox && ((Checkbox) c).getLabel().equals(label)) return c;
		}
		fail(label);
		return null;
	}

	// 設定ダイアログを開き、shown が選ばれていることを確かめ、checks を選んで、buttons を順に押す
	void setting(String[] shown, String[] checks, String... buttons) throws Exception {
		// The thread is joined only after the buttons are pressed, and it must have ended within
		// 10 seconds.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		SetMnt2 d = (SetMnt2) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		// setState(true) on a grouped Checkbox selects it and clears the rest of its group without
		// sending an item event.
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogShowsSetsAndRestoresDefaults() throws Exception {
		ap.tenum = 5;
		// Forward and then cancel change no setting: backnum stays 1 and tenum stays 5, so no new
		// deal was made.
		setting(new String[] { "上下左右斜め", "左移動", "表示する" }, new String[] { "上下左右", "固　定", "表示しない" }, "進　む", "キャンセル");
		assertTrue(montecarlo2.stck);
		assertEquals(0, montecarlo2.mvck);
		assertTrue(montecarlo2.msgfl);
		assertEquals(1, montecarlo2.backnum);
		assertEquals(5, ap.tenum);
		// Execute after forward stores each checked choice, sets backnum to 2 and deals anew
		// (tenum 27), and chngfl is false again afterwards.
		setting(new String[0], new String[] { "上下左右", "上移動", "表示しない" }, "進　む", "実　　　行");
		assertFalse(montecarlo2.stck);
		assertEquals(1, montecarlo2.mvck);
		assertFalse(montecarlo2.msgfl);
		assertEquals(2, montecarlo2.backnum);
		assertEquals(27, ap.tenum);
		assertFalse(montecarlo2.chngfl);
		ap.tenum = 5;
		// Back and then defaults ignores the checked 固定 and restores every setting, again with a
		// new deal.
		setting(new String[] { "上下左右", "上移動", "表示しない" }, new String[] { "固　定" }, "戻　る", "既定値");
		assertTrue(montecarlo2.stck);
		assertEquals(0, montecarlo2.mvck);
		assertTrue(montecarlo2.msgfl);
		assertEquals(1, montecarlo2.backnum);
		assertEquals(27, ap.tenum);
	}

	@Test
	public void dialogLeavesTheMessageSettingAsItIs() throws Exception {
		ap.tenum = 5;
		// Execute with nothing changed keeps msgfl true and still deals anew; cancel with msgfl
		// false leaves both msgfl and tenum untouched.
		setting(new String[0], new String[0], "実　　　行");
		assertTrue(montecarlo2.msgfl);
		assertEquals(27, ap.tenum);
		montecarlo2.msgfl = false;
		ap.tenum = 5;
		setting(new String[0], new String[0], "キャンセル");
		assertFalse(montecarlo2.msgfl);
		assertEquals(5, ap.tenum);
	}
}
