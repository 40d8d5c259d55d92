/*
 * Drives the aceup game through its own mouse and action handlers inside an AppletFrame, checking
 * the deal, the stock, the ace pile, moves under each rule setting, the end states and the
 * settings dialog. Each test first waits for the loading thread, then board and pile overwrite the
 * dealt state so it starts from a chosen layout. The points sent to the handlers come from col,
 * stock and aces, which read the same layout fields the game uses. The rule settings are static on
 * aceup, so tearDown puts them back after every test.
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

public class aceupTest {
	aceup ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new aceup();
		fr = new AppletFrame(ap, 800, 600);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		// join gives up after ten seconds even if the loader still runs, so this assertion turns a
		// slow load into a failure instead of a race.
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		// These statics outlive the instance, so a change made by one test would carry into the
		// next; the values are the ones the default button is expected to restore.
		aceup.stfl = 1;
		aceup.bafl = 2;
		aceup.sqfl = 2;
		aceup.msgfl = true;
		aceup.backnum = 1;
	}

	// マウス処理は 8 と 38 を引く
	MouseEvent ev(int id, int[] p) {
		return new MouseEvent(ap, id, 0, 0, p[0] + 8, p[1] + 38, 1, false, MouseEvent.BUTTON1);
	}

	void click(int[] p) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, p));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, p));
	}

	void drag(int[] from, int[] to) {
		ap.mousePressed(ev(MouseEvent.MOUSE_PRESSED, from));
		// One drag event lands 20 right and 40 below the press before the release on the target;
		// click sends none, so the two helpers cover moving by two clicks and moving by dragging.
		ap.mouseDragged(ev(MouseEvent.MOUSE_DRAGGED, new int[] { from[0] + 20, from[1] + 40 }));
		ap.mouseReleased(ev(MouseEvent.MOUSE_RELEASED, to));
	}

	// 場札 i の j 枚目 (0 は空の場札、-1 は一番下のカード)
	int[] col(int i, int j) {
		int num = ap.ba[0][i];
		if (j < 0) j = num;
		// Past dspm cards the column is squeezed and the step becomes disth/(num-1)+1 instead of
		// h. Example: j = -1 on a three-card column becomes 3, giving y = bay + 2*dsh + 5; j = 0
		// and j = 1 both hit the first slot, and the +5 keeps the point inside the card.
		int dsh = num > ap.dspm ? ap.disth / (num - 1) + 1 : ap.h;
		return new int[] { ap.bax + i * (aceup.cdw + ap.w) + 5, ap.bay + (j > 0 ? j - 1 : 0) * dsh + 5 };
	}

	int[] stock() {
		return new int[] { ap.tex + 5, ap.tey + 5 };
	}

	int[] aces() {
		return new int[] { ap.stx + 5, ap.sty + 5 };
	}

	// 場札を空にして、山札を te (最後が一番上) にする
	void board(int... te) {
		// restart runs first so the deal it makes is then overwritten; only the first te.length
		// stock entries are written, and tenum marks how many count.
		ap.restart();
		for (int i = 0; i < 7; i++) pile(i, 0);
		for (int i = 0; i < te.length; i++) ap.te[i] = te[i];
		ap.tenum = te.length;
	}

	// 場札 i を cards にし、op 枚目から表にする
	void pile(int i, int op, int... cards) {
		// Row 0 is the count and rows 1 to 30 the cards, so clearing all 31 rows drops cards left
		// over from a longer column.
		for (int j = 0; j < 31; j++) ap.ba[j][i] = 0;
		ap.ba[0][i] = cards.length;
		for (int j = 0; j < cards.length; j++) ap.ba[j + 1][i] = cards[j];
		ap.op[i] = op;
		// sqncheck runs after the cards and op are written, so whatever it derives matches the new
		// column.
		ap.sqncheck(i);
	}

	@Test
	public void newDealIsSevenColumnsOfThreeAndTheStock() {
		// tenum is set to 5 first so the 31 expected afterward proves the button dealt a fresh
		// stock.
		ap.tenum = 5;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 7; i++) {
			assertEquals(3, ap.ba[0][i]);
			assertEquals(3, ap.op[i]);
			for (int j = 1; j <= 3; j++) seen[ap.ba[j][i]] = true;
		}
		// 7 columns of 3 plus 31 in the stock make 52, so seeing each of 1 to 52 also rules out
		// duplicates.
		assertEquals(31, ap.tenum);
		for (int i = 0; i < 31; i++) seen[ap.te[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(0, ap.stnum);
	}

	@Test
	public void stockDealsOneCardOnEachColumnFromTheRight() {
		// 38 is the top of nine stock cards; one click deals seven, 38 onto column 6 down to 32
		// under the 5 on column 0. The second click deals 31 to column 6 and 30 to column 5, so
		// column 4 keeps one card.
		board(30, 31, 32, 33, 34, 35, 36, 37, 38);
		pile(0, 1, 5);
		click(stock());
		assertEquals(2, ap.tenum);
		for (int i = 1; i < 7; i++) assertEquals(32 + i, ap.ba[1][i]);
		assertEquals(32, ap.ba[2][0]);
		assertEquals(1, ap.op[6]);
		click(stock());
		assertEquals(0, ap.tenum);
		assertEquals(31, ap.ba[2][6]);
		assertEquals(30, ap.ba[2][5]);
		assertEquals(1, ap.ba[0][4]);
	}

	@Test
	public void bottomAceGoesToTheAcePile() {
		board(50);
		pile(0, 3, 20, 33, 1);
		pile(1, 1, 7, 14);
		pile(2, 1, 27, 5);
		click(col(0, 3));
		assertEquals(1, ap.st[0]);
		assertEquals(2, ap.ba[0][0]);
		// 上のカードが表になる
		assertEquals(2, ap.op[0]);
		drag(col(1, 2), aces());
		assertEquals(14, ap.st[1]);
		// エース以外と、一番下でないエースは置けない
		drag(col(0, 2), aces());
		drag(col(2, 1), aces());
		assertEquals(2, ap.stnum);
		assertEquals(2, ap.ba[0][0]);
		assertEquals(2, ap.ba[0][2]);
	}

	@Test
	public void cardsAndRunsMoveUnderStflSqflAndBafl() {
		board(50);
		pile(0, 2, 40, 7);
		pile(1, 2, 2, 19);
		pile(2, 1, 6);
		pile(3, 1, 21);
		pile(4, 1, 47);
		pile(6, 1, 13);
		// 赤黒数下がり: 6♠ は 7♠ に置けず、6♥ は置ける
		click(col(2, 1));
		// col(0, -1) targets the bottom 7; the count staying 2 shows the 6 was refused, and 19
		// then becomes the third card.
		click(col(0, -1));
		assertEquals(2, ap.ba[0][0]);
		click(col(1, 2));
		click(col(0, -1));
		assertEquals(19, ap.ba[3][0]);
		assertEquals(1, ap.op[1]);
		// 最上枚のみ: 列の途中は選べず、ドラッグもできない
		aceup.sqfl = 0;
		click(col(0, 2));
		assertFalse(ap.chofl);
		drag(col(0, 2), col(3, -1));
		assertEquals(3, ap.ba[0][0]);
		// シークエンス全体: 先頭からなら動く、下の裏のカードが表になる
		aceup.sqfl = 1;
		// Clicking 7 selects the run 7, 19 and the second click moves it under 21, leaving 40
		// alone and face up in column 0.
		click(col(0, 2));
		click(col(3, -1));
		assertEquals(3, ap.ba[0][3]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(1, ap.op[0]);
		// シークエンス内: 途中からドラッグで動く
		aceup.sqfl = 2;
		// Column 3 is now 21, 7, 19; dragging from 7 moves 7 and 19 under 47, leaving 21.
		drag(col(3, 2), col(4, -1));
		assertEquals(3, ap.ba[0][4]);
		assertEquals(1, ap.ba[0][3]);
		// 空いた場札: bafl 0 は不可、1 は K のみ、2 は何でも
		aceup.bafl = 0;
		// Column 5 was never filled, so it is the empty target; column 6 holds the king 13.
		click(col(6, 1));
		click(col(5, 0));
		assertEquals(0, ap.ba[0][5]);
		aceup.bafl = 1;
		click(col(2, 1));
		click(col(5, 0));
		assertEquals(0, ap.ba[0][5]);
		click(col(6, 1));
		click(col(5, 0));
		assertEquals(13, ap.ba[1][5]);
		aceup.bafl = 2;
		// Column 6 emptied when the king moved, so under bafl 2 it takes the 6.
		drag(col(2, 1), col(6, 0));
		assertEquals(6, ap.ba[1][6]);
	}

	@Test
	public void fourKingToTwoColumnsWinAndNoMoveIsStuck() throws Exception {
		board();
		pile(0, 1, 5);
		pile(1, 1, 9);
		pile(2, 1, 3);
		click(stock());
		assertFalse(ap.finishfl);
		aceup.msgfl = false;
		// With no stock and columns 5, 9 and 3, the same click is expected to set finishfl only
		// once msgfl is false.
		click(stock());
		assertTrue(ap.finishfl);
		board();
		for (int c = 0; c < 4; c++) {
			int[] run = new int[12];
			// K から 2 まで、スートを偶奇交互に
			for (int r = 13; r >= 2; r--) run[13 - r] = ((c + 13 - r) % 2 + (c / 2) * 2) * 13 + r;
			pile(c, 1, run);
		}
		pile(4, 1, 40);
		ap.st[0] = 1;
		ap.st[1] = 14;
		ap.st[2] = 27;
		ap.stnum = 3;
		// Three aces sit on the ace pile and the fourth, 40, is alone in column 4; moving it must
		// bring dinum to 52.
		click(col(4, 1));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void aBottomAceIsAMoveAndTheHintOffersIt() {
		board();
		pile(0, 1, 5);
		pile(1, 1, 9);
		pile(2, 1, 1);
		click(stock());
		assertTrue(ap.finishfl);
		// A BUTTON3 click at (730, 5) goes to mouseClicked; the second one is expected to select
		// column 2, card 1, the ace.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, 730, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(2, ap.bfx);
		assertEquals(1, ap.bfy);
		click(aces());
		assertEquals(1, ap.stnum);
		assertEquals(0, ap.ba[0][2]);
		assertFalse(ap.finishfl);
	}

	Dialog openDialog(Thread t) throws Exception {
		// The action runs on its own thread because it returns only after the dialog closes, as
		// the join in setting expects; meanwhile the loop looks for any showing Dialog.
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
		SetAcup d = (SetAcup) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// Buttons are fired by calling the dialog's actionPerformed with the found button as
		// source, not by clicking.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	void assertSettings(int st, int ba, int sq, boolean msg, int back) {
		assertEquals(st, aceup.stfl);
		assertEquals(ba, aceup.bafl);
		assertEquals(sq, aceup.sqfl);
		assertEquals(msg, aceup.msgfl);
		assertEquals(back, aceup.backnum);
	}

	@Test
	public void settingsDialogShowsSetsAndRestoresDefaults() throws Exception {
		// These labels pick stfl 3, bafl 1, sqfl 1 and msgfl false, as the second assertSettings
		// shows.
		String[] mine = { "数下がりのみ", "Ｋ（１３）", "シークエンス全体", "表示しない" };
		ap.tenum = 5;
		// Next then cancel stores nothing and tenum stays 5, so no new deal follows.
		setting(new String[] { "赤黒数下がり", "何でも可能", "シークエンス内", "表示する" }, mine, "進　む", "キャンセル");
		assertSettings(1, 2, 2, true, 1);
		assertEquals(5, ap.tenum);
		// Next then execute stores the picks and back 2 and deals again; chngfl is expected to be
		// cleared afterward.
		setting(new String[0], mine, "進　む", "実　　　行");
		assertSettings(3, 1, 1, false, 2);
		assertEquals(31, ap.tenum);
		assertFalse(aceup.chngfl);
		ap.tenum = 5;
		// Back then default ignores the checked boxes and restores the defaults, again with a new
		// deal.
		setting(mine, new String[] { "同スート数下がり", "不　可　能", "最上枚のみ" }, "戻　る", "既定値");
		assertSettings(1, 2, 2, true, 1);
		assertEquals(31, ap.tenum);
	}
}
