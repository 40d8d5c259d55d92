/*
 * Exercises the stalactites applet through its mouse and action handlers with built events,
 * checking the foundations di, columns ba, reserves sk, the counter dinum and the shared statics.
 * Helpers turn a foundation, column or reserve index into a point inside that card, and board
 * builds small positions directly in the arrays. Each test starts once the loading thread has
 * ended, and tearDown restores bafl, msgfl and backnum because they are static and outlive the
 * applet. The dialog test opens the modal StltSet on a second thread, records its first checks in
 * opened, and presses buttons from the test thread.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class stalactitesTest {
	stalactites ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new stalactites();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		// A hung loader fails the test after 10 s instead of leaving it on a half-built board.
		load.join(10000);
		assertFalse(load.isAlive());
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() {
		fr.dispose();
		stalactites.bafl = false;
		stalactites.msgfl = true;
		stalactites.backnum = 1;
	}

	void mouse(int id, int[] p) {
		// zx and zy shift the point from the drawing origin to the applet's event coordinates; the
		// id picks which handler gets the event.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, p[0] + ap.zx, p[1] + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	// 置き場 i
	int[] di(int i) {
		// Foundations sit in one row at diy; i=3 gives dix + 3*(cdw+w) + 5.
		return new int[] {ap.dix + i * (stalactites.cdw + ap.w) + 5, ap.diy + 5};
	}

	// 石柱 i の一番上 (空なら枠)
	int[] ba(int i) {
		int n = Math.max(ap.ba[0][i], 1);
		// Card n of a column starts at bay+(n-1)h, so 6 cards give bay + 5h + 5; an empty column
		// is clamped to n=1, its frame.
		return new int[] {ap.bax + i * (stalactites.cdw + ap.w) + 5, ap.bay + n * ap.h - ap.h + 5};
	}

	// ストック i
	int[] sk(int i) {
		return new int[] {ap.skx + i * (stalactites.cdw + ap.w) + 5, ap.sky + 5};
	}

	void click(int[] p) {
		mouse(MouseEvent.MOUSE_PRESSED, p);
		mouse(MouseEvent.MOUSE_RELEASED, p);
	}

	void drag(int[] from, int[] to) {
		mouse(MouseEvent.MOUSE_PRESSED, from);
		// A single drag event at the midpoint stands between the press and the release.
		mouse(MouseEvent.MOUSE_DRAGGED, new int[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
		mouse(MouseEvent.MOUSE_RELEASED, to);
	}

	// 置き場の一番上を fd で決め、各石柱を 1 枚 (0 は空) にする
	void board(int[] fd, int... cols) {
		for (int i = 0; i < 4; i++) {
			ap.di[0][i] = fd[i];
			// di[1] gets the top card's rank: fd 20 gives 19%13+1 = 7 and fd 30 gives 4; di[2]
			// counts one card on each foundation.
			ap.di[1][i] = (fd[i] - 1) % 13 + 1;
			ap.di[2][i] = 1;
		}
		for (int i = 0; i < 8; i++) {
			// Rows 0 to 6 are cleared, row 0 being the count; a value of 0 leaves the column
			// empty.
			for (int j = 0; j < 7; j++) ap.ba[j][i] = 0;
			if (cols[i] > 0) {
				ap.ba[0][i] = 1;
				ap.ba[1][i] = cols[i];
			}
		}
		ap.sk[0] = ap.sk[1] = 0;
		// dinum 20 gives a known base for counting foundation moves, with both reserves empty and
		// nothing selected.
		ap.dinum = 20;
		ap.chofl = false;
	}

	@Test
	public void newDealHasFourFoundationsAndEightColumnsOfSix() {
		ap.dinum = 20;
		// dinum and sk[0] start with values a deal would not leave, so the assertions show that a
		// deal resets them.
		ap.sk[0] = 5;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 4; i++) {
			assertEquals(1, ap.di[2][i]);
			assertEquals((ap.di[0][i] - 1) % 13 + 1, ap.di[1][i]);
			seen[ap.di[0][i]] = true;
		}
		for (int i = 0; i < 8; i++) {
			assertEquals(6, ap.ba[0][i]);
			for (int j = 1; j <= 6; j++) seen[ap.ba[j][i]] = true;
		}
		// Four foundation cards plus eight columns of six make 52, so seeing every id means each
		// card was dealt once.
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(0, ap.sk[0]);
		assertEquals(0, ap.sk[1]);
		// dinum restarts at 4, one for each foundation card.
		assertEquals(4, ap.dinum);
	}

	@Test
	public void cardsGoUpOnFoundationsToReserveAndToEmptyColumnsWithBafl() {
		// 置き場: A, K, 7 (13 枚で満杯), 4
		board(new int[] {1, 13, 20, 30}, 2, 27, 8, 10, 11, 12, 9, 23);
		ap.di[2][2] = 13;
		ap.sk[1] = 44;
		// One click on a card that fits moves it straight to a foundation.
		click(ba(0));                  // 2 は A の上へ
		assertEquals(2, ap.di[0][0]);
		assertEquals(2, ap.di[2][0]);
		assertEquals(0, ap.ba[0][0]);
		drag(ba(1), di(1));            // A は K の上へ
		assertEquals(27, ap.di[0][1]);
		assertEquals(0, ap.ba[0][1]);
		click(sk(1));                  // ストックの 5 は 4 の上へ
		assertEquals(44, ap.di[0][3]);
		assertEquals(0, ap.sk[1]);
		// Three foundation moves raise dinum from 20 to 23.
		assertEquals(23, ap.dinum);
		// Foundation 2 already holds 13 cards, so the 8 is refused and stays selected instead.
		click(ba(2));                  // 8 は満杯の 7 に置けず選択される
		assertTrue(ap.chofl);
		assertEquals(1, ap.ba[0][2]);
		click(sk(0));                  // 空きストックへ
		assertEquals(8, ap.sk[0]);
		assertEquals(0, ap.ba[0][2]);
		drag(ba(3), di(0));            // 10 は 2 の上に置けない
		// Both drags fail: 10 does not follow 2, and with bafl false the empty column 0 refuses
		// it.
		drag(ba(3), ba(0));            // bafl が偽なら空き石柱へも置けない
		assertEquals(1, ap.ba[0][3]);
		assertEquals(0, ap.ba[0][0]);
		assertEquals(2, ap.di[0][0]);
		stalactites.bafl = true;
		drag(ba(3), ba(0));
		assertEquals(10, ap.ba[1][0]);
		assertEquals(0, ap.ba[0][3]);
		// 11 fits no foundation, so the click selects it and the next click drops it into empty
		// column 1.
		click(ba(4));
		click(ba(1));
		assertEquals(11, ap.ba[1][1]);
		assertEquals(0, ap.ba[0][4]);
		// Moves into columns leave dinum at 23.
		assertEquals(23, ap.dinum);
	}

	@Test
	public void lastCardWinsAndFullReserveWithNoMoveShowsTheMessage() throws Exception {
		board(new int[] {1, 13, 20, 30}, 2, 0, 0, 0, 0, 0, 0, 0);
		// With dinum at 51, putting the 2 on the ace places the 52nd card and wins.
		ap.dinum = 51;
		click(ba(0));
		assertEquals(52, ap.dinum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
		board(new int[] {1, 13, 20, 30}, 10, 11, 12, 9, 23, 24, 25, 22);
		ap.sk[0] = 36;
		// The 10 fits no foundation top (A, K, full 7, 4), so it is selected and sk(1) takes it,
		// filling both reserves since sk[0] holds 36.
		click(ba(0));
		click(sk(1));
		assertEquals(10, ap.sk[1]);
		// finishfl stays false while msgfl is true; once msgfl is false the next click sets it.
		assertFalse(ap.finishfl);
		stalactites.msgfl = false;
		click(ba(1));
		assertTrue(ap.finishfl);
	}

	@Test
	public void hintSelectsACardThatFitsAFoundation() {
		// Only 44, rank 5, fits anywhere: on foundation 3, whose top is rank 4.
		board(new int[] {1, 13, 20, 30}, 10, 11, 12, 9, 23, 44, 25, 22);
		// Right button at allx+12, y 5, without the zx/zy shift; the second click selects column
		// 5, stored as bfpl 2 and bfx 5.
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		assertEquals(2, ap.bfpl);
		assertEquals(5, ap.bfx);
		click(di(3));
		assertEquals(44, ap.di[0][3]);
		assertEquals(0, ap.ba[0][5]);
	}

	/**
	 * Labels of the boxes checked when setting last opened the dialog, in component order: the
	 * empty-column group first, then the message group.
	 */
	List<String> opened = new ArrayList<>();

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

	// 設定ダイアログを開き、開いた時に選ばれていた項目を opened に残し、checks を選んで buttons を順に押す
	void setting(String[] checks, String... buttons) throws Exception {
		// The settings handler shows the modal dialog and blocks until it closes, so it runs on t
		// while this thread polls for the window.
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		StltSet d = (StltSet) openDialog(t);
		opened.clear();
		for (Component c : d.getComponents())
			if (c instanceof Checkbox && ((Checkbox) c).getState()) opened.add(((Checkbox) c).getLabel());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		// Buttons are pressed through the dialog's handler on this thread; closing the dialog lets
		// t return within the 10 s join.
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogWritesBaflMessageAndBack() throws Exception {
		ap.dinum = 20;
		setting(new String[] {"可　　能", "表示しない"}, "戻　る", "キャンセル");
		// The first dialog shows the values tearDown restores.
		assertEquals(List.of("不　可　能", "表示する"), opened);
		assertFalse(stalactites.bafl);
		assertTrue(stalactites.msgfl);
		assertEquals(1, stalactites.backnum);
		// Cancel leaves dinum at 20, so no new deal ran.
		assertEquals(20, ap.dinum);
		setting(new String[] {"可　　能", "表示しない"}, "戻　る", "戻　る", "進　む", "実　　　行");
		assertTrue(stalactites.bafl);
		assertFalse(stalactites.msgfl);
		// From backnum 1: back gives 0, back wraps to backmax-1, forward wraps to 0.
		assertEquals(0, stalactites.backnum);
		// dinum back at 4 shows that execute dealt a new game; chngfl reads false afterwards.
		assertEquals(4, ap.dinum);
		assertFalse(stalactites.chngfl);
		ap.dinum = 20;
		setting(new String[0], "進　む", "既定値");
		// opened shows the choices saved by the previous execute; defaults then replace them and a
		// new deal runs again.
		assertEquals(List.of("可　　能", "表示しない"), opened);
		assertFalse(stalactites.bafl);
		assertTrue(stalactites.msgfl);
		assertEquals(1, stalactites.backnum);
		assertEquals(4, ap.dinum);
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
