/*
 * Tests ottf by loading it inside an AppletFrame, rewriting its column and foundation arrays into
 * chosen layouts, and sending mouse events straight to its listener methods. Cards are numbered
 * suit*13+rank through cd. Each column keeps its count in ba[0][i] and its cards in rows 1..count,
 * and di holds the top card of each of four foundations. The pixel helpers aim at the last card of
 * a column or at a foundation. tearDown restores the static options, and the dialog test drives
 * OttfSet on its own thread.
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

public class ottfTest {
	ottf ap;
	AppletFrame fr;

	@Before
	public void setUp() throws Exception {
		ap = new ottf();
		fr = new AppletFrame(ap, 700, 500);
		// 読込スレッドがカードを作り、最初の盤を描き終えるまで待つ
		Thread load = ap.th;
		load.join(10000);
		assertFalse(load.isAlive());
		// A loader that hangs fails the isAlive check after ten seconds. mtnum must then be 2; the
		// win test later waits for 17.
		assertEquals(2, ap.mtnum);
	}

	@After
	public void tearDown() throws Exception {
		Thread t = ap.th;
		if (t != null) t.join(10000);
		fr.dispose();
		// These match what OttfSet's 既定値 writes, so no option leaks into the next test.
		ottf.msgfl = true;
		ottf.bafl = false;
		ottf.backnum = 1;
	}

	static int cd(int suit, int rank) {
		// For example, cd(1, 6) is 19 and cd(3, 1) is 40.
		return suit * 13 + rank;
	}

	void mouse(int id, int x, int y) {
		// zx and zy are added so the helpers can work in board coordinates. The listener is called
		// directly and finishes before mouse returns.
		MouseEvent e = new MouseEvent(ap, id, 0, 0, x + ap.zx, y + ap.zy, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) ap.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) ap.mouseDragged(e);
		else ap.mouseReleased(e);
	}

	int colX(int i) {
		// Columns step by one card width plus the gap w. The +5 keeps the point inside the card.
		return ap.bax + i * (ottf.cdw + ap.w) + 5;
	}

	// 場札 i の最後のカードの位置
	int colY(int i) {
		// For example, a column of 2 cards gives bay + h + 5, which is inside row 2.
		return ap.bay + ap.ba[0][i] * ap.h - ap.h + 5;
	}

	int diX(int i) {
		// Foundations also step by one slot, starting at dix.
		return ap.dix + i * (ottf.cdw + ap.w) + 5;
	}

	void click(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void clickCol(int i) {
		click(colX(i), colY(i));
	}

	void clickDi(int i) {
		click(diX(i), ap.diy + 5);
	}

	void drag(int col, int di) {
		mouse(MouseEvent.MOUSE_PRESSED, colX(col), colY(col));
		// The pointer moves away from the card before release, so the game sees a real drag. It is
		// released on foundation di.
		mouse(MouseEvent.MOUSE_DRAGGED, colX(col) + 20, colY(col) - 20);
		mouse(MouseEvent.MOUSE_RELEASED, diX(di), ap.diy + 5);
	}

	// 台札の一番上を tops、各場札を cols で決める (空の場札は省く)
	void board(int[] tops, int[]... cols) {
		ap.banum = 0;
		for (int i = 0; i < 8; i++) {
			// Rows 0..6 of all eight columns are cleared, including columns that cols leaves out,
			// which stay empty.
			for (int j = 0; j < 7; j++) ap.ba[j][i] = 0;
			if (i < cols.length) {
				ap.ba[0][i] = cols[i].length;
				for (int j = 0; j < cols[i].length; j++) ap.ba[j + 1][i] = cols[i][j];
				// banum is the total number of cards in the columns, the count the game reduces as
				// cards leave.
				ap.banum += cols[i].length;
			}
		}
		// Each foundation is given its top card directly.
		for (int i = 0; i < 4; i++) ap.di[i] = tops[i];
		ap.chofl = false;
		ap.finishfl = true;
	}

	@Test
	public void newDealHasEightColumnsOfSixAndFourFoundations() {
		// banum is preset to 10 so the deal must reset it. Eight columns of 6 give 48 cards, and
		// the four foundations hold the other 4 of the 52.
		ap.banum = 10;
		ap.actionPerformed(new ActionEvent(ap.trybt, ActionEvent.ACTION_PERFORMED, ""));
		boolean[] seen = new boolean[53];
		for (int i = 0; i < 8; i++) {
			assertEquals(6, ap.ba[0][i]);
			for (int j = 1; j <= 6; j++) seen[ap.ba[j][i]] = true;
		}
		for (int i = 0; i < 4; i++) seen[ap.di[i]] = true;
		for (int i = 1; i <= 52; i++) assertTrue(seen[i]);
		assertEquals(48, ap.banum);
		assertFalse(ap.chofl);
	}

	@Test
	public void clickPlaysLastCardToFirstFoundationThatTakesIt() {
		// 台札 0..3 は 5,5,5,10: 0 は 4/6、1 は 3/7、2 は 2/8、3 は 1(一巡)/6 を受ける
		board(new int[] {cd(0, 5), cd(1, 5), cd(2, 5), cd(3, 10)},
				new int[] {cd(0, 1), cd(1, 6)}, new int[] {cd(2, 10)}, new int[] {cd(3, 1)});
		// 下のカードは出せない
		click(colX(0), ap.bay + 5);
		assertEquals(2, ap.ba[0][0]);
		assertFalse(ap.chofl);
		// 6 は台札 0 と 3 に合い、先の台札 0 へ行く
		clickCol(0);
		assertEquals(cd(1, 6), ap.di[0]);
		assertEquals(1, ap.ba[0][0]);
		assertEquals(3, ap.banum);
		// 合わない 10 は選ばれ、合わない台札のクリックは断られる
		clickCol(1);
		assertTrue(ap.chofl);
		assertEquals(1, ap.bfx);
		// Foundation 1 is a 5 of suit 1, which the 10 does not fit. The 10 stays in column 1.
		clickDi(1);
		assertEquals(cd(1, 5), ap.di[1]);
		assertEquals(1, ap.ba[0][1]);
		// 場札をクリックすると選択が外れるだけ
		clickCol(2);
		assertFalse(ap.chofl);
		assertEquals(1, ap.ba[0][2]);
		// ドラッグは落とした台札だけを試す
		drag(2, 0);
		assertEquals(cd(1, 6), ap.di[0]);
		assertEquals(1, ap.ba[0][2]);
		drag(2, 3);
		assertEquals(cd(3, 1), ap.di[3]);
		assertEquals(0, ap.ba[0][2]);
		assertEquals(2, ap.banum);
	}

	@Test
	public void selectionClearsAfterTheSelectedCardGoesToAClickedFoundation() {
		// 10 はどこにも合わず選ばれ、A を台札 3 へドラッグすると台札 3 が 10 を受ける
		board(new int[] {cd(0, 5), cd(1, 5), cd(2, 5), cd(3, 10)},
				new int[] {cd(0, 9), cd(2, 10)}, new int[] {cd(3, 1)}, new int[] {cd(1, 4)});
		// Column 0's last card is the 10 of suit 2, which fits nowhere, so it stays selected.
		clickCol(0);
		assertTrue(ap.chofl);
		drag(1, 3);
		assertEquals(cd(3, 1), ap.di[3]);
		clickDi(3);
		// The ace now on foundation 3 accepts the selected 10. Column 0 keeps its 9, and the
		// selection clears.
		assertEquals(cd(2, 10), ap.di[3]);
		assertEquals(1, ap.ba[0][0]);
		assertFalse(ap.chofl);
		// 次のクリックは失われず、4 が台札 0 へ行く
		clickCol(2);
		assertEquals(cd(1, 4), ap.di[0]);
		assertEquals(0, ap.ba[0][2]);
	}

	@Test
	public void emptiedColumnsWinAndNoMoveShowsTheMessage() throws Exception {
		board(new int[] {cd(0, 5), cd(1, 5), cd(2, 5), cd(3, 10)},
				new int[] {cd(0, 6)}, new int[] {cd(0, 13)});
		// The 6 goes to foundation 0. The K left alone in column 1 fits nowhere, so with msgfl
		// true the game clears finishfl.
		clickCol(0);
		assertEquals(1, ap.banum);
		assertFalse(ap.finishfl);
		ottf.msgfl = false;
		board(new int[] {cd(0, 5), cd(1, 5), cd(2, 5), cd(3, 10)},
				new int[] {cd(0, 6)}, new int[] {cd(0, 13)});
		// Same board with msgfl false: the stuck K leaves finishfl set.
		clickCol(0);
		assertTrue(ap.finishfl);
		ottf.msgfl = true;
		board(new int[] {cd(0, 5), cd(1, 5), cd(2, 5), cd(3, 10)}, new int[] {cd(0, 6)});
		// Playing the only card empties every column (banum 0), which counts as a win. mtnum is
		// then polled until it reaches 17.
		clickCol(0);
		assertEquals(0, ap.banum);
		assertTrue(ap.finishfl);
		long end = System.currentTimeMillis() + 10000;
		while (ap.mtnum < 17 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertEquals(17, ap.mtnum);
	}

	@Test
	public void hintSelectsALastCardThatFits() {
		board(new int[] {cd(0, 5), cd(1, 5), cd(2, 5), cd(3, 10)},
				new int[] {cd(0, 13)}, new int[] {cd(1, 7), cd(0, 12)}, new int[] {cd(2, 3)});
		MouseEvent r = new MouseEvent(ap, MouseEvent.MOUSE_CLICKED, 0, 0, ap.allx + 12, 5, 1, false, MouseEvent.BUTTON3);
		ap.mouseClicked(r);
		assertFalse(ap.chofl);
		ap.mouseClicked(r);
		assertTrue(ap.chofl);
		// Only column 2's single card, the 3, gets selected: bfx 2, bfy 1.
		assertEquals(2, ap.bfx);
		assertEquals(1, ap.bfy);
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
		Thread t = new Thread(() -> ap.actionPerformed(new ActionEvent(ap.setbt, ActionEvent.ACTION_PERFORMED, "")));
		OttfSet d = (OttfSet) openDialog(t);
		for (String c : shown) assertTrue(c, ((Checkbox) find(d, c)).getState());
		for (String c : checks) ((Checkbox) find(d, c)).setState(true);
		for (String b : buttons) d.actionPerformed(new ActionEvent(find(d, b), ActionEvent.ACTION_PERFORMED, ""));
		t.join(10000);
		assertFalse(t.isAlive());
	}

	@Test
	public void settingsDialogSetsBackFaceUpAndMessage() throws Exception {
		ap.banum = 10;
		// 戻る changes only the preview, and キャンセル discards it together with the checked boxes, so
		// banum stays at 10 and no new deal happens.
		setting(new String[] {"非表示", "表示する"}, new String[] {"表示", "表示しない"}, "戻　る", "キャンセル");
		assertEquals(1, ottf.backnum);
		assertFalse(ottf.bafl);
		assertTrue(ottf.msgfl);
		assertEquals(10, ap.banum);
		// The back index goes 1, then 0, then backmax - 1, then 0. 実行 writes backnum 0 and the
		// boxes, deals again (banum 48), and chngfl is clear once the action returns.
		setting(new String[0], new String[] {"表示", "表示しない"}, "戻　る", "戻　る", "進　む", "実　　　行");
		assertEquals(0, ottf.backnum);
		assertTrue(ottf.bafl);
		assertFalse(ottf.msgfl);
		assertEquals(48, ap.banum);
		assertFalse(ottf.chngfl);
		ap.banum = 10;
		// 既定値 resets all three options even with 表示 and 表示しない shown, and it deals again too.
		setting(new String[] {"表示", "表示しない"}, new String[0], "進　む", "既定値");
		assertEquals(1, ottf.backnum);
		assertFalse(ottf.bafl);
		assertTrue(ottf.msgfl);
		assertEquals(48, ap.banum);
	}

	// ページを離れて戻る (stop, start) と、勝っていない盤に新しいスレッドは作られない
	@Test
	public void pageLeftAndRevisitedStartsNoThread() {
		ap.stop();
		ap.start();
		// After stop and start on an unwon board, th stays null and mtnum stays at 2.
		assertNull(ap.th);
		assertEquals(2, ap.mtnum);
	}
}
